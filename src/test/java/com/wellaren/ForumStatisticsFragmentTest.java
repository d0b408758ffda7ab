/*
 * Opens the statistics screen for module 1 and checks the rows it shows, the counts shown as
 * toasts on tap, the refresh, and the empty view when loading fails or the server refuses.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.turkishseriesapp.series.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;

public class ForumStatisticsFragmentTest extends ForumAppCase {
	private ForumStatisticsActivity open() throws Exception {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent)
				.setup().get();
		// Waits until either the statistics card or the empty view shows, so the same helper
		// serves both success and failure tests.
		waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return activity;
	}


	@Test
	public void showsTheServersCountsGrouped() throws Exception {
		// One added thread with 1230 posts pushes total posts past a thousand, so the toast shows
		// digit grouping.
		useBoard("thread.4=Long thread|" + String.join(",", Collections.nCopies(1230, "carol")));
		final ForumStatisticsActivity activity = open();
		assertEquals(asList("Threads", "Posts", "Members", "Active members", "Online", "Guests"),
				rows(activity, R.id.card_statistics_stats));
		assertEquals("Statistics", header(activity, R.id.card_statistics_stats));
		tap(activity, R.id.card_statistics_stats, "Posts");
		assertEquals("1,238", ShadowToast.getTextOfLatestToast());
		tap(activity, R.id.card_statistics_stats, "Active members");
		assertEquals("3", ShadowToast.getTextOfLatestToast());
		tap(activity, R.id.card_statistics_stats, "Guests");
		assertEquals("1", ShadowToast.getTextOfLatestToast());

		// This request carries none of the app's cookies, so the server sees one more visitor;
		// after the refresh Online is expected to read 2.
		new URL("http://127.0.0.1:" + server.port() + "/config").openStream().close();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> {
			// Taps again on each poll, since a toast is only shown after a tap.
			tap(activity, R.id.card_statistics_stats, "Online");
			return "2".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void failedLoadShowsTheEmptyView() throws Exception {
		// With the server stopped the connection fails, and the screen shows the empty view
		// without a toast.
		server.stop();
		ForumStatisticsActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		// Port 0 picks a free loopback port; every path answers success false with a message.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", exchange -> {
			byte[] body = "{\"success\":false,\"message\":\"Statistics are closed\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		refusing.start();
		app.config.modules.get(0).url = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
		try {
			activity = open();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
			// The server's refusal message is shown as a toast.
			assertEquals("Statistics are closed", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stops the server without waiting for open exchanges.
			refusing.stop(0);
		}
	}
}

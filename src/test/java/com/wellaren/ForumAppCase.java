package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.turkishseriesapp.series.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the forum server stand-in on a free port with the shipped board, and points the app's
 * forum module at it; helpers wait for the app's background work and read and tap card rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumAppCase {
	protected ApplicationContext app;
	protected ForumServer server;

	@Before
	public void startServer() throws IOException {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		useServer(new ForumServer(0, Paths.get("stubs/forum-server/board.properties")));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void useServer(ForumServer forumServer) {
		if (server != null) {
			server.stop();
		}
		server = forumServer;
		app.config.modules.get(0).url = "http://127.0.0.1:" + server.port() + "/";
	}

	/** Serves the shipped board with the given lines added (a later line overrides a key). */
	protected void useBoard(String... lines) throws IOException {
		Path board = File.createTempFile("board", ".properties").toPath();
		List<String> all = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/forum-server/board.properties")));
		for (String line : lines) {
			all.add(line);
		}
		Files.write(board, all);
		useServer(new ForumServer(0, board));
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The labels of the card's rows, after its header; none while the card is hidden. */
	protected static List<String> rows(Activity activity, int cardId) {
		List<String> labels = new ArrayList<String>();
		ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		for (int i = 1; card.getVisibility() == View.VISIBLE && i < card.getChildCount(); i++) {
			labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		}
		return labels;
	}

	protected static String header(Activity activity, int cardId) {
		return ((TextView) activity.findViewById(cardId).findViewById(R.id.card_header_title)).getText().toString();
	}

	protected static void tap(Activity activity, int cardId, String label) {
		int row = rows(activity, cardId).indexOf(label);
		assertTrue("no row " + label, row >= 0);
		((ViewGroup) activity.findViewById(cardId)).getChildAt(row + 1).performClick();
	}
}

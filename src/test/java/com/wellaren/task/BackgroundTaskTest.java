/*
 * Checks that tasks run one at a time in the order executed, with their hooks on the main thread
 * and doInBackground off it.
 */
package com.wellaren.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
	/**
	 * Synchronized because the executor thread adds to it while the test thread reads it; main is
	 * only touched on the main looper.
	 */
	private final List<String> background = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> main = new ArrayList<String>();

	private final class Step extends BackgroundTask {
		private final String name;
		private final long millis;

		Step(String name, long millis) {
			this.name = name;
			this.millis = millis;
		}

		@Override
		protected void onPreExecute() {
			main.add("pre " + name + " " + (Looper.myLooper() == Looper.getMainLooper()));
		}

		@Override
		protected Object doInBackground() {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			background.add(name + " " + (Looper.myLooper() == Looper.getMainLooper()));
			return name;
		}

		@Override
		protected void onPostExecute(Object result) {
			main.add("post " + result + " " + (Looper.myLooper() == Looper.getMainLooper()));
		}
	}

	@Test
	public void tasksRunOneAfterAnotherInTheOrderExecuted() throws Exception {
		// signout sleeps 200 ms and reload not at all, so reload finishing second shows that it
		// waited for signout.
		BackgroundTask signOut = new Step("signout", 200).execute();
		BackgroundTask reload = new Step("reload", 0).execute();
		assertEquals(BackgroundTask.Status.RUNNING, signOut.status);
		// Idles the main looper so that posted onPostExecute calls run, giving up after about five
		// seconds.
		for (int i = 0; i < 500 && reload.status != BackgroundTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(asList("signout false", "reload false"), background);
		// Both pre hooks run inside execute, before either post hook.
		assertEquals(asList("pre signout true", "pre reload true", "post signout true", "post reload true"), main);
		assertEquals(BackgroundTask.Status.FINISHED, signOut.status);
	}
}

/*
 * Base for the forum tests: before each test it starts a ForumServer on a free port from a data
 * file, points the app's ForumUrl at it and sends AsyncTask work to a paused executor, and after
 * each test it stops both. Tests drive the UI and call settle() whenever background work has to
 * finish before they check the screen.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app against the forum stand-in, started on a free port of this machine; background
 * tasks run when settle() is called.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
	protected ForumServer forum;
	protected ApplicationContext app;
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startForum() throws Exception {
		forum = new ForumServer(Paths.get("stubs/forumstub/forum.txt"));
		forum.start(0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// ConfigManager already read the asset in ApplicationContext.onCreate, so the URL is
		// overwritten in place, and ForumStore reads it at each request.
		app.configManager.config.ForumUrl = "http://localhost:" + forum.getPort();
		// With this executor paused, the work of every BackgroundTask waits until settle() runs
		// it.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopForum() {
		forum.stop();
		background.shutdown();
	}

	/** Runs the background tasks and then the main thread's work, until none is left. */
	protected void settle() {
		do {
			// Callbacks on the main thread may start further tasks, so the loop repeats until none
			// are queued.
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	/** The texts of the visible views, in order, but empty ones. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// An invisible view hides its whole subtree, whatever its children's own visibility is.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// A TextView with no text adds nothing, so blank labels never show up in the expected
		// lists.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Taps the card row whose label is this text. */
	protected static void tapRow(ViewGroup card, String label) {
		for (int i = 0; i < card.getChildCount(); i++) {
			// The rows are the card's direct children; the first one holding a text equal to the
			// label is clicked.
			if (texts(card.getChildAt(i)).contains(label)) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		// The card's texts go into the message to show which rows it had.
		throw new AssertionError("no row " + label + " in " + texts(card));
	}
}

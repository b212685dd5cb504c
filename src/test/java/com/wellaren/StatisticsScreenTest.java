/*
 * Drives ForumStatisticsActivity for module 1 against the forum set up by ForumTestCase, and
 * checks the statistics card's texts, the empty view and the toasts. The screen loads its
 * statistics when it is set up, so each test changes forum.config before calling start(). Each
 * test calls settle() after a start or reload and before it asserts.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ias.planner.com.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StatisticsScreenTest extends ForumTestCase {
	private ForumStatisticsActivity activity;

	/**
	 * Stores the activity in the field that emptyVisibility and the reload test read, so those
	 * must run only after start().
	 */
	private ViewGroup start() {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity.findViewById(R.id.card_statistics_stats);
	}

	private int emptyVisibility() {
		return activity.findViewById(R.id.empty).getVisibility();
	}

	@Test
	public void listsTheCountsAndToastsATappedValue() {
		ViewGroup card = start();
		// After the card title, each label is followed by its count. Here all six counts are
		// reported.
		assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "3", "Members", "3", "Active members", "2",
				"Online", "1", "Guests online", "1"), texts(card));
		assertEquals(View.GONE, emptyVisibility());
		tapRow(card, "Posts");
		assertEquals("3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsOnlyTheReportedCounts() {
		// The server keeps its own fixed order when it filters the counts, so the card shows Posts
		// before Guests online whatever order the config lists them in.
		forum.config.put("statistics", "totalPosts,guestOnline");
		assertEquals(Arrays.asList("Statistics", "Posts", "3", "Guests online", "1"), texts(start()));
	}

	@Test
	public void showsTheEmptyViewWhenTheForumReportsNone() {
		// An empty list leaves the server's data object empty, so the card is hidden and the empty
		// view is shown instead.
		forum.config.put("statistics", "");
		assertEquals(View.GONE, start().getVisibility());
		assertEquals(View.VISIBLE, emptyVisibility());
	}

	@Test
	public void showsTheEmptyViewAndTheMessageWhenTheForumRefuses() {
		// With this flag at 0, a guest's request gets success false with this message, and the
		// screen shows the message as a toast.
		forum.config.put("guestStatisticsAccess", "0");
		assertEquals(View.GONE, start().getVisibility());
		assertEquals(View.VISIBLE, emptyVisibility());
		assertEquals("Only members can see the statistics.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndRequest111Reload() {
		// The first load finds no counts, and the config is changed before each reload so that
		// every reload can be told apart by its single row. Both reloads must refill the same card
		// view that start() returned.
		forum.config.put("statistics", "");
		ViewGroup card = start();
		forum.config.put("statistics", "totalThreads");
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new android.support.v7.view.menu.ActionMenuItem(
				activity, 0, R.id.menu_refresh, 0, 0, null));
		settle();
		assertEquals(Arrays.asList("Statistics", "Threads", "2"), texts(card));

		forum.config.put("statistics", "totalMembers");
		// A result with request code 111, delivered to the fragment in the content view, makes it
		// reload. Result code 0 and null data are enough for that.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		settle();
		assertEquals(Arrays.asList("Statistics", "Members", "3"), texts(card));
	}
}

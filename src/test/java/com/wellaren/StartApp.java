/*
 * Boots MainActivity in a Robolectric test, marks its window as shown and polls the main looper
 * until the account card is visible, then prints the title, the visible menu titles and the texts
 * of the account and forum cards. The main method runs that single test through JUnitCore, so the
 * class can be started as a program.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.ias.planner.com.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: MainActivity through the manifest's
 * application, against the forum at the config's ForumUrl. Waits for the loads, then prints the
 * screen's texts and the menu's items. Run it with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// The exit status is 0 only when the test passed and 1 otherwise, so a script can tell a
		// failed start from a good one.
		System.exit(new JUnitCore().run(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws InterruptedException {
		// setup() takes the activity through create, start, post-create and resume and makes it
		// visible, so the views looked up below already exist.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// as a device's window manager does, so that the images load
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
				ClassParameter.from(boolean.class, true));
		View accountCard = activity.findViewById(R.id.card_account);
		// Polls at most 100 times, 100 ms apart, so for about ten seconds. If the card never
		// becomes visible, the loop just ends and the printout shows whatever is there. Sleeping
		// gives the background loads time to finish, and idling the main looper runs the callbacks
		// they posted.
		for (int i = 0; i < 100 && accountCard.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The menu is read from the app-compat action bar's Toolbar, and the loop below keeps only
		// the titles of visible items.
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		List<String> menuItems = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				menuItems.add(menu.getItem(i).getTitle().toString());
			}
		}
		System.out.println(activity.getTitle() + "  menu: " + menuItems);
		System.out.println("account card: " + ForumTestCase.texts(accountCard));
		System.out.println("forum card: " + ForumTestCase.texts(activity.findViewById(R.id.card_forum)));
	}
}

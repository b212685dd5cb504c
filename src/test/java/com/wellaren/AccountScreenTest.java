/*
 * Robolectric tests of the account screen that MainActivity shows, run against the local forum
 * server that ForumTestCase starts. Each test calls start(), which settles the background loads,
 * then compares the visible texts of the account and forum cards, the intents started from the
 * rows, the menu and the stored credentials. Flags are changed through forum.config before
 * start(), and a ForumConfig already loaded stays on the account that ForumStore keeps, so a later
 * change needs that config cleared, as the search test does.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ias.planner.com.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.account.ForumAccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

public class AccountScreenTest extends ForumTestCase {

	private MainActivity start() {
		// setup() runs the activity through create, start, resume and visible; the fragment's
		// requests only wait in the paused executor until settle() runs them.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	private ForumAccount storeCredentials(String userName, String password) {
		// Module 1 is the id every started screen is checked for, and the stored credentials are
		// what the account screen signs in with when it loads.
		ForumAccount account = app.forumStore.getForumAccount(1);
		app.credentialStore.setUserName(account, userName);
		app.credentialStore.setPassword(account, password);
		return account;
	}

	private static ViewGroup card(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** The menu of the action bar. */
	private static Menu menu(MainActivity activity) {
		// The support action bar is a Toolbar under appcompat's own id, and the fragment's menu
		// items live in its menu.
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	/** Taps the row and gives the screen that it started. */
	private Intent open(MainActivity activity, int cardId, String label, Class<?> activityClass) {
		tapRow(card(activity, cardId), label);
		return nextStarted(activityClass);
	}

	private Intent nextStarted(Class<?> activityClass) {
		// getNextStartedActivity takes the intent out of the queue, so each call checks the next
		// start in turn; with none left it gives null, and the next line fails.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// Every forum screen has to be given module 1.
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	@Test
	public void guestSeesSignInAndTheForumCard() {
		// With the server's default flags a guest sees both Sign up and People.
		MainActivity activity = start();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(activity, R.id.card_forum)));
	}

	@Test
	public void guestItemsFollowTheForumFlags() {
		// A flag of 0 removes its row: signUpEnabled hides Sign up, and guestPeopleAccess hides
		// People from a guest.
		forum.config.put("signUpEnabled", "0");
		forum.config.put("guestPeopleAccess", "0");
		MainActivity activity = start();
		assertEquals(Arrays.asList("Account", "Sign in"), texts(card(activity, R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
	}

	@Test
	public void storedCredentialsSignIn() {
		// guestPeopleAccess is off, yet People stays for a signed-in user, since that flag only
		// applies to guests.
		forum.config.put("guestPeopleAccess", "0");
		storeCredentials("alice", "wonderland");
		MainActivity activity = start();
		// Once the stored credentials sign in, the first row of the account card is the user name
		// instead of "Account".
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
				texts(card(activity, R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(activity, R.id.card_forum)));
	}

	@Test
	public void signedInItemsFollowTheForumFlags() {
		// For a signed-in user these three flags drop Messages, Conversations and People, and
		// Profile and Sign out remain.
		forum.config.put("privateMessageEnabled", "0");
		forum.config.put("conversationEnabled", "0");
		forum.config.put("peopleHidden", "1");
		storeCredentials("alice", "wonderland");
		MainActivity activity = start();
		assertEquals(Arrays.asList("alice", "Profile", "Sign out"), texts(card(activity, R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(activity, R.id.card_forum)));
	}

	@Test
	public void wrongStoredCredentialsLeaveTheGuestCard() {
		// A rejected stored password leaves the same rows a guest has, with no row added for the
		// failure.
		storeCredentials("alice", "wrong");
		MainActivity activity = start();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
	}

	@Test
	public void guestItemsOpenTheirScreens() {
		MainActivity activity = start();
		// Statistics and People use startActivity, checked through the application; Sign up starts
		// for a result, checked through the activity with request code 7.
		open(activity, R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
		open(activity, R.id.card_forum, "People", ForumPeopleActivity.class);
		tapRow(card(activity, R.id.card_account), "Sign up");
		IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void signedInItemsOpenTheirScreens() {
		storeCredentials("alice", "wonderland");
		MainActivity activity = start();
		open(activity, R.id.card_account, "Messages", ForumMessageActivity.class);
		open(activity, R.id.card_account, "Conversations", ForumConversationActivity.class);
		// The profile intent also carries the user's name and id, and the server gives alice id 1.
		Intent profile = open(activity, R.id.card_account, "Profile", ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void signInScreenReturnsSignedIn() {
		MainActivity activity = start();
		tapRow(card(activity, R.id.card_account), "Sign in");
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Sign in uses request code 3, which MainActivity.onActivityResult answers with refresh.
		assertEquals(3, request.requestCode);
		// The sign-in activity is built from the requested intent, so it reads module 1 from it.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
		((EditText) signIn.findViewById(R.id.password)).setText("wrong");
		signIn.findViewById(R.id.sign_in).performClick();
		settle();
		// A rejected password shows the forum's message in a toast and keeps the form open.
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());

		((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
		signIn.findViewById(R.id.sign_in).performClick();
		settle();
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		// Robolectric does not hand the result back by itself; receiveResult delivers it, and
		// MainActivity then builds the card again.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
				texts(card(activity, R.id.card_account)));
	}

	@Test
	public void signOutClearsTheUserAndShowsTheGuestCard() throws Exception {
		ForumAccount account = storeCredentials("alice", "wonderland");
		MainActivity activity = start();
		tapRow(card(activity, R.id.card_account), "Sign out");
		// Sign out asks first in a dialog, and only its positive button goes on with it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(activity, R.id.card_account)));
		// Signing out forgets the stored user name and the kept cookies.
		assertNull(app.credentialStore.getUserName(account));
		assertNull(app.forumStore.cookies);
		// the forum ended the session: only a guest is online
		assertEquals(Integer.valueOf(1), app.forumStore.getStatistics(1).data.totalOnline);
	}

	@Test
	public void signOutInAnotherHostClearsTheCredentials() {
		ForumAccount account = storeCredentials("alice", "wonderland");
		// Any BaseActivity can host the account fragment, and signing out there has to clear the
		// credentials just as it does in MainActivity.
		ForumPeopleActivity host = Robolectric.buildActivity(ForumPeopleActivity.class).setup().get();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// Added by hand the way showFragment does it, since showFragment is protected.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
		tapRow(card(host, R.id.card_account), "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(app.credentialStore.getUserName(account));
	}

	@Test
	public void searchShowsByItsRuleAndOpensTheSearchScreen() {
		MainActivity activity = start();
		Menu menu = menu(activity);
		// With the default flags search is shown to a guest.
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		// the action bar is dark blue: white icons
		assertEquals(R.drawable.ic_refresh_white_24dp,
				((ShadowDrawable) shadowOf(menu.findItem(R.id.menu_refresh).getIcon())).getCreatedFromResId());
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		// Passing true submits the query, which starts the search screen with it.
		searchView.setQuery("plans", true);
		Intent search = nextStarted(ForumSearchActivity.class);
		assertEquals("plans", search.getStringExtra("ARG_SEARCH_QUERY"));

		forum.config.put("guestSearchEnabled", "0");
		// The loaded ForumConfig stays on the shared account, so it is cleared to make the next
		// activity load the changed flag.
		app.forumStore.getForumAccount(1).forumConfig = null;
		// A fresh activity is started, because the first one's menu keeps the state it was built
		// with.
		assertFalse(menu(start()).findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void refreshAndRequest111Reload() {
		MainActivity activity = start();
		// The credentials are stored after start, so the first screen is a guest's, and only the
		// refresh signs in with them.
		storeCredentials("alice", "wonderland");
		// A menu tap reaches the activity through onMenuItemSelected with FEATURE_OPTIONS_PANEL
		// and is passed on to the fragment.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.menu_refresh));
		settle();
		assertEquals("alice", texts(card(activity, R.id.card_account)).get(0));

		// Clearing the user and the session makes the next load sign in again, now with bob's
		// credentials.
		app.forumStore.getForumAccount(1).user = null;
		app.forumStore.session = null;
		storeCredentials("bob", "builder");
		// Request code 111 goes straight to the fragment, outside MainActivity's 3 and 7 handling,
		// and the test expects it to load the card again too.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		settle();
		assertEquals("bob", texts(card(activity, R.id.card_account)).get(0));
	}

	@Test
	public void configColorsChooseTheLayoutsAndIcons() {
		// The config is changed in place before start, so BaseActivity and the fragment read the
		// new values; DARK selects the dark layouts.
		app.configManager.config.PrimaryBgColor = "DARK";
		// By ColorUtils' weights this color has a luminance near 0.87, above 0.5, and the test
		// expects the black icon for it.
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		MainActivity activity = start();
		TextView title = card(activity, R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertEquals(R.drawable.ic_refresh_black_24dp,
				((ShadowDrawable) shadowOf(menu(activity).findItem(R.id.menu_refresh).getIcon())).getCreatedFromResId());
	}
}

/*
 * Shows a forum module's account screen as two cards, one with account actions and one with forum
 * links, and reloads them on request. onActivityCreated reads the module id, looks up the account
 * and starts LoadCardsTask. That task loads forum info, signs in with stored credentials when the
 * session is not valid, and loads the user; it then builds fresh cards from the account and
 * invalidates the options menu. The account object is shared state: the task, the menu and both
 * cards read it, and the sign-out row clears its user before LogoutTask ends the server session.
 * Card rows and the search box launch other forum activities, each given the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ias.planner.com.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Cast from the host's application context in onCreate; a different application class would
	 * throw ClassCastException there. It supplies the config, forum store and credential store
	 * used throughout.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument; Bundle.getLong yields 0 when the key is absent.
	 */
	protected long moduleId;
	/**
	 * Read by the background load, the menu and both cards, so it must be set before LoadCardsTask
	 * starts and before the menu is built.
	 */
	private ForumAccount account;
	private CardViewNative accountCardView;
	private CardViewNative forumCardView;
	/**
	 * The latest load; the refresh menu item starts a new one only when this is null or FINISHED.
	 */
	private LoadCardsTask loadTask;
	private SearchView searchView;
	/**
	 * Set in onCreateOptionsMenu and collapsed after a search is submitted.
	 */
	protected MenuItem searchItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is never called, so the search and
		// refresh items would not appear.
		setHasOptionsMenu(true);
		appContext = ((ApplicationContext) this.getActivity()
				.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// Only the exact string "DARK" picks the dark layout; "dark" or any other value gives the
		// light one, and a null value throws NullPointerException.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments returns null if none were set, which would throw here.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		account = appContext.forumStore.getForumAccount(moduleId);

		// init cards
		accountCardView = getActivity().findViewById(
				R.id.card_account);
		// Both cards stay hidden until the first load has built them, so no empty card frame is
		// shown.
		accountCardView.setVisibility(View.GONE);
		forumCardView = getActivity().findViewById(
				R.id.card_forum);
		forumCardView.setVisibility(View.GONE);

		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	/**
	 * Sets the bar to GONE once the fade ends; without it the bar would reappear at full opacity,
	 * since a finished view animation does not keep its end state.
	 */
	class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Progress is shown in onPreExecute, loadAccount does the store work, and onPostExecute
	 * rebuilds both cards from whatever state account holds, even when loadAccount returned false.
	 */
	private final class LoadCardsTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			// The fragment may have been detached during the load; getString and getActivity would
			// then fail, so nothing is built.
			if (!isAdded()) {
				return;
			}

			// A new card is built on every run so its rows match the current sign-in state, for
			// example Sign in before a login and Profile after it.
			AccountCard accountCard = new AccountCard(appContext);
			accountCard.w();
			// The first run attaches the card with setCard; later runs find a card already
			// attached and pass the new one to the view's a method.
			if (accountCardView.getCard() == null) {
				accountCardView.setCard(accountCard);
			} else {
				accountCardView.a(accountCard);
			}
			accountCardView.setVisibility(View.VISIBLE);

			ForumInfoCard forumCard = new ForumInfoCard(appContext);
			forumCard.w();
			if (forumCardView.getCard() == null) {
				forumCardView.setCard(forumCard);
			} else {
				forumCardView.a(forumCard);
			}
			forumCardView.setVisibility(View.VISIBLE);
			// The menu's search item follows the account that was just loaded
			getActivity().invalidateOptionsMenu();

			// A failure here only logs; the cards are already visible, and getView is null once
			// the view has been destroyed.
			try {
				// Hide progress bar
				if (getView() != null) {
					ProgressBar progressBar = getView().findViewById(
							R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new HideProgressListener(
							progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Returns false only when a store call throws. Example: user already loaded gives true
		 * after at most a forum info load; user null with an invalid session loads info if needed,
		 * signs in, then loads the user.
		 */
		private Boolean loadAccount() {
			try {
				// Forum info is fetched only when no config is held yet, so repeated refreshes
				// skip it.
				if (account.forumConfig == null) {
					appContext.forumStore.loadForumInfo(moduleId);
				}

				// A loaded user ends the work here with no sign-in; clearing account.user, as
				// sign-out does, sends the next load through the sign-in path again.
				if (account.user != null) {
					return true;
				}

				// Sign in with the stored credentials before loading the user
				if (!appContext.forumStore.isSessionValid()) {
					String login = appContext.credentialStore.getUserName(account);
					String password = appContext.credentialStore
							.getPassword(account);
					appContext.forumStore.signIn(
							login, password);
				}

				// Runs whether or not a sign-in was needed; if signIn throws, the catch returns
				// false before this line.
				appContext.forumStore.loadUser(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {

			// getView can be null here; the NullPointerException is logged and the load still goes
			// on.
			try {
				ProgressBar progressBar = getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/* ==================== Menu ==================== */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is shown only when guests may search or the user is signed in, and only
			// inside MainActivity. This runs again after each load invalidates the menu, so it
			// follows the fresh account state.
			if ((account.isGuestSearchEnabled() || account.isSignedIn())
					&& (getActivity() instanceof MainActivity)) {

				searchItem.setVisible(true);

				searchView = (SearchView) searchItem.getActionView();
				// SearchView setup has its own try so a failure here still lets the icon colors
				// below be set.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					// Searchable info comes from the host activity's component; when no
					// SearchManager is returned, the view keeps no searchable info.
					if (null != searchManager) {
						SearchableInfo searchableInfo = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Color.parseColor throws IllegalArgumentException on a malformed color; the outer
				// catch logs it and the inflated icons stay.
				int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
				// White contrast means a dark action bar, so white icons are used; any other
				// contrast gives black icons. The refresh icon is recolored only in this branch.
				if (ColorUtils.getContrastColor(color) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
			
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Starting only when no load exists or the last one finished keeps two loads from
			// rebuilding the cards at once.
			if (loadTask == null
					|| loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 starts a new load whatever the result code is and without checking
		// loadTask.
		if (requestCode == 111) {
			// refresh
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}

	/* ==================== Cards ==================== */

	public final class ForumInfoCard extends
			it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * Replaced with a new list on each c call.
		 */
		private List<c_2> items;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// The forum header never gets an iconUrl, so its a(View) hides the icon and shows only
			// the title.
			ForumHeaderCard header = new ForumHeaderCard(v);
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<c_2> c() {
			// Statistics is always listed; People comes first when its condition holds.
			items = new ArrayList<c_2>();

			// Requires a loaded config, people not hidden, and either guest access "1" or a
			// signed-in user. Example: signed out with guestPeopleAccess "0" gives only the
			// Statistics row; a null config gives the same.
			if (account.forumConfig != null
					&& !account.isPeopleHidden()
					&& ((account.forumConfig.guestPeopleAccess != null
							&& account.forumConfig.guestPeopleAccess.equals("1"))
							|| account.isSignedIn())) {
				// People
				ForumInfoItem itemPeople = new ForumInfoItem(this);
				itemPeople.label = getString(R.string.people);
				itemPeople.action = "PEOPLE";
				itemPeople.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(itemPeople);
			}

			// Statistics
			ForumInfoItem itemStat = new ForumInfoItem(this);
			itemStat.label = getString(R.string.statistics);
			itemStat.action = "STATISTICS";
			itemStat.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(itemStat);

			return items;
		}

		@Override
		public View a(c_2 child, View view) {

			TextView label = view.findViewById(R.id.row_label);
			TextView value = view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);

			// Every child here is a ForumInfoItem built in c, so the cast holds.
			ForumInfoItem item = (ForumInfoItem) child;

			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			// The same fixed tint, alpha 200 of 255, is applied in both themes, overriding the
			// grey of the drawables.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Row layout follows the same exact "DARK" test as the fragment layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * This class provides a simple representation of internal data.
		 * 
		 */
		public final class ForumInfoItem extends a_3 {
			public String label;
			public String value;
			public int iconRes;
			/**
			 * Matched by string in the click handler; every item built in c sets it, so equals is
			 * never called on null.
			 */
			public String action;

			public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Each row launches an activity by its action, passing the module id; an action
				// matching no branch does nothing.
				a(new d_2() {
					@Override
					public void a(c_2 cardx) {
						ForumInfoItem item = (ForumInfoItem) cardx;

						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * Card header showing an optional icon and the title.
		 */
		public final class ForumHeaderCard extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// A null view, or a layout lacking the icon or title view, is skipped part by part
				// rather than failing.
				if (view != null) {
					SimpleDraweeView mImgView = view
							.findViewById(R.id.card_header_ico);

					if (mImgView != null) {
						// Empty or null iconUrl hides the icon view; otherwise a load failure is
						// logged and the title is still set.
						if (TextUtils.isEmpty(iconUrl)) {
							mImgView.setVisibility(View.GONE);
						} else {
							try {
								mImgView
										.setController(Fresco.newDraweeControllerBuilder()
												.setImageRequest(ImageRequestBuilder
														.newBuilderWithSource(Uri.parse(iconUrl))
														.build())
												.setAutoPlayAnimations(false)
												.setOldController(mImgView.getController())
												.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView mtitle = view
							.findViewById(R.id.card_header_title);

					if (mtitle != null) {
						mtitle.setText(this.A);

						// Title color follows the theme, using the same exact "DARK" test.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							mtitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							mtitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	public final class AccountCard extends
			it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * Replaced with a new list on each c call.
		 */
		private List<c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountHeaderCard header = new AccountHeaderCard(v);
			// A signed-in user with a non-empty name titles the header with that name and avatar;
			// otherwise the title is the generic account string and iconUrl stays null, so the
			// default avatar is shown.
			if (account.isSignedIn()
					&& !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.iconUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<c_2> c() {
			// Signed out gives Sign in, plus Sign up when enabled; signed in gives Messages and
			// Conversations when each is enabled, then Profile and Sign out. Example: signed in
			// with both disabled yields Profile, Sign out.
			items = new ArrayList<c_2>();

			if (!account.isSignedIn()) {
				// SignIn
				AccountItem itemSignIn = new AccountItem(this);
				itemSignIn.label = getString(R.string.sign_in);
				itemSignIn.action = "SIGNIN";
				itemSignIn.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(itemSignIn);
			}

			// Sign up needs a loaded config whose signUpEnabled is exactly "1"; a null config or
			// null flag hides it.
			if (!account.isSignedIn()
					&& (account.forumConfig != null
							&& account.forumConfig.signUpEnabled != null
							&& account.forumConfig.signUpEnabled
							.equals("1"))) {
				// SignUp
				AccountItem itemSignUp = new AccountItem(this);
				itemSignUp.label = getString(R.string.sign_up);
				itemSignUp.action = "SIGNUP";
				itemSignUp.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(itemSignUp);
			}

			if ((account.isSignedIn() && account.isPrivateMessageEnabled())) {
				// Message
				AccountItem itemMessage = new AccountItem(this);
				itemMessage.label = getString(R.string.messages);
				itemMessage.action = "MESSAGE";
				itemMessage.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(itemMessage);
			}

			if ((account.isSignedIn() && account.isConversationEnabled())) {
				// Conversation
				AccountItem itemConversation = new AccountItem(this);
				itemConversation.label = getString(R.string.conversations);
				itemConversation.action = "CONVERSATION";
				itemConversation.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(itemConversation);
			}

			if (account.isSignedIn()) {
				// Profile
				AccountItem itemProfile = new AccountItem(this);
				itemProfile.label = getString(R.string.profile);
				itemProfile.action = "PROFILE";
				itemProfile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(itemProfile);
			}

			if (account.isSignedIn()) {
				// SignOut
				AccountItem itemSignOut = new AccountItem(this);
				itemSignOut.label = getString(R.string.sign_out);
				itemSignOut.action = "SIGNOUT";
				itemSignOut.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(itemSignOut);
			}

			return items;
		}

		@Override
		public View a(c_2 child, View view) {

			TextView label = view.findViewById(R.id.row_label);
			TextView value = view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);

			// Every child here is an AccountItem built in c, so the cast holds.
			AccountItem item = (AccountItem) child;

			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * This class provides a simple representation of internal data.
		 * 
		 */
		public final class AccountItem extends a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Actions are compared as strings in a fixed order; the first match launches its
				// activity with the module id.
				a(new d_2() {
					@Override
					public void a(c_2 cardx) {
						AccountItem item = (AccountItem) cardx;
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Sign-in state is checked again at click time, since it can change
							// after the card was built; user name and id go to the profile screen.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID",
										moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							// The activity, not this fragment, starts these, so their results
							// reach the host activity's onActivityResult with codes 3 and 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID",
									moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Choosing no dismisses the dialog and leaves the account unchanged.
							new AlertDialog.Builder(getActivity())
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The local user and stored credentials are cleared
													// before LogoutTask starts, so a later loadAccount
													// finds no credentials to sign in with. The host
													// refresh, when the host is MainActivity, runs at once
													// and does not wait for the sign-out to finish.
													account.user = null;
													appContext.credentialStore
															.setUserName(account, null);
													appContext.credentialStore
															.setPassword(account, null);

													new LogoutTask()
															.execute();
													if (getActivity() instanceof MainActivity) {
														((MainActivity) getActivity())
																.refresh();
													}
												}

											})
									.setNegativeButton(
											getString(R.string.no), null)
									.show();
						}
					}
				});
			}
		}

		/**
		 * Card header showing the user's avatar, or a default one, and the title.
		 */
		public final class AccountHeaderCard extends it.gmariotti.cardslib.library.a.i {

			public String iconUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// A null view, or a layout lacking the icon or title view, is skipped part by
				// part.
				if (view != null) {
					SimpleDraweeView mImgView = view
							.findViewById(R.id.card_header_ico);

					if (mImgView != null) {
						try {
							// With no avatar URL, the bundled default avatar matching the theme is
							// shown; any image setup failure is logged and the title is still set.
							if (TextUtils.isEmpty(iconUrl)) {
								if (appContext.configManager.config.PrimaryBgColor
										.equals("DARK")) {
									mImgView
											.setController(Fresco.newDraweeControllerBuilder()
													.setImageRequest(ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_dark)
															.build())
													.setAutoPlayAnimations(false)
													.setOldController(mImgView.getController())
													.build());
								} else {
									mImgView
											.setController(Fresco.newDraweeControllerBuilder()
													.setImageRequest(ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_light)
															.build())
													.setAutoPlayAnimations(false)
													.setOldController(mImgView.getController())
													.build());
								}
							} else {
								mImgView
										.setController(Fresco.newDraweeControllerBuilder()
												.setImageRequest(ImageRequestBuilder
														.newBuilderWithSource(Uri.parse(iconUrl))
														.build())
												.setAutoPlayAnimations(false)
												.setOldController(mImgView.getController())
												.build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView mtitle = view
							.findViewById(R.id.card_header_title);

					if (mtitle != null) {
						mtitle.setText(this.A);

						// Title color follows the theme, using the same exact "DARK" test.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							mtitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							mtitle.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/* ==================== LogoutTask ==================== */

	private final class LogoutTask extends BackgroundTask {

		private boolean signedOut;

		@Override
		protected void onPostExecute(Object result) {

			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// sign out and reset the forum session
			signedOut = appContext.forumStore.signOut(moduleId);
			appContext.forumStore.cookies = null;
			appContext.forumStore.session = null;
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets SearchView run its default close behavior.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query and module id go to the search screen as extras.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);

		// hide search view
		searchItem.collapseActionView();
		// True marks the query as handled, so SearchView does not run its own default search
		// action.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// False lets SearchView handle text changes itself, such as showing suggestions.
		return false;
	}
}

/*
 * Loads one forum module's statistics and shows them as rows in a card, with a dark or light
 * layout picked from the app config. Once the activity exists, the module id is read from the
 * arguments, the card and the empty view are hidden, and a LoadStatisticsTask starts. The task
 * shows a progress bar and fetches on a background thread, loading forum info first when needed.
 * Back on the UI, it turns each non-null count into a formatted row, shows either the card or the
 * empty view, and fades the progress bar out. The refresh menu item and request code 111 start the
 * load again.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsRow;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ias.planner.com.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext appContext;
	/**
	 * Set from the ARG_MODULE_ID argument in onActivityCreated; Bundle.getLong gives 0 when that
	 * key is missing, and every store call in the task uses this id.
	 */
	protected long moduleId;

	private ForumAccount forumModule;
	private CardViewNative statisticsCard;
	private TextView emptyView;
	/**
	 * Holds the latest load; refresh starts a new one only when this is null or FINISHED, so taps
	 * during a load do not start a second fetch.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast needs the activity to be attached here and its application object to be an
		// ApplicationContext, or it throws.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// Only the exact string "DARK" picks the dark layout; any other value, lowercase included,
		// gives the light one.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = appContext.forumStore.getForumAccount(moduleId);

		// Both views are looked up through the activity rather than this fragment's view, and stay
		// hidden until onPostExecute decides which one to show.
		statisticsCard = getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			String headerColorString = appContext.configManager.config.ActionBarBgColor;
			// The icon follows the action bar's contrast colour: white contrast gives the white
			// icon. An unparseable colour string makes parseColor throw, which is logged and
			// leaves the menu resource's own icon.
			String titleColor = ColorUtils.getContrastColor(Color.parseColor(headerColorString)) == Color.WHITE ? "LIGHT" : "DARK";
			if (titleColor.equals("LIGHT")) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh :
				// Any status other than FINISHED counts as still busy, so the tap is ignored.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
					loadTask = new LoadStatisticsTask();
					loadTask.execute();
				}
				break;
		}
		// The super result is returned even when refresh was handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result from request 111 reloads, whatever the result code, and this path skips the
		// busy check that refresh uses.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			try {
				// getView() can still be null at this point; the exception is logged and no
				// progress bar is shown.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result means fetchStatistics caught an exception and is handled as a failure
			// below.
			ServiceResult<ForumStatistics> res = (ServiceResult<ForumStatistics>) result;
			// If the fragment was detached during the fetch, all UI work is skipped, since
			// getString and the views need an attached fragment.
			if (!isAdded())
				return;

			if (res != null && res.success && res.data != null) {
				// The default DecimalFormat groups digits by locale, so in an English locale
				// 1234567 becomes "1,234,567".
				DecimalFormat decimalFormat = new DecimalFormat();

				List<StatisticsRow> rows = new ArrayList<StatisticsRow>();
				// Each count adds a row only when it is non-null, so rows keep the fixed order
				// threads, posts, members, active, online, guests; a count of 0 still gets a row.
				if (res.data.totalThreads != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_threads);
					row.value = decimalFormat.format(res.data.totalThreads);
					rows.add(row);
				}
				if (res.data.totalPosts != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_posts);
					row.value = decimalFormat.format(res.data.totalPosts);
					rows.add(row);
				}
				if (res.data.totalMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_members);
					row.value = decimalFormat.format(res.data.totalMembers);
					rows.add(row);
				}
				if (res.data.activeMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.active_members);
					row.value = decimalFormat.format(res.data.activeMembers);
					rows.add(row);
				}
				if (res.data.totalOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_online);
					row.value = decimalFormat.format(res.data.totalOnline);
					rows.add(row);
				}
				if (res.data.guestOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.guest_online);
					row.value = decimalFormat.format(res.data.guestOnline);
					rows.add(row);
				}

				// With every count null, the request counts as succeeded but the empty view is
				// shown.
				if (rows.size() > 0) {
					StatisticsCardAdapter cardAdapter = new StatisticsCardAdapter(appContext);
					cardAdapter.rows = rows;
					cardAdapter.w();
					// The first load goes through setCard; later loads hand the new adapter to a()
					// on the existing card.
					if (statisticsCard.getCard() == null)
						statisticsCard.setCard(cardAdapter);
					else
						statisticsCard.a(cardAdapter);
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				// Reached when the result is null, not successful, or has no data; a toast appears
				// only for a non-empty message.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (res != null && res.message != null && res.message.length() > 0) {
					Toast.makeText(getActivity(), res.message, Toast.LENGTH_LONG).show();
				}
			}

			// The fade-out runs on success and on failure, and HideOnEndListener removes the bar
			// when the animation ends.
			try {
				if (getView() != null) {
					ProgressBar progressBar = getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new HideOnEndListener(progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Runs on the background thread; any exception, including a null forumModule, is logged
		 * and gives null, which the UI step treats as failure.
		 */
		private ServiceResult<ForumStatistics> fetchStatistics() {
			ServiceResult<ForumStatistics> res = null;
			try {
				// Make sure the forum info is loaded before asking for statistics
				if (forumModule.forumConfig == null)
					appContext.forumStore.loadForumInfo(moduleId);

				res = appContext.forumStore.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return res;
		}
	}

	/**
	 * Sets the progress bar to GONE once the animation ends, so the bar does not stay visible
	 * after the fade.
	 */
	final class HideOnEndListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideOnEndListener(ProgressBar progressBar) {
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

	/*
	 * -----------------------------------------------------------------
	 * --------- STATISTICS CARD
	 * --------------------------------------------------
	 * --------------------------------------------------
	 */
	public final class StatisticsCardAdapter extends a_2 {
		/**
		 * Must be set before c() runs, since c() iterates it and would throw on null.
		 */
		List<StatisticsRow> rows;
		/**
		 * Rebuilt from rows on every c() call, so a new rows list gives fresh items.
		 */
		private List<c_2> cardItems;

		public StatisticsCardAdapter(Context context) {
			super(context);
		}

		@Override
		protected i a() {
			HeaderCard card = new HeaderCard(v);
			// The string stored in A is what HeaderCard.a(View) writes into the header title.
			card.A = getString(R.string.statistics);
			return card;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<c_2> c() {
			cardItems = new ArrayList<c_2>();
			for (StatisticsRow row : rows) {
				StatisticsItem item = new StatisticsItem(this);
				item.label = row.label;
				item.value = row.value;
				// Every row uses the same list icon; a(c_2, View) tints it.
				item.iconResId = R.drawable.ic_view_list_grey600_18dp;
				cardItems.add(item);
			}
			return cardItems;
		}

		public final class StatisticsItem extends a_3 {
			public String value;
			public String label;
			public int iconResId;

			public StatisticsItem(it.gmariotti.cardslib.library.a.b_2 cardAdapter) {
				super(cardAdapter);
				// Tapping a row toasts its full value, which is the only way to read a value cut
				// short in a(c_2, View).
				a(new d_2() {
					@Override
					public void a(c_2 listObject) {
						StatisticsItem item = (StatisticsItem) listObject;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public View a(c_2 cardItem, View view) {
			TextView labelTextView = view.findViewById(R.id.row_label);
			TextView valueTextView = view.findViewById(R.id.row_value);
			ImageView rowIco = view.findViewById(R.id.icon);

			StatisticsItem item = (StatisticsItem) cardItem;
			labelTextView.setText(item.label);
			// Values longer than 20 characters keep their first 19 and get "...", so a
			// 25-character value shows as 22 characters; a 20-character value shows whole.
			if (item.value.length() > 20)
				valueTextView.setText(item.value.substring(0, 19) + "...");
			else
				valueTextView.setText(item.value);

			rowIco.setImageResource(item.iconResId);
			// The tint uses alpha 200 of 255, about 78 percent opaque.
			rowIco.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Uses the same exact "DARK" check as onCreateView, so rows match the fragment's
			// layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}

		public final class HeaderCard extends i {
			public String iconUrl;

			public HeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void a(View view) {
				// A null view leaves the header untouched; each child view is also null-checked,
				// so a layout without an icon or title is tolerated.
				if (view != null) {
					SimpleDraweeView forumStatisticsStatsCardImageView = view.findViewById(R.id.card_header_ico);
					if (forumStatisticsStatsCardImageView != null) {
						// With no icon URL the header icon is hidden.
						if (TextUtils.isEmpty(iconUrl)) {
							forumStatisticsStatsCardImageView.setVisibility(View.GONE);
						} else {
							try {
								// Create drawee controller
								forumStatisticsStatsCardImageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(forumStatisticsStatsCardImageView.getController()).build());
							} catch (Exception ex) {
								// An icon URL that cannot be loaded is logged and leaves the icon as
								// it was.
								ErrorLogger.log(ex);
							}
						}
					}

					TextView forumStatisticsStatsCardTitle = view.findViewById(R.id.card_header_title);
					if (forumStatisticsStatsCardTitle != null) {
						forumStatisticsStatsCardTitle.setText(A);
						// Resources.getColor(int) is the deprecated call covered by the
						// SuppressWarnings above.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
							forumStatisticsStatsCardTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else
							forumStatisticsStatsCardTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}
	}
}

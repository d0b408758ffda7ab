/*
 * Shows a forum module's statistics as a card of labelled counts, with an empty-text view as the
 * fallback and a refresh action in the options menu. onActivityCreated reads the module id
 * argument, looks up the forum session, hides both the card view and the empty view, and starts a
 * LoadStatisticsTask. That task asks the application's forum manager for the statistics, loading
 * the module config first when the session has none. It then turns each non-null count into a
 * formatted label/value pair for a StatisticsListCard, which builds one row per pair under a
 * header titled with the statistics string. The theme's PrimaryBgColor picks dark or light layouts
 * and colours throughout.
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
import com.wellaren.data.LabelValue;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.forum.Result;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.turkishseriesapp.series.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext applicationContext;
	/**
	 * Looked up by moduleId in onActivityCreated; fetchStatistics reads its config to decide
	 * whether the module config must be loaded before the statistics.
	 */
	private ForumSession session;
	protected long moduleId;
	/**
	 * Holds the most recently started load, so the refresh action can check its status before
	 * starting another.
	 */
	private LoadStatisticsTask statisticsTask;
	/**
	 * Stays hidden until a load yields at least one statistic.
	 */
	private CardViewNative cardView;
	/**
	 * Shown instead of cardView when a load fails or yields no statistics.
	 */
	private TextView emptyView;

	public final class StatisticsListCard extends a_2 {

		private List<a_2.c_2> cardRows;
		/**
		 * Must be set before the rows are built, because c() iterates it directly.
		 */
		List<LabelValue> statistics;

		public StatisticsListCard(Context context) {
			super(context);
		}

		/**
		 * Creates a header for this card
		 * 
		 * @return {@link it.gmariotti.cardslib.library.a.i}
		 */
		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// Add Header
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			// The header's a(View) writes this value into its title view; imageUrl is never set
			// here, so that method hides the header icon.
			header.A = ForumStatisticsFragment.this.getString(R.string.statistics);
			return header;
		}

		/**
		 * Init
		 */
		@Override
		protected void b() {
			a(false);
		}

		/**
		 * Creates the list rows, one per statistic
		 *
		 * @return the rows
		 */
		@Override
		protected List<a_2.c_2> c() {
			cardRows = new ArrayList<a_2.c_2>();

			// Rows follow the list order, which is the fixed order that onPostExecute adds the
			// counts in.
			for (LabelValue entry : statistics) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = entry.label;
				row.value = entry.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cardRows.add(row);
			}
			return cardRows;
		}

		/**
		 * A single label/value row; clicking it shows the full value in a toast.
		 */
		public final class StatisticsRow extends a_2.a_3 {
			public int iconRes;
			public String label;
			public String value;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// The click handler casts the clicked row back to StatisticsRow and shows its
				// full, untruncated value.
				a(new a_2.d_2() {
					@Override
					public final void a(a_2.c_2 row) {
						StatisticsRow itemRow = (StatisticsRow) row;
						Toast.makeText(applicationContext, itemRow.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public View a(c_2 row, View convertView) {

			TextView t1 = (TextView) convertView.findViewById(R.id.row_label);
			TextView t2 = (TextView) convertView.findViewById(R.id.row_value);
			ImageView i = (ImageView) convertView.findViewById(R.id.icon);

			// This cast holds because c() creates only StatisticsRow instances.
			StatisticsRow cell = (StatisticsRow) row;

			// Below, a value of 21 or more characters keeps its first 19 plus "...", so 25
			// characters become 22; a value of exactly 20 is shown whole.
			t1.setText(cell.label);

			// Long values are shortened; the full value is shown on click
			if (cell.value.length() > 20)
				t2.setText(cell.value.substring(0, 19) + "...");
			else
				t2.setText(cell.value);

			i.setImageResource(cell.iconRes);
			// The icon tint is fixed at alpha 200 of 255 and does not follow the theme.
			i.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;

		}

		/**
		 * Return list layout resource.
		 *
		 * @return
		 */
		@Override
		public int d() {
			// The match is exact and case-sensitive; any other value, such as "dark", picks the
			// light layout.
			if (applicationContext.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {

			public String imageUrl;


			/**
			 * Constructor with a base layout
			 */
			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				// A null view is skipped entirely; inside, each looked-up view is checked, so a
				// layout missing the icon or title still works.
				if (view != null) {
					TextView txtHeader;

					SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icon != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							// Any exception while building the image controller is logged, and the
							// title below is still set.
							try {
								icon.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(imageUrl)).a()).a(false)
										.a(icon.getController()).c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					//Retrieve the title from the Header
					txtHeader = (TextView) view.findViewById(R.id.card_header_title);

					if (txtHeader != null) {
						txtHeader.setText(this.A);
						// The title colour follows the same DARK check as the layouts, read from
						// the application's resources.
						if (applicationContext.config.theme.PrimaryBgColor.equals("DARK")) {
							txtHeader.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtHeader.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called and the refresh item would not
		// appear.
		setHasOptionsMenu(true);
		// Must run before onCreateView, which reads the theme through this field, as does all
		// later code.
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (applicationContext.config.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the key is missing, getLong yields 0 and that id is used for the session lookup and
		// both forum manager calls.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		session = applicationContext.forumManager.getSession(moduleId);
		// The views are found through the activity's view hierarchy, which contains this
		// fragment's inflated layout once it is attached.
		cardView = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		cardView.setVisibility(View.GONE);
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Every load replaces the task reference, so only the newest task is checked by the
		// refresh action.
		statisticsTask = new LoadStatisticsTask();
		statisticsTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem i = menu.findItem(R.id.menu_refresh);

			int actionBarColor = Color.parseColor(applicationContext.config.theme.ActionBarBgColor);
			// A white foreground picks the white icon and anything else the black one. An
			// unparseable colour throws, is logged, and leaves the default icon.
			if (ColorUtils.getForegroundColor(actionBarColor) == Color.WHITE) {
				i.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				i.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Only reload when no load is running
				if (statisticsTask == null || statisticsTask.status == BackgroundTask.Status.FINISHED) {
					statisticsTask = new LoadStatisticsTask();
					statisticsTask.execute();
				}
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result for request code 111 always starts a new load, even if one is still running.
		if (requestCode == 111) {
			statisticsTask = new LoadStatisticsTask();
			statisticsTask.execute();
		}
	}

	private final class LoadStatisticsTask extends BackgroundTask {
		@Override
		protected final void onPreExecute() {
			// A missing view or progress bar throws here; the exception is logged and the load
			// still runs.
			try {
				// Start Progress
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The result is null when fetchStatistics caught an exception, which falls to the
			// failure branch below.
			Result<ForumStatistics> statistics = (Result<ForumStatistics>) result;

			// After detaching, getString and the views are no longer usable, so a late result is
			// dropped.
			if (isAdded())
			{
				if (statistics != null && statistics.success && statistics.data != null)
				{
					// The default pattern groups thousands for the current locale, so 12345
					// becomes "12,345" in an English locale.
					DecimalFormat df = new DecimalFormat();

					List<LabelValue> labelValues = new ArrayList<LabelValue>();

					// Each count is added only when non-null: threads, posts, members, active
					// members, online total, then guests online.
					if (statistics.data.totalThreads != null)
					{
						LabelValue lv = new LabelValue();
						lv.label = getString(R.string.total_threads);
						lv.value = df.format(statistics.data.totalThreads);
						labelValues.add(lv);
					}

					if (statistics.data.totalPosts != null)
					{
						LabelValue lv = new LabelValue();
						lv.label = getString(R.string.total_posts);
						lv.value = df.format(statistics.data.totalPosts);
						labelValues.add(lv);
					}

					if (statistics.data.totalMembers != null)
					{
						LabelValue lv = new LabelValue();
						lv.label = getString(R.string.total_members);
						lv.value = df.format(statistics.data.totalMembers);
						labelValues.add(lv);
					}

					if (statistics.data.activeMembers != null)
					{
						LabelValue lv = new LabelValue();
						lv.label = getString(R.string.active_members);
						lv.value = df.format(statistics.data.activeMembers);
						labelValues.add(lv);
					}

					if (statistics.data.totalOnline != null)
					{
						LabelValue lv = new LabelValue();
						lv.label = getString(R.string.total_online);
						lv.value = df.format(statistics.data.totalOnline);
						labelValues.add(lv);
					}

					if (statistics.data.guestOnline != null)
					{
						LabelValue lv = new LabelValue();
						lv.label = getString(R.string.guest_online);
						lv.value = df.format(statistics.data.guestOnline);
						labelValues.add(lv);
					}

					// A successful result whose counts are all null is treated like a failure and
					// shows the empty view.
					if (labelValues.size() > 0)
					{
						StatisticsListCard card = new StatisticsListCard(applicationContext);
						card.statistics = labelValues;
						card.w();

						// The first load sets the card on the view; later loads pass the new card
						// to the view that already holds one.
						if (cardView.getCard() == null) {
							cardView.setCard(card);
						} else {
							cardView.a(card);
						}
						cardView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
					else
					{
						cardView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					cardView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					// The server message is toasted only when non-empty; a null result shows the
					// empty view silently.
					if (statistics != null && statistics.message != null && statistics.message.length() > 0)
					{
						String msg = statistics.message;
						Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
						toast.show();
					}
				}

				try {
					// The fade runs only while the fragment still has a view; ProgressHideListener
					// hides the bar when it ends.
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressHideListener(progress));
						progress.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected final void onCancelled() {

		}

		/**
		 * Returns null if either manager call throws, and also when session is null, since reading
		 * its config then throws and is logged.
		 */
		private Result<ForumStatistics> fetchStatistics() {
			Result<ForumStatistics> result = null;

			try {
				if (session.config == null)
				{
					applicationContext.forumManager.loadConfig(moduleId);
				}

				result = applicationContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return result;
		}

	}

	/**
	 * Hides the given progress bar once the fade-out ends; start and repeat need no action.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}
}

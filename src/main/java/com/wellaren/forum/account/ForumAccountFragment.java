/*
 * Shows a forum module's account screen as two list cards: one of account actions that depend on
 * sign-in state and forum settings, and one of forum-wide links. onActivityCreated reads the
 * module id, looks up the shared session for it, hides both cards and starts CardLoadTask. That
 * task loads the forum config and signs in with stored credentials when the session has no user,
 * then rebuilds both cards and fades the progress bar out. Each card row carries a type string
 * that its click handler maps to an activity started with the module id. The options menu offers
 * refresh, which reruns the load, and search, which opens a search activity with the query.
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
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.turkishseriesapp.series.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate; every card, task and click handler reads config, forumManager and
	 * credentialStore from it, so none of them may run before onCreate.
	 */
	protected ApplicationContext appContext;
	/**
	 * The most recent load task; the refresh item checks its status before starting another, while
	 * onActivityResult replaces it without checking.
	 */
	private CardLoadTask cardLoadTask;

	/**
	 * Read from ARG_MODULE_ID in onActivityCreated and passed as ARG_MODULE_ID to every activity
	 * this fragment opens.
	 */
	protected long moduleId;
	/**
	 * Null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
	 * search.
	 */
	protected MenuItem searchItem = null;
	/**
	 * Obtained from forumManager for moduleId; both cards read sign-in state, user and config from
	 * it when they are built, and sign-out clears its user.
	 */
	private ForumSession session;
	private SearchView searchView;
	/**
	 * Found in the activity layout and hidden until the first load finishes; later loads reuse the
	 * same view through the else branch in onPostExecute.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	/**
	 * List card of account actions whose rows are recomputed from the session each time c() runs,
	 * so guests see sign-in and sign-up while signed-in users see messages, conversations, profile
	 * and sign-out.
	 */
	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		/**
		 * Replaced with a fresh list on every call to c().
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		/**
		 * One row of the account card; label, value and icon fill the row view, and type picks the
		 * action taken on click.
		 */
		public final class AccountActionItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconResId;
			public String type;

			public AccountActionItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row) {
						// Dispatches on the row type: plain navigation types start their activity
						// from the application context, SIGNIN and SIGNUP go through the hosting
						// activity with startActivityForResult, and SIGNOUT asks for confirmation
						// first. A type matching none of these does nothing.
						final AccountActionItem accountActionItem = (AccountActionItem) row;
						if (accountActionItem.type.equals("MESSAGE")) {
							final Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountActionItem.type
								.equals("CONVERSATION")) {
							final Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountActionItem.type.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountActionItem.type.equals("PEOPLE")) {
							final Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountActionItem.type.equals("PROFILE")) {
							// Profile needs the user's name and id, so a tap is ignored if the
							// session is no longer signed in since the card was built.
							if (!session.isSignedIn())
								return;
							Intent intent = new Intent(appContext,
									ForumProfileActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							intent.putExtra(
									"ARG_USER_NAME",
									session.user.userName);
							intent.putExtra(
									"ARG_USER_ID",
									session.user.userId);
							appContext.startActivity(intent);
						} else {
							if (accountActionItem.type.equals("SIGNIN")) {
								final Intent intent = new Intent(appContext,
										ForumSignInActivity.class);
								intent.putExtra(
										"ARG_MODULE_ID",
										moduleId);
								// Sign-in is started for a result through the hosting activity
								// with its own request code; sign-up below does the same with a
								// different code.
								getActivity().startActivityForResult(intent,
										3);
								return;
							}
							if (accountActionItem.type.equals("SIGNUP")) {
								final Intent intent = new Intent(appContext,
										ForumSignUpActivity.class);
								intent.putExtra(
										"ARG_MODULE_ID",
										moduleId);
								getActivity().startActivityForResult(intent,
										7);
								return;
							}
							if (accountActionItem.type.equals("SIGNOUT")) {
								// Only the positive button signs out; the negative button just
								// closes the dialog.
								new AlertDialog.Builder(getActivity())
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.setMessage(
												getString(R.string.sign_out_prompt))
										.setPositiveButton(
												getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The local state is cleared on the UI thread at
														// once: the session user and the stored name and
														// password are emptied before forumManager.signOut
														// runs in the background, so this cleared state does
														// not depend on that call's outcome.
														session.user = null;
														appContext.credentialStore
																.setUserName(session,
																		null);
														appContext.credentialStore
																.setPassword(session,
																		null);
														// Navigation is refreshed right away without waiting
														// for the task; the cast requires the host to be a
														// MainActivity.
														new SignOutRefreshTask()
																.execute();
														((MainActivity) getActivity())
																.refreshNavigation();
													}
												})
										.setNegativeButton(
												getString(R.string.no), null)
										.show();
							}
						}
					}
				});
			}
		}

		/**
		 * Card header showing an avatar and the card title, colored to match the theme.
		 */
		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			/**
			 * Avatar URL; empty or null falls back to the theme's default avatar.
			 */
			public String iconUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Each view is looked up and skipped if the layout lacks it; image errors are caught
			 * and logged outside the title code, so the title is still set when the image fails.
			 */
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							// Without an avatar URL the themed default avatar is shown
							if (TextUtils.isEmpty(this.iconUrl)) {
								// The theme key is compared as the exact string DARK; any other
								// value gets the light default avatar.
								if (appContext.config.theme.PrimaryBgColor
										.equals("DARK")) {
									imageView
											.setController(com.facebook.drawee.a.a.a_2.a
													.b()
													.a(com.facebook.imagepipeline.l.b_2
															.a(R.drawable.default_avatar_dark)
															.a()).a(false)
													.a(imageView
															.getController()).c());

								} else {
									imageView
											.setController(com.facebook.drawee.a.a.a_2.a
													.b()
													.a(com.facebook.imagepipeline.l.b_2
															.a(R.drawable.default_avatar_light)
															.a()).a(false)
													.a(imageView
															.getController()).c());

								}
							} else {

								imageView
										.setController(com.facebook.drawee.a.a.a_2.a
												.b()
												.a(com.facebook.imagepipeline.l.b_2.a(
														Uri.parse(this.iconUrl))
														.a()).a(false)
												.a(imageView.getController())
												.c());
							}
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}
					final TextView tv = (TextView) view
							.findViewById(R.id.card_header_title);
					if (tv != null) {
						// Shows A, which AccountCard.a() sets to the user name or to the account
						// label.
						tv.setText(super.A);
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							tv.setTextColor(appContext.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							tv.setTextColor(appContext.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		public final int d() {
			if (appContext.config.theme.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Builds the header from the session: a signed-in user with a non-empty name gets that
		 * name and avatar URL, while a guest or a user with an empty name gets the generic account
		 * label and, with no URL, the default avatar.
		 */
		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			AccountHeader header = new AccountHeader(v);
			if (session.isSignedIn()) {
				if (!TextUtils.isEmpty(session.user.userName)) {
					header.A = session.user.userName;
					header.iconUrl = session.user.avatarUrl;
				} else {
					header.A = getString(R.string.account);
				}

			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		/**
		 * Rebuilds the rows from the current session on each call, in a fixed order. Example: a
		 * guest on a forum whose signUpEnabled is 1 gets SIGNIN then SIGNUP; a signed-in user with
		 * messages enabled and conversations disabled gets MESSAGE, PROFILE, SIGNOUT.
		 */
		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			if (!session.isSignedIn()) {
				AccountActionItem signInItem = new AccountActionItem(this);
				signInItem.label = (getString(R.string.sign_in));
				signInItem.type = ("SIGNIN");
				signInItem.iconResId = (R.drawable.ic_person_grey600_18dp);
				this.items.add(signInItem);
			}
			if (!session.isSignedIn()) {
				boolean enableRegister = false;
				// Sign-up is offered only when config is loaded and the flag is the string 1; a
				// missing config, a null flag or any other value hides it.
				if (session.config != null && session.config.signUpEnabled != null
						&& session.config.signUpEnabled.equals("1")) {
					enableRegister = true;
				}
				if (enableRegister) {
					AccountActionItem signUpItem = new AccountActionItem(this);
					signUpItem.label = (getString(R.string.sign_up));
					signUpItem.type = ("SIGNUP");
					signUpItem.iconResId = (R.drawable.ic_person_grey600_18dp);
					this.items.add(signUpItem);
				}
			}
			if (session.isSignedIn() && session.isMessageEnabled()) {
				AccountActionItem accountMessageItem = new AccountActionItem(
						this);
				accountMessageItem.label = (getString(R.string.messages));
				accountMessageItem.type = ("MESSAGE");
				accountMessageItem
						.iconResId = (R.drawable.ic_message_grey600_18dp);
				this.items.add(accountMessageItem);
			}
			if (session.isSignedIn() && session.isConversationEnabled()) {
				AccountActionItem accountConversationItem = new AccountActionItem(
						this);
				accountConversationItem
						.label = (getString(R.string.conversations));
				accountConversationItem.type = ("CONVERSATION");
				accountConversationItem
						.iconResId = (R.drawable.ic_message_grey600_18dp);
				this.items.add(accountConversationItem);
			}
			if (session.isSignedIn()) {
				AccountActionItem profileItem = new AccountActionItem(this);
				profileItem.label = (getString(R.string.profile));
				profileItem.type = ("PROFILE");
				profileItem.iconResId = (R.drawable.ic_account_circle_grey600_48dp);
				this.items.add(profileItem);
			}
			if (session.isSignedIn()) {
				AccountActionItem signOutItem = new AccountActionItem(this);
				signOutItem.label = (getString(R.string.sign_out));
				signOutItem.type = ("SIGNOUT");
				signOutItem.iconResId = (R.drawable.ic_person_grey600_18dp);
				this.items.add(signOutItem);
			}
			return this.items;
		}

		/**
		 * Binds a row view to its item; the cast holds because c() adds only AccountActionItem
		 * rows. The icon gets a fixed tint with alpha 200 of 255.
		 */
		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardItemView, View view) {
			final TextView title = (TextView) view
					.findViewById(R.id.row_label);
			final TextView subtitle = (TextView) view
					.findViewById(R.id.row_value);
			final ImageView icon = (ImageView) view.findViewById(R.id.icon);
			final AccountActionItem item = (AccountActionItem) cardItemView;
			title.setText(item.label);
			subtitle.setText(item.value);
			icon.setImageResource(item.iconResId);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
	}

	/**
	 * List card of forum-wide links, sharing the account card's row layouts and binding but with a
	 * fixed forum title.
	 */
	public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public final class ForumLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public int iconResId;
			public String label;
			public String type;
			public String value;

			public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row) {
						// Opens statistics or people by row type; any other type is ignored.
						final ForumLinkItem forumLinkItem = (ForumLinkItem) row;
						if (forumLinkItem.type.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (forumLinkItem.type.equals("PEOPLE")) {
							final Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra(
									"ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumLinksHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public ForumLinksHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);

					if (imageView != null) {
						// Unlike the account header, a missing URL hides the image view instead of
						// showing a default; ForumLinksCard.a() sets no iconUrl, so the image is
						// hidden here.
						if (TextUtils.isEmpty(this.iconUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								imageView
										.setController(com.facebook.drawee.a.a.a_2.a
												.b()
												.a(com.facebook.imagepipeline.l.b_2.a(
														Uri.parse(this.iconUrl))
														.a()).a(false)
												.a(imageView.getController())
												.c());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}
					final TextView tv = (TextView) view
							.findViewById(R.id.card_header_title);
					if (tv != null) {
						tv.setText(super.A);
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							tv.setTextColor(appContext.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							tv.setTextColor(appContext.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		public final int d() {
			if (appContext.config.theme.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// The title is always the forum label, whatever the session state.
			ForumLinksHeader header = new ForumLinksHeader(v);
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// People appears only when config is loaded, people are not restricted, and either
			// guests may see people (flag equal to 1) or the user is signed in; statistics is
			// always added last. Example: a guest with guestPeopleEnabled 0 sees only STATISTICS.
			this.items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			if (session.config != null && !session.isPeopleRestricted()
					&& (session.config.guestPeopleEnabled != null && session.config.guestPeopleEnabled.equals("1")
							|| session.isSignedIn())) {
				ForumLinkItem peopleItem = new ForumLinkItem(this);
				peopleItem.label = (getString(R.string.people));
				peopleItem.type = ("PEOPLE");
				peopleItem.iconResId = (R.drawable.ic_group_grey600_48dp);
				this.items.add(peopleItem);
			}
			ForumLinkItem statisticsItem = new ForumLinkItem(this);
			statisticsItem.label = (getString(R.string.statistics));
			statisticsItem.type = ("STATISTICS");
			statisticsItem.iconResId = (R.drawable.ic_view_list_grey600_18dp);
			this.items.add(statisticsItem);
			return this.items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardItemView, View view) {
			final TextView title = (TextView) view
					.findViewById(R.id.row_label);
			final TextView subtitle = (TextView) view
					.findViewById(R.id.row_value);
			final ImageView icon = (ImageView) view.findViewById(R.id.icon);
			final ForumLinkItem item = (ForumLinkItem) cardItemView;
			title.setText(item.label);
			subtitle.setText(item.value);
			icon.setImageResource(item.iconResId);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}
	}

	/**
	 * Sets the progress bar to GONE when its fade-out ends; start and repeat events are ignored.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the progress bar, runs loadAccountData through doInBackground, then rebuilds both
	 * cards and fades the bar out.
	 */
	private final class CardLoadTask extends BackgroundTask {
		private CardLoadTask() {
		}

		@Override
		protected final void onPreExecute() {
			// If the fragment has no view yet, the exception is logged and the load still runs.
			try {
				ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground() {
			return loadAccountData();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Skips all UI work if the fragment was detached while loading, since getString and
			// getActivity need an attached fragment.
			if (ForumAccountFragment.this.isAdded()) {
				AccountCard newAccountCard = new AccountCard(appContext);
				newAccountCard.w();
				// The first load finds the card view empty and sets the new card; later loads take
				// the else branch with the existing view.
				if (accountCard.getCard() == null) {
					accountCard.setCard(newAccountCard);
				} else {
					accountCard.a(newAccountCard);
				}
				accountCard.setVisibility(View.VISIBLE);
				ForumLinksCard newForumCard = new ForumLinksCard(appContext);
				newForumCard.w();
				if (forumCard.getCard() == null) {
					forumCard.setCard(newForumCard);
				} else {
					forumCard.a(newForumCard);
				}
				forumCard.setVisibility(View.VISIBLE);
				try {
					if (getView() != null) {
						final ProgressBar loaderView = (ProgressBar) getView()
								.findViewById(R.id.progress);
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						animation.setAnimationListener(new ProgressHideListener(
								loaderView));
						loaderView.startAnimation(animation);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}

		// Loads the forum configuration and signs in with the stored credentials when needed
		private Boolean loadAccountData() {
			// Stays true unless config loading or sign-in throws; an exception skips the remaining
			// steps and is logged.
			Boolean result = true;
			try {
				// Config is loaded only while the session has none, so a refresh reuses it.
				if (session.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				if (session.user == null) {
					// Credentials already held by forumManager are kept; otherwise the stored name
					// and password for this session are handed over without a null check.
					if (!appContext.forumManager.hasCredentials()) {
						String username = appContext.credentialStore.getUserName(session);
						String password = appContext.credentialStore.getPassword(session);
						appContext.forumManager.setCredentials(username, password);
					}
					appContext.forumManager.signIn(moduleId);
				}
			} catch (Exception e) {
				result = false;
				ErrorLogger.log(e);
			}
			return result;
		}
	}

	/**
	 * Calls forumManager.signOut off the UI thread, then clears the name and password kept on
	 * forumManager.
	 */
	private final class SignOutRefreshTask extends BackgroundTask {
		private boolean loaded;

		private SignOutRefreshTask() {
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground() {
			this.loaded = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.userName = null;
			appContext.forumManager.password = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	/**
	 * Must run after onCreate, which sets appContext. A missing ARG_MODULE_ID yields 0 from
	 * getLong. The card views come from the activity's layout rather than this fragment's view and
	 * stay hidden until the first load finishes.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		session = appContext.forumManager.getSession(moduleId);
		accountCard = (CardViewNative) getActivity()
				.findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity()
				.findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		cardLoadTask = new CardLoadTask();
		cardLoadTask.execute();
	}

	/**
	 * Returning false lets the SearchView run its default close behavior.
	 */
	public boolean onClose() {
		return false;
	}

	/**
	 * The cast requires the host's application object to be an ApplicationContext.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	/**
	 * Search is shown only inside MainActivity and only to signed-in users or when guest search is
	 * enabled. Refresh and search icons are white when ColorUtils picks white as the foreground
	 * for the action bar color, and black otherwise. Any failure, such as an unparsable color, is
	 * logged and leaves the menu as inflated.
	 */
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			if ((session.isGuestSearchEnabled() || session.isSignedIn())
					&& (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					// Without a SearchManager the view gets no searchable info but still reports
					// queries to this fragment's listeners.
					if (searchManager != null) {
						SearchableInfo searchableInfo = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);

				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				if (ColorUtils.getForegroundColor(Color
						.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Inflated with a null parent, so the root's layout parameters are not resolved against the
	 * container.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (appContext.config.theme.PrimaryBgColor
				.equals("DARK"))
			view = inflater.inflate(R.layout.forum_account_dark, null);
		else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	/**
	 * Other items go straight to the superclass, and refresh also returns the superclass result
	 * instead of consuming the event.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Reload only when no load is still running
			if (cardLoadTask == null
					|| cardLoadTask.status == BackgroundTask.Status.FINISHED) {
				cardLoadTask = new CardLoadTask();
				cardLoadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Request code 111 reloads both cards whatever the result code, replacing cardLoadTask even
	 * while a load runs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			cardLoadTask = new CardLoadTask();
			cardLoadTask.execute();
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * Returning true marks the query as handled, so the SearchView does not launch its own search
	 * intent after this activity starts.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(i);
		searchItem.collapseActionView();
		return true;		
	}
}

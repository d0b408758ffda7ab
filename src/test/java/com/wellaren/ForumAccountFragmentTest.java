/*
 * Drives the main screen through Robolectric against the forum server started by ForumAppCase and
 * checks which account and forum rows appear, what each tap starts, and how sign-out and reloads
 * change the cards. Each test seeds module 1's stored account through the shared CredentialStore,
 * opens MainActivity and waits for the forum card before reading rows, since the cards fill in
 * after background work.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.turkishseriesapp.series.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ForumAccountFragmentTest extends ForumAppCase {
	/**
	 * Module id 1 is the id the tests expect for the first configured module, the one MainActivity
	 * shows.
	 */
	private ForumSession session() {
		return app.forumManager.getSession(1);
	}

	private void storeAccount(String userName, String password) {
		app.credentialStore.setUserName(session(), userName);
		app.credentialStore.setPassword(session(), password);
	}

	/**
	 * A visible forum card is taken as the sign that the screen has finished loading; waitFor
	 * fails after about 500 polls.
	 */
	private MainActivity open() throws Exception {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		return activity;
	}

	private void assertStarted(Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each call checks the next
		// screen started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
		MainActivity activity = open();
		assertEquals("Account", header(activity, R.id.card_account));
		assertEquals(asList("Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertEquals("Forum", header(activity, R.id.card_forum));
		assertEquals(asList("People", "Statistics"), rows(activity, R.id.card_forum));
	}

	@Test
	public void storedAccountSignsIn() throws Exception {
		storeAccount("alice", "alice-pass");
		MainActivity activity = open();
		assertEquals("alice", header(activity, R.id.card_account));
		assertEquals(asList("Messages", "Conversations", "Profile", "Sign out"),
				rows(activity, R.id.card_account));
		// The avatar URL is expected to point at this run's server port, which differs between
		// runs.
		assertEquals("http://127.0.0.1:" + server.port() + "/avatars/alice", session().user.avatarUrl);
	}

	@Test
	public void wrongStoredPasswordStaysSignedOut() throws Exception {
		// The server refuses the password, so signIn leaves the session's user null and the guest
		// rows stay.
		storeAccount("alice", "wrong");
		MainActivity activity = open();
		assertNull(session().user);
		assertEquals(asList("Sign in", "Sign up"), rows(activity, R.id.card_account));
	}

	@Test
	public void itemsShowByTheForumFlags() throws Exception {
		// With sign-up off and people restricted, a guest whose stored password fails sees only
		// Sign in and Statistics.
		useBoard("signUpEnabled=0", "peopleRestricted=1", "messageEnabled=0");
		storeAccount("alice", "wrong");
		MainActivity activity = open();
		assertEquals(asList("Sign in"), rows(activity, R.id.card_account));
		assertEquals(asList("Statistics"), rows(activity, R.id.card_forum));

		// Each useBoard starts again from the shipped board, so the first board's three flags no
		// longer apply.
		useBoard("guestPeopleEnabled=0", "conversationEnabled=0");
		// Drops the config cached in the shared session from the first board before reopening.
		session().config = null;
		activity = open();
		assertEquals(asList("Statistics"), rows(activity, R.id.card_forum));
		storeAccount("bob", "bob-pass");
		// Clears credentials held by the manager so that the stored bob account is the one to sign
		// in with.
		app.forumManager.setCredentials(null, null);
		activity = open();
		// Signed in on this board, Conversations stays hidden by conversationEnabled=0 while
		// People shows for a member.
		assertEquals(asList("Messages", "Profile", "Sign out"), rows(activity, R.id.card_account));
		assertEquals(asList("People", "Statistics"), rows(activity, R.id.card_forum));
	}

	@Test
	public void tapsStartTheirScreens() throws Exception {
		MainActivity activity = open();
		tap(activity, R.id.card_account, "Sign in");
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// Sign in and Sign up are started for a result, with request codes 3 and 7.
		assertEquals(3, signIn.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
		tap(activity, R.id.card_account, "Sign up");
		IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, signUp.requestCode);
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());

		storeAccount("alice", "alice-pass");
		activity = open();
		tap(activity, R.id.card_account, "Messages");
		assertStarted(ForumMessageActivity.class);
		tap(activity, R.id.card_account, "Conversations");
		assertStarted(ForumConversationActivity.class);
		tap(activity, R.id.card_forum, "People");
		assertStarted(ForumPeopleActivity.class);
		tap(activity, R.id.card_forum, "Statistics");
		assertStarted(ForumStatisticsActivity.class);
		tap(activity, R.id.card_account, "Profile");
		// peek reads the Profile intent without consuming it, so assertStarted can still take it
		// next.
		Intent profile = shadowOf(app).peekNextStartedActivity();
		assertStarted(ForumProfileActivity.class);
		// The profile intent also carries the signed-in user's name and id.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void signOutClearsTheAccountAndEndsTheServerSession() throws Exception {
		storeAccount("alice", "alice-pass");
		final MainActivity activity = open();
		ForumStatistics before = app.forumManager.getStatistics(1).data;
		// While alice is signed in, guests online are one fewer than all users online.
		assertEquals(before.totalOnline - 1, (long) before.guestOnline);

		tap(activity, R.id.card_account, "Sign out");
		// Sign out first asks for confirmation; its positive button starts the sign-out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(activity, R.id.card_account).contains("Sign in"));
		// Sign-out removes both stored values, which the getters then report as null.
		assertNull(app.credentialStore.getUserName(session()));
		assertNull(app.credentialStore.getPassword(session()));
		ForumStatistics after = app.forumManager.getStatistics(1).data;
		// Online equal to guests means the server no longer counts alice.
		assertEquals(after.totalOnline, after.guestOnline);
	}

	@Test
	public void refreshAndRequest111ReloadTheCards() throws Exception {
		final MainActivity activity = open();
		storeAccount("alice", "alice-pass");
		// The account is stored after the first load, so only the refresh can show the signed-in
		// rows.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> rows(activity, R.id.card_account).contains("Sign out"));

		session().user = null;
		storeAccount(null, null);
		app.forumManager.setCredentials(null, null);
		// Request code 111 delivered to the shown fragment is expected to reload the cards just as
		// the refresh menu does.
		activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
		waitFor(() -> rows(activity, R.id.card_account).contains("Sign in"));
	}

	@Test
	public void searchStartsTheSearchScreen() throws Exception {
		MainActivity activity = open();
		// refreshNavigation puts a new fragment in place; the test then waits for both the card
		// and the action menu.
		activity.refreshNavigation();
		waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE
				&& findMenu(activity.getWindow().getDecorView()) != null);
		MenuItem search = findMenu(activity.getWindow().getDecorView()).getMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("dragons", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		// Submitting the query starts search with the module id and the query text, and then
		// collapses the search view.
		assertEquals("dragons", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	/**
	 * Depth-first walk of the view tree returning the first ActionMenuView found, or null when
	 * there is none.
	 */
	private static ActionMenuView findMenu(View view) {
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		// The loop test checks for a ViewGroup on each pass, so a leaf view ends the search at
		// once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = findMenu(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void darkThemePicksTheDarkLayouts() throws Exception {
		// Set before opening so the new screen picks the dark colours for its background, card
		// title and row labels.
		app.config.theme.PrimaryBgColor = "DARK";
		MainActivity activity = open();
		View root = activity.getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals(activity.getResources().getColor(R.color.theme_dark_bg),
				((ColorDrawable) root.getBackground()).getColor());
		TextView title = (TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		// Child 0 of a card is its header, so child 1 is the first row.
		TextView row = (TextView) ((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(1)
				.findViewById(R.id.row_label);
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), row.getCurrentTextColor());
	}
}

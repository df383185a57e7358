/*
 * Robolectric tests of the account fragment, run against the stub forum server that listens on the
 * port of the metadata's forum URL from before each test until after it. Tests set up state
 * through the shared application (stored cookie, forum URL, metadata fields) before start() builds
 * the activity. They then read each card's rows as text and check which screens clicks start.
 * Loads finish on a background thread, so every check after start, a refresh or a dialog button
 * comes after waitForLoad.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gamegrumps.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.task.BackgroundTask;

import forum.StubForumServer;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

	private ApplicationContext app;
	private StubForumServer forum;
	private AppCompatActivity activity;

	@Before
	public void startForum() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// The data file path is relative, so tests must run with the project root as the working
		// directory.
		forum = new StubForumServer(URI.create(app.metadataManager.metadata.ForumUrl).getPort(), "stubs/forum/forums.json");
	}

	@After
	public void stopForum() {
		forum.stop();
	}

	private ForumAccount account() {
		return app.forumStore.getAccount(app.metadataManager.metadata.ForumModuleId);
	}

	private void useForum(String name) {
		// Switches the forum segment, for example ".../open/" to ".../closed/". It works only
		// while the URL still contains "/open/", and it must happen before start(), because an
		// account keeps the URL it was created with.
		app.metadataManager.metadata.ForumUrl = app.metadataManager.metadata.ForumUrl.replace("/open/", "/" + name + "/");
	}

	private void storeSession(String session) {
		// Writes only the persistent cookie store; ForumStore.cookie stays unchanged until
		// something copies the value over.
		app.forumCookieStore.setCookie(account(), "session=" + session);
	}

	private void start() throws InterruptedException {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLoad(activity);
	}

	/** Runs the main looper until the progress bar has faded out after a load. */
	static void waitForLoad(Activity activity) throws InterruptedException {
		// Up to 200 rounds of 50 ms of looper time plus a real 10 ms sleep, which gives the
		// background thread time to post its result; that is about 2 s of waiting before the test
		// fails.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (activity.findViewById(R.id.progress).getVisibility() == View.GONE) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the load did not finish");
	}

	/** The header title and the row labels of a card. */
	private List<String> card(int id) {
		ViewGroup card = activity.findViewById(id);
		assertEquals(View.VISIBLE, card.getVisibility());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < card.getChildCount(); i++) {
			// Child 0 is the header, read by its title view; every later child is a row, read by
			// its label view.
			texts.add(((TextView) card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label)).getText().toString());
		}
		return texts;
	}

	private void click(int cardId, String label) {
		ViewGroup card = activity.findViewById(cardId);
		// An unknown label gives index -1, and getChildAt(-1) returns null, so the click throws
		// NullPointerException.
		card.getChildAt(card(cardId).indexOf(label)).performClick();
	}

	private Intent nextScreen(Class<?> screen) {
		// Takes the next recorded started intent, requires the named screen and requires module ID
		// 1 as its extra.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	/** The image request of the account header's avatar, as its controller describes it. */
	private String avatarRequest() {
		// The test checks this text for "res:/" plus a drawable ID, the form of a local resource
		// URI in Fresco.
		return ((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getController().toString();
	}

	@Test
	public void accountScreenLoads() throws Exception {
		start();
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		TextView title = activity.findViewById(R.id.card_header_title);
		assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertTrue(avatarRequest().contains("res:/" + R.drawable.default_avatar_dark));

		// The dark assertions above rely on the metadata's own theme value being "DARK". The
		// change shows only in an activity built after it, hence the second start().
		app.metadataManager.metadata.PrimaryBgColor = "LIGHT";
		start();
		title = activity.findViewById(R.id.card_header_title);
		assertEquals(app.getColor(R.color.theme_light_title), title.getCurrentTextColor());
		assertTrue(avatarRequest().contains("res:/" + R.drawable.default_avatar_light));
	}

	@Test
	public void accountCardShowsTheSignedInUser() throws Exception {
		storeSession("alice-session");
		start();
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
	}

	@Test
	public void forumCardShowsPeopleAndStatistics() throws Exception {
		start();
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void rowsFollowTheForumsFlags() throws Exception {
		// As the asserts show, the closed forum's config hides Sign up and People for guests, and
		// also guest search.
		useForum("closed");
		start();
		assertEquals(Arrays.asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
		((MainActivity) activity).refresh();
		waitForLoad(activity);
		assertFalse("guests may not search", searchItem().isVisible());

		storeSession("bob-session");
		// The session is stored after the first load, so only the refresh item can bring it in;
		// afterwards a signed-in user sees Messages without Conversations.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForLoad(activity);
		assertEquals(Arrays.asList("bob", "Messages", "Profile", "Sign out"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(R.id.card_forum));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		start();
		click(R.id.card_account, "Sign in");
		nextScreen(ForumSignInActivity.class);
		// Sign in and Sign up are started for a result with request codes 3 and 7, so each click
		// is checked through both records of the start.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		click(R.id.card_account, "Sign up");
		nextScreen(ForumSignUpActivity.class);
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		storeSession("alice-session");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForLoad(activity);
		click(R.id.card_account, "Messages");
		nextScreen(ForumMessageActivity.class);
		click(R.id.card_account, "Conversations");
		nextScreen(ForumConversationActivity.class);
		click(R.id.card_account, "Profile");
		Intent profile = nextScreen(ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// 7 is the signed-in user's ID in the forum data.
		assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
		click(R.id.card_forum, "People");
		nextScreen(ForumPeopleActivity.class);
		click(R.id.card_forum, "Statistics");
		nextScreen(ForumStatisticsActivity.class);
	}

	@Test
	public void signOutAsksFirst() throws Exception {
		storeSession("alice-session");
		start();
		click(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForLoad(activity);
		assertEquals("alice", card(R.id.card_account).get(0));
		assertEquals("session=alice-session", app.forumCookieStore.getCookie(account()));

		click(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoad(activity);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
		assertNull(app.forumCookieStore.getCookie(account()));
		assertNull(app.forumStore.cookie);
		// Replays the old cookie directly. A null user then proves that the forum ended the
		// session, and not just that local state was cleared.
		app.forumStore.setSession("session=alice-session", null);
		app.forumStore.loadUser(account().moduleId);
		assertNull("the forum ended the session", account().user);
	}

	@Test
	public void signOutInAnotherHostShowsAGuest() throws Exception {
		storeSession("alice-session");
		// The host is a plain AppCompatActivity with no refresh(), so after sign-out the fragment
		// has to redraw itself as a guest.
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(new Bundle());
		// getArguments returns the Bundle just set, so the module ID reaches the fragment before
		// it is added.
		fragment.getArguments().putLong("ARG_MODULE_ID", 1);
		// commitNow attaches the fragment synchronously, so its views, including the progress bar,
		// exist when waitForLoad looks for them.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		waitForLoad(activity);
		click(R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForLoad(activity);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void resultWithRequestCode111Reloads() throws Exception {
		start();
		// Keeps the config object so the test can prove below that a 111 result reloads the user
		// but reuses this config instead of fetching it again.
		ForumAccount.ForumConfig config = account().forumConfig;
		storeSession("alice-session");
		Intent request = new Intent(activity, ForumSettingsActivity.class);
		// Started from the fragment so that receiveResult routes RESULT_OK back to the fragment's
		// own request code.
		activity.getSupportFragmentManager().getFragments().get(0).startActivityForResult(request, 111);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		waitForLoad(activity);
		assertEquals("alice", card(R.id.card_account).get(0));
		assertSame(config, account().forumConfig);
	}

	@Test
	public void refreshWaitsForTheRunningLoad() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		final CountDownLatch loaded = new CountDownLatch(1);
		new BackgroundTask() { // runs on the tasks' thread once the load's background work is done
			protected void onPreExecute() {}
			protected Object doInBackground() { loaded.countDown(); return null; }
			protected void onPostExecute(Object result) {}
			protected void onCancelled() {}
		}.execute();
		// Tasks run one at a time, so this marker task runs only after the load's doInBackground
		// has returned. The wait ensures that work read the old, empty session before one is
		// stored.
		assertTrue(loaded.await(5, TimeUnit.SECONDS));
		storeSession("alice-session");
		// This click comes while the first load's result still waits in the paused main looper. It
		// is expected to be ignored, so the header still shows a guest.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForLoad(activity);
		assertEquals("Account", card(R.id.card_account).get(0));
		// With the first load finished, a new refresh picks up the stored session.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForLoad(activity);
		assertEquals("alice", card(R.id.card_account).get(0));
	}

	private MenuItem searchItem() {
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
	}

	@Test
	public void searchOpensTheSearchScreen() throws Exception {
		useForum("closed");
		storeSession("bob-session");
		start();
		((MainActivity) activity).refresh();
		waitForLoad(activity);
		MenuItem search = searchItem();
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("dragons", true);
		// Submitting the query must start the search screen with the text and collapse the search
		// view again.
		assertEquals("dragons", nextScreen(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void searchIconsAreBlackOnALightBar() throws Exception {
		// This color's brightness is about 0.87 under ColorUtils.getContrastColor, which picks
		// black, so the black icon is expected.
		app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
		start();
		((MainActivity) activity).refresh();
		waitForLoad(activity);
		assertTrue(searchItem().isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(searchItem().getIcon()).getCreatedFromResId());
	}

	@Test
	public void staleSessionShowsAGuest() throws Exception {
		storeSession("ended-session");
		start();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
	}

	@Test
	public void emptyUserNameShowsAccount() throws Exception {
		// A user with no name falls back to the "Account" header but keeps the member rows.
		storeSession("nameless-session");
		start();
		assertEquals(Arrays.asList("Account", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
	}

	@Test
	public void unreachableForumShowsTheCardsAsAGuest() throws Exception {
		int port = URI.create(app.metadataManager.metadata.ForumUrl).getPort();
		// Moves to the next port, where the stub server does not listen, so every request fails.
		// The rows then match a guest with no config loaded.
		app.metadataManager.metadata.ForumUrl = app.metadataManager.metadata.ForumUrl.replace(":" + port, ":" + (port + 1));
		storeSession("alice-session");
		start();
		assertEquals(Arrays.asList("Account", "Sign in"), card(R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(R.id.card_forum));
	}
}

/*
 * Exercises FacebookHelper through a launched GameActivity against Graph's accounts and
 * AccessToken's static current token. Screens the helper starts for result are answered with
 * answer, and that result travels through GameActivity.onActivityResult to the helper. Outcomes
 * are read as lines from Engine.calls with Engine.await, and what was sent is read from
 * Graph.posts. signIn leaves account 1 signed in with calls emptied, so later awaits see only the
 * test's own lines.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Graph;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest
{
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private FacebookHelper facebook;

	@Before
	public void setUp() throws Exception
	{
		// The current token is static, so it is cleared to keep one test's sign-in out of the
		// next.
		AccessToken.setCurrentAccessToken(null);
		Graph.addAccount("1", "Ann").put("email", "ann@example.com");
		Graph.addAccount("2", "Bob").put("email", "bob@example.com");
		Graph.addFriends("1", "2");
		controller = Engine.launch();
		activity = controller.get();
		facebook = activity.facebookHelper;
	}

	@After
	public void tearDown()
	{
		// Some tests destroy the activity themselves, and the check keeps it from being destroyed
		// twice.
		if (!controller.get().isDestroyed())
		{
			controller.destroy();
		}
	}

	/** The person on the service's screen answers; null when no screen was started. */
	private Intent answer(int resultCode, Intent data)
	{
		// Takes the next pending start-for-result off the list, so successive calls answer
		// successive screens.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result goes to GameActivity.onActivityResult, which passes it to the Facebook helper
		// when the store bridge declines it.
		shadowOf(activity).receiveResult(screen, resultCode, data);
		return screen;
	}

	private static Intent signedIn(String account)
	{
		return new Intent().putExtra(LoginManager.EXTRA_ACCOUNT, account);
	}

	private void signIn() throws Exception
	{
		facebook.facebookLogin(1, "email");
		answer(Activity.RESULT_OK, signedIn("1"));
		Engine.await("login");
		Engine.calls.clear();
	}

	private static Graph.Post lastPost()
	{
		return Graph.posts.get(Graph.posts.size() - 1);
	}

	@Test
	public void callsBeforeTheSdkCallbackAreRefused() throws Exception
	{
		// Only create runs and the main looper has not run yet, so both calls return false, yet
		// logout still reports its failure to the engine.
		controller.destroy();
		controller = Robolectric.buildActivity(GameActivity.class).create();
		facebook = controller.get().facebookHelper;

		assertFalse(facebook.facebookLogin(1, "email"));
		assertFalse(facebook.facebookLogout(2));
		assertEquals("logout 2 false", Engine.await("logout"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(facebook.isFacebookSetup());
	}

	@Test
	public void loginThroughTheSignInScreen() throws Exception
	{
		// The comma-separated permissions reach the sign-in screen as a list.
		assertTrue(facebook.facebookLogin(3, "email,user_friends"));
		Intent screen = answer(Activity.RESULT_OK, signedIn("1"));

		assertEquals("[email, user_friends]", screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).toString());
		AccessToken token = AccessToken.getCurrentAccessToken();
		assertEquals("login 3 true " + token.getToken() + " 1 Ann ", Engine.await("login"));
		assertEquals(1, Engine.calls.size());

		// Already signed in with email granted, so login 4 and the email request both complete
		// without any screen.
		facebook.facebookLogin(4, "");
		facebook.requestNewReadPermissions(7, "email");
		assertEquals("login 4 true " + token.getToken() + " 1 Ann ", Engine.await("login 4"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A token set directly rather than issued by Graph is dropped by the next login, which
		// then opens the screen. The cancel yields three empty strings, hence four spaces before
		// the message.
		AccessToken.setCurrentAccessToken(new AccessToken("forged", "1", Collections.<String>emptySet(), Long.MAX_VALUE));
		facebook.facebookLogin(5, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AccessToken.getCurrentAccessToken());
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("login 5 false    Facebook Login Cancel", Engine.await("login 5"));

		facebook.facebookLogin(6, "");
		// An error extra on an OK result is reported as a FacebookException message.
		answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
		assertEquals("login 6 false    Facebook Login Error: com.facebook.FacebookException: denied", Engine.await("login 6"));
	}

	@Test
	public void logoutClearsTheCurrentTokenAndUser() throws Exception
	{
		signIn();
		// The getters hand back the current token string and user id, and empty strings once
		// logged out.
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), facebook.getCurrentAccessToken());
		assertEquals("1", facebook.getCurrentUserId());

		assertTrue(facebook.facebookLogout(7));

		assertEquals("logout 7 true", Engine.await("logout"));
		assertEquals("", facebook.getCurrentAccessToken());
		assertEquals("", facebook.getCurrentUserId());
	}

	@Test
	public void tokenAndProfileChangesAreForwardedUntilDestroy() throws Exception
	{
		AccessToken token = Graph.issue("2", Collections.<String>emptySet());
		AccessToken.setCurrentAccessToken(token);
		Graph.setProfile("2");
		// Both changes are forwarded in order, one line each.
		assertEquals("[accessTokenChange " + token.getToken() + ", profileChange 2]", Engine.calls.toString());

		controller.destroy();
		AccessToken.setCurrentAccessToken(Graph.issue("1", Collections.<String>emptySet()));
		Graph.setProfile("1");
		// After destroy the helper forwards nothing more, so the count stays at 2.
		assertEquals(2, Engine.calls.size());
	}

	@Test
	public void readPermissionsAlreadyGrantedOrThroughTheScreen() throws Exception
	{
		signIn();
		// A permission already granted completes at once with no screen; a new one goes through
		// the sign-in screen and is added to the token.
		assertTrue(facebook.requestNewReadPermissions(8, "email"));
		assertEquals("readPermissions 8 true", Engine.await("readPermissions"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		facebook.requestNewReadPermissions(9, "user_friends");
		answer(Activity.RESULT_OK, signedIn("1"));
		assertEquals("readPermissions 9 true", Engine.await("readPermissions 9"));
		assertEquals("[email, user_friends]", AccessToken.getCurrentAccessToken().getPermissions().toString());
	}

	@Test
	public void publishPermissionsForEachAudience() throws Exception
	{
		signIn();
		// Each pair holds the audience label passed in and the value the screen must carry; for
		// example, "Only Me" gives ONLY_ME.
		String[][] audiences = {{"Only Me", "ONLY_ME"}, {"Everyone", "EVERYONE"}, {"Friends", "FRIENDS"}};
		for (String[] audience : audiences)
		{
			Engine.calls.clear();
			assertTrue(facebook.requestNewPublishPermissions(10, "publish_" + audience[1], audience[0]));
			assertEquals(audience[1], answer(Activity.RESULT_OK, signedIn("1")).getStringExtra(LoginManager.EXTRA_AUDIENCE));
			assertEquals("publishPermissions 10 true", Engine.await("publishPermissions"));
		}
	}

	@Test
	public void queryUserInfoOfTheFirstId() throws Exception
	{
		signIn();
		// Only the first id is looked up, so [2, 1] returns account 2's fields. An empty array is
		// refused, and an unknown id fails with an empty user info between the ids and the error.
		assertTrue(facebook.queryUserInfo(11, new String[] {"2", "1"}));
		assertFalse(facebook.queryUserInfo(12, new String[0]));
		facebook.queryUserInfo(13, new String[] {"9"});
		assertEquals("queryUserInfo 11 true [2, 1] {\"id\":\"2\",\"email\":\"bob@example.com\",\"name\":\"Bob\"} ", Engine.await("queryUserInfo 11"));
		assertEquals("queryUserInfo 13 false [9]  Unsupported get request. Object with ID '9' does not exist", Engine.await("queryUserInfo 13"));
	}

	@Test
	public void sharePostToTheFeedOrWithAnImageToPhotos() throws Exception
	{
		signIn();
		// Without an image, the message and tags go to me/feed; with one, the post goes to
		// me/photos carrying the same Bitmap object.
		assertTrue(facebook.sharePost(14, "hello", "2", null, 0, 0));
		assertEquals("sharePost 14 true", Engine.await("sharePost"));
		assertEquals("me/feed hello 2", lastPost().path + " " + lastPost().params.getString("message") + " " + lastPost().params.getString("tags"));

		Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		facebook.sharePost(15, "photo", "", image, 2, 2);
		assertEquals("sharePost 15 true", Engine.await("sharePost 15"));
		assertEquals("me/photos", lastPost().path);
		assertSame(image, lastPost().image);
	}

	@Test
	public void shareLinkContentThroughTheShareScreen() throws Exception
	{
		signIn();
		assertTrue(facebook.shareLinkContent(16, "https://example.com/game"));
		// The link reaches the share screen as an extra; an empty link sends none, and a cancel
		// reports false.
		assertEquals("https://example.com/game", answer(Activity.RESULT_OK, null).getStringExtra("link"));
		assertEquals("shareLinkContent 16 true", Engine.await("shareLinkContent"));
		assertEquals("https://example.com/game", lastPost().params.getString("link"));

		facebook.shareLinkContent(17, "");
		assertFalse(answer(Activity.RESULT_CANCELED, null).hasExtra("link"));
		assertEquals("shareLinkContent 17 false", Engine.await("shareLinkContent 17"));
	}

	@Test
	public void sharePhotoContentThroughTheShareScreen() throws Exception
	{
		signIn();
		Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		assertTrue(facebook.sharePhotoContent(18, image, 2, 2));
		answer(Activity.RESULT_OK, null);
		assertEquals("sharePhotoContent 18 true", Engine.await("sharePhotoContent"));
		assertSame(image, lastPost().image);
	}

	@Test
	public void readFriendsWithAndWithoutFields() throws Exception
	{
		signIn();
		assertTrue(facebook.readFriends(19, ""));
		// With no fields, the friend list holds id and name; naming fields returns only those.
		assertEquals("readFriends 19 true {\"friends\":[{\"id\":\"2\",\"name\":\"Bob\"}]} ", Engine.await("readFriends"));
		facebook.readFriends(20, "email");
		assertEquals("readFriends 20 true {\"friends\":[{\"email\":\"bob@example.com\"}]} ", Engine.await("readFriends 20"));
	}

	@Test
	public void flushLeaderboardsPostsTheScore() throws Exception
	{
		signIn();
		assertTrue(facebook.flushLeaderboards(21, 500));
		assertEquals("flushLeaderboards 21 true", Engine.await("flushLeaderboards"));
		// The score is posted to me/scores with fb:explicitly_shared set to true.
		assertEquals("me/scores 500 true", lastPost().path + " " + lastPost().params.getInt("score") + " " + lastPost().params.getString("fb:explicitly_shared"));
	}

	@Test
	public void writeAchievementsPostsTheAchievement() throws Exception
	{
		signIn();
		assertTrue(facebook.writeAchievements(22, "https://example.com/first"));
		assertEquals("writeAchievements 22 true", Engine.await("writeAchievements"));
		assertEquals("me/achievements https://example.com/first", lastPost().path + " " + lastPost().params.getString("achievement"));
	}

	@Test
	public void openGraphPostPairsKeysWithIds() throws Exception
	{
		signIn();
		// Keys pair with ids by index, and the pair's false is what gets posted for
		// fb:explicitly_shared, even though the flag argument is true.
		assertTrue(facebook.openGraphPost(23, "me/game:beat", new String[] {"level", "fb:explicitly_shared"}, new String[] {"5", "false"}, true));
		assertEquals("openGraphPost 23 true", Engine.await("openGraphPost"));
		assertEquals("me/game:beat 5 false", lastPost().path + " " + lastPost().params.getString("level") + " " + lastPost().params.getString("fb:explicitly_shared"));

		facebook.openGraphPost(24, "me/game:beat", new String[] {"level"}, new String[0], true);
		Engine.await("openGraphPost 24");
		// A key without a matching id is left out, leaving only the fb:explicitly_shared entry
		// that the true flag adds.
		assertEquals("[fb:explicitly_shared]", new TreeSet<String>(lastPost().params.keySet()).toString());
	}
}

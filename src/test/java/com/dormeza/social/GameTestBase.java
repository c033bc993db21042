package com.dormeza.social;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.facebook.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import standin.FacebookLogin;
import standin.GameActivity;
import standin.GameView;
import standin.GraphApi;
import standin.NativeGame;

/**
 * Starts the game's stand-ins for each test: the host activity and view set up as a game does,
 * the Graph API stand-in with a user, and EziSocialManager's and the SDK's statics reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	static final String APP_ID = "4242";
	static final String ME = "100";
	/**
	 * These are the read and publish permissions from SessionManager, without email, so email
	 * tests must still ask for it.
	 */
	static final String[] ALL_PERMISSIONS = { "user_birthday", "user_likes", "user_friends", "publish_actions", "publish_stream" };

	GraphApi graph;
	ActivityController<? extends GameActivity> controller;
	GameActivity game;

	@Before
	public void startGame() throws Exception {
		NativeGame.clear();
		// Statics outlive a test under Robolectric. EziSocialManager's non-final boolean and long
		// statics go back to false and 0. Fields of other types keep what the last test left.
		for (Field field : EziSocialManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
					&& (field.getType() == boolean.class || field.getType() == long.class)) {
				field.setAccessible(true);
				field.set(null, field.getType() == long.class ? (Object) 0L : (Object) false);
			}
		}
		// The SDK's active session and context are cleared, so no test starts with the previous
		// test's session.
		for (String name : new String[] { "activeSession", "staticContext" }) {
			Field field = Session.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		graph = new GraphApi(APP_ID);
		graph.addUser(ME, "Ann Player");
		Settings.setFacebookDomain("localhost:" + graph.port());
		Settings.setApplicationId(APP_ID);
		startHost(GameActivity.class);
	}

	void startHost(Class<? extends GameActivity> host) {
		controller = Robolectric.buildActivity(host).setup();
		game = controller.get();
		EziSocialManager.setActivity(game);
		EziSocialManager.setGLSurfaceView(new GameView(game));
		EziSocialManager.setApplicationID(APP_ID);
	}

	@After
	public void stopGraph() {
		graph.stop();
	}

	/** An open session from a token that an earlier sign-in left in the cache. */
	void signIn(String... permissions) {
		signInWith(graph.issueToken(ME, permissions), permissions);
	}

	void signInWith(String token, String... permissions) {
		FacebookLogin.signIn(game, token, permissions);
		// The token must be in the cache before this reads it.
		Session.openActiveSessionFromCache(game);
	}

	/** Runs the main looper for a while, so that whatever would arrive has arrived. */
	static void runLooperFor(long millis) {
		// The loop ends only by the clock, so it always takes the full time. poll(50) waits for
		// messages posted from other threads, such as Graph replies.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(50);
		}
	}

	/** Calls an entry point as the game does and waits for its native callback. */
	static NativeGame.Callback callback(String entryPoint, Object... args) throws Exception {
		NativeGame.call(entryPoint, args);
		return NativeGame.next();
	}
}

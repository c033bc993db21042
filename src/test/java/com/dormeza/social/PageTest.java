/*
 * Checks the page-like check and openFacebookPage for a user who likes page 555 but not page 777.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.NativeGame;

public class PageTest extends GameTestBase {
	@Test
	public void likeCheckTellsLikedFromNotLiked() throws Exception {
		graph.like(ME, "555", "Game page");
		signIn(ALL_PERMISSIONS);
		assertEquals(35, callback("checkIfUserLikeFacebookPage", 4L, "555").code);
		assertEquals(34, callback("checkIfUserLikeFacebookPage", 4L, "777").code);
	}

	@Test
	public void openPageShowsItInTheBrowserAndChecksTheLikeOnceOnResume() throws Exception {
		graph.like(ME, "555", "Game page");
		signIn(ALL_PERMISSIONS);
		// The page opens in a browser intent first; the like check waits for onResume, which
		// GameActivity forwards to applicationResumed.
		NativeGame.call("openFacebookPage", 8L, "555", true);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.facebook.com/555", view.getDataString());

		controller.pause().resume();
		assertEquals(35, NativeGame.next().code);
		// A second pause and resume must not check again. After the looper runs, the first
		// resume's callback is still the only one received.
		controller.pause().resume();
		runLooperFor(500);
		assertEquals(1, NativeGame.received.size());
	}
}

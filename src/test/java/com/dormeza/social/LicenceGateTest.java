/*
 * Checks the gate that runs before an entry point's work. A host whose package fails the check
 * gets a "Developer Information" alert and no callback. The default test host passes and gets its
 * scores.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameActivity;
import standin.NativeGame;

public class LicenceGateTest extends GameTestBase {
	/** A game whose package is not "com.test." and that ships no licence asset. */
	public static class UnlicensedGame extends GameActivity {
		@Override
		public String getPackageName() {
			return "com.example.game";
		}
	}

	@Test
	public void unlicensedGameGetsTheAlertAndNoCallback() throws Exception {
		startHost(UnlicensedGame.class);
		signIn(ALL_PERMISSIONS);
		NativeGame.call("getHighScores", 1L);
		// The alert is shown through the main looper, so the looper runs first. An empty received
		// list then shows the call was dropped, not merely late.
		runLooperFor(500);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Developer Information", shadowOf(alert).getTitle());
		assertTrue(NativeGame.received.isEmpty());
		// The gated host reports no active session, even though signIn opened one from the cache.
		assertFalse((Boolean) NativeGame.call("isFacebookSessionActive", 1L));
	}

	@Test
	public void testPackagePassesTheGate() throws Exception {
		graph.setScore(ME, 5);
		signIn(ALL_PERMISSIONS);
		assertEquals(23, callback("getHighScores", 1L).code);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sessionCheckIsFalseWithNoSession() throws Exception {
		// Without signIn there is no session, because the base class clears the SDK's active
		// session before each test.
		assertFalse((Boolean) NativeGame.call("isFacebookSessionActive", 1L));
	}
}

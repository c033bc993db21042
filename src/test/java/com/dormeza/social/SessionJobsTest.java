/*
 * Checks loginWithFacebook with a cached token, an unreachable server, a refused dialog and a
 * missing read permission. It also checks that logout clears both the session and the saved token.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import java.util.Arrays;

import org.junit.Test;

import standin.FacebookLogin;
import standin.NativeGame;

public class SessionJobsTest extends GameTestBase {
	@Test
	public void loginWithACachedTokenReportsTheUserId() throws Exception {
		FacebookLogin.signIn(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		NativeGame.Callback login = callback("loginWithFacebook", 7L, true);
		assertEquals(8, login.code);
		// A login from the cache reports an empty first string and the user's ID.
		assertEquals(Arrays.asList("", ME), login.strings);
	}

	@Test
	public void loginWhoseUserCannotBeFetchedReports5() throws Exception {
		FacebookLogin.signIn(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		// The cached token still opens the session, but fetching the user then fails, which
		// reports 5.
		graph.stop();
		assertEquals(5, callback("loginWithFacebook", 7L, true).code);
	}

	@Test
	public void refusedLoginDialogReports7() throws Exception {
		// No token is cached, so login opens the dialog, and refusing it reports 7.
		NativeGame.call("loginWithFacebook", 7L, false);
		FacebookLogin.answer(game, null);
		assertEquals(7, NativeGame.next().code);
	}

	@Test
	public void missingReadPermissionIsAskedForThenLoginCompletes() throws Exception {
		// The cached token holds only user_friends, so login asks for the other read permissions.
		// The looper runs first so that dialog has started before it is answered.
		FacebookLogin.signIn(game, graph.issueToken(ME, "user_friends"), "user_friends");
		NativeGame.call("loginWithFacebook", 7L, false);
		runLooperFor(200);
		FacebookLogin.answer(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		assertEquals(8, NativeGame.next().code);
	}

	@Test
	public void logoutClosesTheSessionAndClearsTheCache() throws Exception {
		signIn(ALL_PERMISSIONS);
		assertTrue((Boolean) NativeGame.call("isFacebookSessionActive", 1L));
		assertEquals(10, callback("logoutFromFacebook", 3L).code);
		assertFalse((Boolean) NativeGame.call("isFacebookSessionActive", 1L));
		// Reloading the SDK's shared-preferences cache shows that logout deleted the saved token
		// as well.
		assertFalse(TokenCachingStrategy.hasTokenInformation(new SharedPreferencesTokenCachingStrategy(game).load()));
	}
}

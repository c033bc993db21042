/*
 * Checks autoPostMessageOnWall, which publishes straight to the feed, and postMessageOnWall, which
 * goes through the feed web dialog.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.FacebookLogin;
import standin.FacebookWebDialog;
import standin.NativeGame;

public class WallPostTest extends GameTestBase {
	/**
	 * Six texts that follow the callback address. The feed checks show the third is the message
	 * and the sixth the link.
	 */
	static final Object[] POST = { "Heading", "Caption", "Hello wall", "Description", "http://x/badge.png", "http://x/game" };

	/**
	 * Builds the seven call arguments, address first. The array is passed as the varargs of call
	 * and callback, so it spreads into separate arguments.
	 */
	static Object[] post(long callbackAddress) {
		Object[] args = new Object[7];
		args[0] = callbackAddress;
		System.arraycopy(POST, 0, args, 1, 6);
		return args;
	}

	@Test
	public void directPostIsPublished() throws Exception {
		signIn(ALL_PERMISSIONS);
		assertEquals(17, callback("autoPostMessageOnWall", post(5L)).code);
		assertEquals("Hello wall", graph.feed.get(0).get("message"));
		assertEquals("http://x/game", graph.feed.get(0).get("link"));
	}

	@Test
	public void directPostAsksForPublishPermission() throws Exception {
		signIn("user_friends");
		NativeGame.call("autoPostMessageOnWall", post(5L));
		// Without publish permission, the direct post opens dialog 1003. Refusing reports 2 and
		// posts nothing, so after the granted retry the feed holds one entry.
		assertEquals(1003, FacebookLogin.answer(game, null));
		assertEquals(2, NativeGame.next().code);

		NativeGame.call("autoPostMessageOnWall", post(5L));
		FacebookLogin.answer(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		assertEquals(17, NativeGame.next().code);
		assertEquals(1, graph.feed.size());
	}

	@Test
	public void feedDialogReportsPublishedOrCancelled() throws Exception {
		signIn(ALL_PERMISSIONS);
		NativeGame.call("postMessageOnWall", post(6L));
		// A redirect carrying a post_id reports 15; a success redirect without one reports 14.
		FacebookWebDialog.answer("fbconnect://success?post_id=100_7");
		assertEquals(15, NativeGame.next().code);

		NativeGame.call("postMessageOnWall", post(6L));
		FacebookWebDialog.answer("fbconnect://success");
		assertEquals(14, NativeGame.next().code);
	}
}

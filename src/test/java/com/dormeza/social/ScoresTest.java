/*
 * Checks postScore, getHighScores and deleteScore against user 101, who has score 90. Each
 * high-score entry gives name, user ID and score, and the list is wrapped in brackets.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import standin.FacebookLogin;
import standin.NativeGame;

public class ScoresTest extends GameTestBase {
	@Before
	public void addRival() throws Exception {
		graph.addUser("101", "Bob Player");
		graph.setScore("101", 90);
	}

	@Test
	public void postedScoreRanksInHighScoresUntilDeleted() throws Exception {
		signIn(ALL_PERMISSIONS);
		assertEquals(19, callback("postScore", 4L, 150.0).code);
		NativeGame.Callback scores = callback("getHighScores", 5L);
		assertEquals(23, scores.code);
		// The posted 150 comes before the rival's 90. The double 150.0 is listed as the whole
		// number 150.
		assertEquals("[(Name;Ann Player;UserID;100;Score;150;),(Name;Bob Player;UserID;101;Score;90;)]", scores.strings.get(1));
		assertEquals(21, callback("deleteScore", 4L).code);
		assertEquals("[(Name;Bob Player;UserID;101;Score;90;)]", callback("getHighScores", 5L).strings.get(1));
	}

	@Test
	public void refusedRequestsReportTheirErrors() throws Exception {
		// The server rejects an unissued token: postScore reports 18 and deleteScore 20.
		signInWith("a token the server never issued", ALL_PERMISSIONS);
		assertEquals(18, callback("postScore", 4L, 150.0).code);
		signInWith("a token the server never issued", ALL_PERMISSIONS);
		assertEquals(20, callback("deleteScore", 4L).code);
	}

	@Test
	public void publishPermissionIsAskedForBeforePostingOrDeleting() throws Exception {
		// With only user_friends, both calls open the publish dialog: 1002 for postScore, 1004 for
		// deleteScore. Refusing gives 2; granting lets the same call finish with 19 or 21.
		signIn("user_friends");
		NativeGame.call("postScore", 4L, 150.0);
		assertEquals(1002, FacebookLogin.answer(game, null));
		assertEquals(2, NativeGame.next().code);
		NativeGame.call("postScore", 4L, 150.0);
		FacebookLogin.answer(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		assertEquals(19, NativeGame.next().code);

		signIn("user_friends");
		NativeGame.call("deleteScore", 4L);
		assertEquals(1004, FacebookLogin.answer(game, null));
		assertEquals(2, NativeGame.next().code);
		NativeGame.call("deleteScore", 4L);
		FacebookLogin.answer(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		assertEquals(21, NativeGame.next().code);
	}
}

/*
 * Checks getFriends against three friends of the signed-in user: two have the game and one does
 * not. It covers the search-type filter, narrowing the list, and both failure paths.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import standin.NativeGame;

public class FriendsTest extends GameTestBase {
	@Before
	public void addFriends() throws Exception {
		graph.addUser("101", "Bob Player");
		graph.addUser("102", "Cy Player");
		graph.addUser("103", "Dee Watcher");
		graph.addFriends(ME, "101", true);
		graph.addFriends(ME, "102", true);
		graph.addFriends(ME, "103", false);
	}

	@Test
	public void searchTypesPickAllGameOrOtherFriends() throws Exception {
		signIn(ALL_PERMISSIONS);
		NativeGame.Callback all = callback("getFriends", 3L, 0, 0, 10);
		assertEquals(37, all.code);
		assertEquals("name;Bob Player;id;101;installed;1;name;Cy Player;id;102;installed;1;name;Dee Watcher;id;103;installed;0;", all.strings.get(1));
		// Search type 1 keeps only friends with the game, and the later arguments narrow that list
		// to its second entry, user 102.
		assertEquals("name;Cy Player;id;102;installed;1;", callback("getFriends", 3L, 1, 1, 1).strings.get(1));
		assertEquals("name;Dee Watcher;id;103;installed;0;", callback("getFriends", 3L, 2, 0, 10).strings.get(1));
	}

	@Test
	public void graphErrorAndLostConnectionAreReported() throws Exception {
		// The server rejects a token it never issued, which gives 51. Stopping the server makes
		// the connection itself fail, which gives code 0 and a message naming the entry point.
		signInWith("a token the server never issued", ALL_PERMISSIONS);
		assertEquals(51, callback("getFriends", 3L, 0, 0, 10).code);

		signIn(ALL_PERMISSIONS);
		graph.stop();
		NativeGame.Callback lost = callback("getFriends", 3L, 0, 0, 10);
		assertEquals(0, lost.code);
		assertEquals("getFriends: Internet connection error", lost.strings.get(0));
	}
}

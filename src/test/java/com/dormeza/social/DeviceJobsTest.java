/*
 * Checks the entry points that hand work to the device instead of the Graph API. sendEmail and
 * tweet must start a send intent that carries the game's text. androidNetworkStatus must follow
 * the connectivity state and, when a host is given, whether that host answers. Results are read
 * from Robolectric's record of started activities or from the returned value.
 */
package com.dormeza.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.NativeGame;

public class DeviceJobsTest extends GameTestBase {
	/**
	 * Pops the next intent the application started. Repeated calls yield intents in start order,
	 * then null once none is left.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void emailGoesToAMailClient() throws Exception {
		// Recipients come as one semicolon-separated string, so "a@x;b@y" must arrive as a
		// two-element EXTRA_EMAIL array. The HTML body must reach EXTRA_TEXT with its tags
		// removed.
		NativeGame.call("sendEmail", 1L, "Join me", "<b>Come and play</b>", "a@x;b@y");
		Intent email = started();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Join me", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "a@x", "b@y" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Come and play", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void tweetGoesToATwitterClient() throws Exception {
		NativeGame.call("tweet", "New high score!", "http://x/score.png");
		Intent tweet = started();
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("text/plain", tweet.getType());
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("New high score!"));
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("http://x/score.png"));
	}

	@Test
	public void networkStatusNeedsANetworkAndAnAnsweringHost() throws Exception {
		int closedPort;
		// Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
		// a port nobody listens on, so connecting to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertTrue((Boolean) NativeGame.call("androidNetworkStatus", 1L, ""));
		assertTrue((Boolean) NativeGame.call("androidNetworkStatus", 1L, "graph.localhost:" + graph.port()));
		assertFalse((Boolean) NativeGame.call("androidNetworkStatus", 1L, "localhost:" + closedPort));
		ConnectivityManager connectivity = (ConnectivityManager) game.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking every network disconnected makes the empty-host check fail too, so the result
		// depends on the connection state and not only on reaching a host.
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse((Boolean) NativeGame.call("androidNetworkStatus", 1L, ""));
	}
}

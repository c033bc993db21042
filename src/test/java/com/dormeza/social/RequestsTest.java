/*
 * Checks app requests both ways: sending through the apprequests web dialog, and receiving a gift
 * from user 101. Incoming requests are checked on demand, after login, on resume and by ID, and
 * deleteRequest removes one. Found requests go to the second address given to
 * setIncomingRequestCallback, or to the caller's address for processRequestID.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.FacebookLogin;
import standin.FacebookWebDialog;
import standin.NativeGame;

public class RequestsTest extends GameTestBase {
	/**
	 * Set by addGift to the ID the server gave the gift; assertReceived compares against it.
	 */
	String requestId;

	@Before
	public void addSender() throws Exception {
		graph.addUser("101", "Bob Player");
	}

	void addGift() throws Exception {
		requestId = graph.addRequest("101", ME, new JSONObject().put("requestType", 0).put("coins", "50"), "Fifty coins", "Send Gifts");
	}

	/**
	 * Compares the six strings after the first one: sender ID, request ID, sender name, request
	 * type, message, and the last text given to addRequest.
	 */
	void assertReceived(NativeGame.Callback received, long address) {
		assertEquals(42, received.code);
		assertEquals(address, received.address);
		assertEquals(Arrays.asList("101", requestId, "Bob Player", "0", "Fifty coins", "Send Gifts"), received.strings.subList(1, 7));
	}

	@Test
	public void requestDialogReportsSentOrCancelledForEachType() throws Exception {
		signIn(ALL_PERMISSIONS);
		// Rows are request types 0 to 2. Columns are the codes for a sent request, a cancelled
		// dialog, and a success redirect without a request ID; for example, type 1 cancelled
		// expects 27.
		int[][] codes = { { 26, 24, 25 }, { 29, 27, 28 }, { 32, 30, 31 } };
		for (int type = 0; type < 3; type++) {
			// "level,3" is a key and value that must appear in the dialog URL's data parameter as
			// string "3", next to requestType.
			NativeGame.call("sendRequestToFriends", 12L, "101", type, "Play with me", "level,3");
			JSONObject data = new JSONObject(Uri.parse(FacebookWebDialog.url()).getQueryParameter("data"));
			assertEquals(type, data.getInt("requestType"));
			assertEquals("3", data.getString("level"));
			FacebookWebDialog.answer("fbconnect://success?request=777&to%5B0%5D=101");
			NativeGame.Callback sent = NativeGame.next();
			assertEquals(codes[type][0], sent.code);
			assertEquals("request;777;toString;", sent.strings.get(0));

			NativeGame.call("sendRequestToFriends", 12L, "101", type, "Play with me", "level,3");
			FacebookWebDialog.answer("fbconnect://cancel");
			assertEquals(codes[type][1], NativeGame.next().code);

			NativeGame.call("sendRequestToFriends", 12L, "101", type, "Play with me", "level,3");
			// A success redirect that names no request gets its own code, distinct from both a
			// send and a cancel.
			FacebookWebDialog.answer("fbconnect://success");
			assertEquals(codes[type][2], NativeGame.next().code);
		}
	}

	@Test
	public void incomingRequestIsHandedOverWithItsSender() throws Exception {
		signIn(ALL_PERMISSIONS);
		NativeGame.call("setIncomingRequestCallback", 20L, 21L);
		// No gift exists yet, so the check reports 46 instead of a received request.
		assertEquals(46, callback("anyIncomingRequest", 0L).code);
		addGift();
		NativeGame.Callback received = callback("anyIncomingRequest", 0L);
		assertReceived(received, 21L);
		assertTrue(received.strings.get(0).contains("fromID;101;from;Bob Player;requestID;" + requestId + ";"));
	}

	@Test
	public void incomingRequestsAreCheckedAfterLoginAndOnResume() throws Exception {
		addGift();
		NativeGame.call("setIncomingRequestCallback", 20L, 21L);
		// The token is cached before loginWithFacebook, so no dialog opens. Two callbacks are
		// awaited, and exactly one of all received must be a request (code 42).
		FacebookLogin.signIn(game, graph.issueToken(ME, ALL_PERMISSIONS), ALL_PERMISSIONS);
		NativeGame.call("loginWithFacebook", 7L, false);
		NativeGame.next();
		NativeGame.next();
		assertEquals(1, NativeGame.received.stream().filter(c -> c.code == 42).count());

		// The gift is never deleted in this test, so the resume check enabled here finds it again.
		NativeGame.call("setCheckIncomingRequestsWhenApplicationBecomeActive", true);
		controller.pause().resume();
		assertReceived(NativeGame.next(), 21L);
	}

	@Test
	public void oneRequestIsFetchedByIdAndDeleted() throws Exception {
		addGift();
		signIn(ALL_PERMISSIONS);
		NativeGame.Callback received = callback("processRequestID", 22L, requestId);
		assertReceived(received, 22L);
		assertEquals("{\"requestType\":0,\"coins\":\"50\"}", received.strings.get(0));
		// An ID the server does not hold reports 43.
		assertEquals(43, callback("processRequestID", 22L, "999").code);

		NativeGame.call("deleteRequest", requestId);
		// deleteRequest sends no callback, so the server is polled up to 50 times, about five
		// seconds in all, until the request is gone.
		for (int i = 0; i < 50 && graph.hasRequest(requestId); i++) {
			runLooperFor(100);
		}
		assertFalse(graph.hasRequest(requestId));
	}
}

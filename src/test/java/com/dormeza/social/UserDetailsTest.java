/*
 * Checks getUserDetails: fields arrive as key;value; pairs in a fixed order. Fields the user lacks
 * come back empty, and the email is filled only when asked for and granted.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import standin.FacebookLogin;
import standin.NativeGame;

public class UserDetailsTest extends GameTestBase {
	/**
	 * This order is the library's, not the server's; middle_name and username stay empty because
	 * the user has none.
	 */
	static final String DETAILS = "first_name;Ann;middle_name;;last_name;Player;link;https://www.facebook.com/ann;birthday;01/02/1990;"
			+ "gender;female;id;100;username;;locale;en_US;name;Ann Player;timezone;1;";

	@Before
	public void describeUser() throws Exception {
		// ME already exists from the base class, so the chain adds fields to that user's record.
		graph.addUser(ME, "Ann Player").put("first_name", "Ann").put("last_name", "Player").put("email", "ann@example.com")
				.put("link", "https://www.facebook.com/ann").put("birthday", "01/02/1990").put("gender", "female")
				.put("locale", "en_US").put("timezone", 1);
	}

	@Test
	public void detailsComeInTheCodesOrder() throws Exception {
		signIn(ALL_PERMISSIONS);
		NativeGame.Callback details = callback("getUserDetails", 2L, false);
		assertEquals(12, details.code);
		// Without asking for email, the key is still present, but its value is empty even though
		// the server holds one.
		assertEquals("email;;" + DETAILS, details.strings.get(1));
	}

	@Test
	public void emailPermissionIsAskedFor() throws Exception {
		signIn(ALL_PERMISSIONS);
		NativeGame.call("getUserDetails", 2L, true);
		// Asking for email opens a dialog with request code 1001. Refusing reports 1; granting a
		// token with email fills in the address.
		assertEquals(1001, FacebookLogin.answer(game, null));
		assertEquals(1, NativeGame.next().code);

		NativeGame.call("getUserDetails", 2L, true);
		FacebookLogin.answer(game, graph.issueToken(ME, "email"), "email");
		NativeGame.Callback details = NativeGame.next();
		assertEquals(12, details.code);
		assertEquals("email;ann@example.com;" + DETAILS, details.strings.get(1));
	}
}

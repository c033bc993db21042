/*
 * Checks postPhoto with an asset, with a file path, with a missing path, without publish
 * permission and with a rejected token. Native graphics mode lets BitmapFactory decode the
 * uploaded bytes. The test can then check the image that arrived, not only that a request was
 * made.
 */
package com.dormeza.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.FacebookLogin;
import standin.NativeGame;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends GameTestBase {
	@Test
	public void assetPhotoIsPostedWithItsMessage() throws Exception {
		signIn(ALL_PERMISSIONS);
		// A bare name like "photo.png" is read from the app's assets. The decoded upload must keep
		// the asset's width and the asserted pixel value.
		assertEquals(52, callback("postPhoto", 9L, "photo.png", "My castle").code);
		assertEquals("My castle", graph.photos.get(0).get("message"));
		byte[] sent = (byte[]) graph.photos.get(0).get("photo");
		Bitmap photo = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(8, photo.getWidth());
		assertEquals(0xFFC82828, photo.getPixel(3, 3));
	}

	@Test
	public void filePhotoIsPostedAndAMissingOneIsNot() throws Exception {
		signIn(ALL_PERMISSIONS);
		// Copies the asset into the cache directory so the same image can be posted by its
		// absolute path.
		File file = new File(game.getCacheDir(), "shot.png");
		try (InputStream asset = game.getAssets().open("photo.png")) {
			Files.write(file.toPath(), asset.readAllBytes());
		}
		assertEquals(52, callback("postPhoto", 9L, file.getPath(), "From a file").code);

		// A missing file reports 50 with "<path> not found." and uploads nothing, so the server
		// still holds only the photo posted from the file.
		String nowhere = new File(game.getCacheDir(), "nowhere.png").getPath();
		NativeGame.Callback missing = callback("postPhoto", 9L, nowhere, "Lost");
		assertEquals(50, missing.code);
		assertEquals(nowhere + " not found.", missing.strings.get(0));
		assertEquals(1, graph.photos.size());
	}

	@Test
	public void refusedPermissionOrPostIsReportedToThePhotoCallback() throws Exception {
		// With only user_friends granted, postPhoto first opens the permission dialog. Refusing it
		// must reach the photo callback with code 2.
		signIn("user_friends");
		NativeGame.call("postPhoto", 9L, "photo.png", "My castle");
		assertEquals(1005, FacebookLogin.answer(game, null));
		NativeGame.Callback refused = NativeGame.next();
		assertEquals("nativePhotoPostCallback", refused.method);
		assertEquals(2, refused.code);

		// A rejected token also reports to nativePhotoPostCallback, with 51, and leaves the server
		// without photos.
		signInWith("a token the server never issued", ALL_PERMISSIONS);
		NativeGame.Callback failed = callback("postPhoto", 9L, "photo.png", "My castle");
		assertEquals("nativePhotoPostCallback", failed.method);
		assertEquals(51, failed.code);
		assertTrue(graph.photos.isEmpty());
	}
}

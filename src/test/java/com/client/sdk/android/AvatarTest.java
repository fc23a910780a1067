/*
 * Checks the avatar flow end to end. A 300×200 red PNG given to setAvatar must show up as the
 * profile's avatar asset, scaled down and stored as image/png, and then in the locally stored
 * user; removeAvatar must clear both. A second test feeds text content under a .png name and
 * expects the error listeners, and an uploadAvatar listener, to hear of it while nothing is
 * uploaded.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;

/** setAvatar(File) resizes the picture to a 96×96 PNG, uploads it (Asset.svc/upload) and sets it (setavatar); removeAvatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppTestSupport {

	@Test
	public void setAvatarUploadsTheResizedPictureAndRemoveAvatarTakesItAway() throws Exception {
		String internalId = registerUser("ann", "Ann");
		File picture = new File(app.getCacheDir(), "ann.png");
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// compress returns false when encoding fails; asserting it makes sure a real PNG is on
			// disk before setAvatar reads it.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}

		client.setAvatar(picture);
		await("the avatar on the server", () -> server.profile("ann").get("AvatarAssetId") != null);
		String assetId = server.profile("ann").get("AvatarAssetId");
		// Exactly one asset for the user shows that the resized image was the only upload.
		assertEquals(Collections.singletonList(assetId), server.assetIds(internalId));
		assertEquals("image/png", server.assetMimeType(assetId));
		byte[] uploaded = server.assetData(assetId);
		Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		// Scaling keeps the aspect ratio: fitting width 300 into 96 is a factor of 0.32, so the
		// height becomes 200 × 0.32 = 64.
		assertEquals(96, avatar.getWidth());
		assertEquals(64, avatar.getHeight());
		// (48, 32) is the centre of the 96×64 image, away from the edges.
		assertEquals(Color.RED, avatar.getPixel(48, 32));
		await("the avatar in the stored user", () -> assetId.equals(client.getAppUserDetails().getUser().getAvatarId()));

		client.removeAvatar();
		await("the avatar removed on the server", () -> server.profile("ann").get("AvatarAssetId") == null);
		await("the avatar removed from the stored user", () -> TextUtils.isEmpty(client.getAppUserDetails().getUser().getAvatarId()));
	}

	/** A file that is no picture is not uploaded; the error listeners and the upload listener hear of it. */
	@Test
	public void aFileThatIsNoPictureReachesTheErrorListeners() throws Exception {
		String internalId = registerUser("ann", "Ann");
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		client.registerForErrors((OnError e) -> errors.add(e.getException()));
		// The .png name with text content shows the rejection comes from the bytes, not the
		// extension.
		File text = new File(app.getCacheDir(), "notes.png");
		Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));

		client.setAvatar(text);
		await("the error", () -> !errors.isEmpty());
		assertNotNull(errors.get(0));
		assertTrue(server.assetIds(internalId).isEmpty());
		assertNull(server.profile("ann").get("AvatarAssetId"));
		// A failed setAvatar leaves the server profile and the stored user unchanged.
		assertTrue(TextUtils.isEmpty(client.getAppUserDetails().getUser().getAvatarId()));

		// uploaded through the asset controller, its listener hears of the error too
		Outcome outcome = new Outcome();
		client.getAssetController().uploadAvatar(text, outcome);
		assertTrue(outcome.first("the upload's error") instanceof DonkyException);
		assertTrue(server.assetIds(internalId).isEmpty());
	}
}

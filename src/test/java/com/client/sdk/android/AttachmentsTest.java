/*
 * Exercises attachments end to end against the test server. The registered user sends an image and
 * a document in two separate messages, and the test reads each stored asset back through the
 * configured download URL to compare bytes and MIME types. The same two assets are then sent back
 * by the other user. The image is loaded through the listener-based loader and into an ImageView,
 * and the document is queued for download. A second test seeds the database directly and runs its
 * upgrade from schema 7 to 11.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.internal.AssetControllerInternal;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.message.ChatMessage;

/**
 * Attachments: a message with an image and one with a file (upload, then send), which the
 * other side fetches through the asset URL; attachments the other side sends arrive with the
 * message and load through the asset URL (image loader for images, the download request for files).
 */
public class AttachmentsTest extends AppTestSupport {

	@Test
	public void sendAndLoadAttachments() throws Exception {
		registerUser("ann", "Ann");
		server.createUser("bob", "Bob", null, null);
		client.addContact("bob");
		// addContact returns before the contact is stored, so the test polls contact() until
		// getContact finds it; only then is the single chat created.
		await("bob as a contact", () -> contact("bob"));
		ConversationThread thread = client.createSingleChat("bob");
		String id = thread.getConversationId();

		// The byte contents are arbitrary; what matters is that the bytes fetched later from the
		// asset URL equal them exactly.
		byte[] picture = "picture bytes".getBytes("UTF-8");
		byte[] document = "%PDF-1.4 document bytes".getBytes("UTF-8");
		File dir = app.getCacheDir();
		// Each message carries one attachment, so the server should end up with two uploaded
		// assets and two messages.
		client.getMessageController().sendMessageWithAttachments(thread, "A picture", Collections.singletonList(write(dir, "photo.png", picture)));
		client.getMessageController().sendMessageWithAttachments(thread, "A document", Collections.singletonList(write(dir, "notes.pdf", document)));
		// Both messages reaching SentToServer means their uploads came first, so the server-side
		// assertions below can run without further waiting.
		await("both messages sent", () -> sentToServer(id) == 2);

		// what Bob gets: the uploaded assets, which he fetches through the asset URL
		List<String> assetIds = server.assetIds("ann");
		// Exactly two assets are expected, one per file; the id selection below relies on that
		// count.
		assertEquals(2, assetIds.size());
		List<String> toBob = server.readMessages("bob").stream().map(n -> n.data).collect(Collectors.toList());
		assertEquals(2, toBob.size());
		// the file keeps its name
		assertTrue(toBob.toString(), toBob.stream().anyMatch(d -> d.contains("\"Name\":\"notes.pdf\"")));
		// The format holds a "{0}" placeholder that is replaced with an asset id; the image loader
		// later reports this same URL back.
		String format = DonkyController.getInstance().getConfigurationController().getAssetDownloadUrlFormat();
		// the two uploads may finish in either order
		String pictureId = "image/png".equals(server.assetMimeType(assetIds.get(0))) ? assetIds.get(0) : assetIds.get(1);
		// The document is whichever of the two ids is not the picture, which holds only because
		// exactly two ids exist.
		String documentId = pictureId.equals(assetIds.get(0)) ? assetIds.get(1) : assetIds.get(0);
		// Fetching over plain HTTP checks that the server serves each stored asset unchanged.
		assertArrayEquals(picture, fetch(format.replace("{0}", pictureId)));
		assertArrayEquals(document, fetch(format.replace("{0}", documentId)));
		assertEquals("image/png", server.assetMimeType(pictureId));
		assertEquals("application/pdf", server.assetMimeType(documentId));

		// Bob sends both back: they arrive with his message and load through the asset URL
		server.sendMessage("bob", "ann", "Back to you", pictureId, documentId);
		// This exchange pulls the returned message down, and its two assets come with it.
		assertTrue(exchange());
		Message received = last(id);
		assertEquals("Back to you", received.getBody());
		assertEquals(2, received.getAssets().size());
		// The listener callbacks run asynchronously, so results collect in this list and the test
		// polls it. On success the list holds the URI and then the bitmap. A failure adds a single
		// "failed ..." string instead, which makes the subList check below fail with a readable
		// value.
		final List<Object> loaded = new ArrayList<>();
		client.getAssetData(pictureId, new AssetController.DonkyImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loaded.add(imageUri);
				loaded.add(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view) {
				loaded.add("failed " + imageUri);
			}
		}, 100, 100);
		await("the picture", () -> !loaded.isEmpty());
		// Index 0 must be the URL built from the format, proving the loader fetched through the
		// asset URL, and index 1 the decoded bitmap.
		assertEquals(Arrays.asList(format.replace("{0}", pictureId)), loaded.subList(0, 1));
		assertNotNull(loaded.get(1));
		ImageView view = new ImageView(app);
		// Any drawable set on the view satisfies the wait below; the test only checks that one
		// arrives.
		client.getAttachment(pictureId, view, android.R.drawable.ic_delete);
		await("the picture in the view", () -> view.getDrawable() != null);

		// the file goes to the system's download queue, for the asset URL
		Asset file = received.getAssets().stream().filter(a -> "application/pdf".equals(a.getMimeType())).findFirst().get();
		// This three-argument overload takes the asset id, the internal asset id and the message
		// id. For a file it hands off to the download queue rather than decoding anything.
		client.getAssetData(documentId, file.getInternalAssetId(), received.getMessageId());
		// The status is looked up by asset id and message id, and it must read DOWNLOADING
		// straight after the request.
		assertEquals(AssetControllerInternal.Status.DOWNLOADING,
				client.getAssetController().getAssetWithId(documentId, received.getMessageId()).getStatus());
	}

	@Test
	public void anUpgradeFromVersion7DropsTheImageAssetsAndTheMessagesLeftEmpty() throws Exception {
		DatabaseController database = DonkyController.getInstance().getDatabaseController();
		com.client.sdk.android.internal.database.Asset picture = new com.client.sdk.android.internal.database.Asset("picture", "p", "image/png");
		// Only the picture is linked to a message, and that message holds nothing else; the
		// document stays unlinked.
		picture.setMessageId("picture only");
		database.getAssetDao().create(picture);
		database.getAssetDao().create(new com.client.sdk.android.internal.database.Asset("document", "d", "application/pdf"));
		database.getChatMessageDao().create(new ChatMessage("picture only"));
		// The expected result of the 7 to 11 upgrade: the image asset is removed, the document
		// asset is kept, and the message left with no asset is deleted.
		database.onUpgrade(database.getWritableDatabase(), database.getConnectionSource(), 7, 11);
		assertEquals(Arrays.asList("document"),
				database.getAssetDao().queryForAll().stream().map(a -> a.getAssetId()).collect(Collectors.toList()));
		assertTrue(database.getChatMessageDao().queryForAll().isEmpty());
	}

	/**
	 * Wraps getContact's checked exception in an AssertionError so the check can be used inside an
	 * await lambda.
	 */
	private boolean contact(String externalId) {
		try {
			return client.getContact(externalId) != null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes the bytes under the given name in dir, replacing any file already there, and returns
	 * it for use as an attachment.
	 */
	private static File write(File dir, String name, byte[] data) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// readAllBytes reads the whole response body, and try-with-resources closes the stream
			// even if the read throws.
			return in.readAllBytes();
		}
	}


	private long sentToServer(String conversationId) {
		// Counts the conversation's messages whose state is SentToServer; messages still pending
		// or failed are not counted.
		return chatMessages(conversationId).stream().filter(m -> m.getState() == Message.State.SentToServer).count();
	}

	private Message last(String conversationId) {
		List<Message> list = chatMessages(conversationId);
		// Takes the final entry of chatMessages; an empty conversation throws
		// IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}
}

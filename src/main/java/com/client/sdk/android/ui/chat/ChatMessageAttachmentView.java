/*
 * Displays one chat attachment image full screen, from either a File extra sent by the reply view
 * or an asset id extra sent by a chat bubble. onCreate picks the source, and only the bubble path
 * sets isAttachmentFromBubble, which alone decides whether onCreateOptionsMenu adds the save and
 * share items. Those items start disabled and are enabled only when the asset controller reports
 * through onLoadingComplete that the remote image arrived, which invalidates the menu so it is
 * rebuilt. Saving re-reads the cached asset file, scales it to the screen and writes it as a JPEG
 * on external storage.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.utils.ImageUtils;
import com.client.sdk.android.ui.utils.TouchImageView;
import com.client.sdk.android.ui.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An activity for viewing the chat attachment images.
 * 
 */
public class ChatMessageAttachmentView extends ActionBarActivity implements
		FragmentManager.OnBackStackChangedListener, AssetController.DonkyImageLoadingListener {

	/**
	 * A key for loading attachment image view i.e. from ReplyView.
	 */
	public static final String ATTACHMENT_VIEW_KEY = "attachmentViewKey";

	/**
	 * A key for loading attachment view i.e. from ChatBubble.
	 */
	public static final String ATTACHMENT_VIEW_ASSET_ID_KEY = "attachmentViewAssetIdKey";

	private TouchImageView imageView;
	/**
	 * Set only when the reply view passed a File; when null, onCreate falls back to assetId.
	 */
	private File uploadingFile;
	private String assetId;
	private AssetController assetController;
	private boolean isAttachmentFromBubble;
	private ShareActionProvider shareActionProvider;
	/**
	 * Starts true in onCreate and is cleared only by onLoadingComplete; read each time the menu is
	 * rebuilt to enable or disable save and share.
	 */
	private boolean disableMenuFlag;
	/**
	 * Result of the latest saveToSD call, read right after it to choose the toast text.
	 */
	private boolean lastSaveSucceeded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk_chat_message_attachment_view);
		setTitle(R.string.dk_chat_attachment_title);
		imageView = (TouchImageView) findViewById(R.id.dk_chat_message_attachment_imageview);
		disableMenuFlag = true;
		Bundle extras = getIntent().getExtras();
		// When both extras are present the File extra wins, because it is checked first.
		uploadingFile = (File) extras.get(ATTACHMENT_VIEW_KEY);
		assetId = (String) extras.get(ATTACHMENT_VIEW_ASSET_ID_KEY);

		DonkyClient dc = DonkyClient.getInstance();
		assetController = dc.getAssetController();
		if (uploadingFile != null) {
			loadAttachmentFromReplyView();
		} else {
			loadAttachmentFromChatBubble();
		}

		imageView.setMaxZoom(4f);
	}

	/**
	 * Sets the attachment image from ReplyView.
	 */
	public void loadAttachmentFromReplyView() {
		Point size = UIUtils.getScreenDimensions(getWindowManager());
		Bitmap image = ImageUtils.loadImageAtRequiredSize(uploadingFile,
				size.x, size.y);
		imageView.setImageBitmap(image);
		isAttachmentFromBubble = false;
	}

	/**
	 * Sets the attachment image from the chat bubble view.
	 */
	public void loadAttachmentFromChatBubble() {
		// Ids starting with a slash are decoded from disk at screen size; no listener is passed
		// here, so onLoadingComplete does not run for this branch and save and share stay
		// disabled.
		if (assetId.startsWith("/")) {
			// The asset id is a local file path
			File f = new File(assetId);
			Point point = UIUtils.getScreenDimensions(getWindowManager());
			Bitmap bm = ImageUtils.loadImageAtRequiredSize(f, point.x, point.y);
			imageView.setImageBitmap(bm);
		} else {
			assetController.loadAsset(assetId, imageView,
					R.drawable.dk_image_not_found, null, this);
		}
		isAttachmentFromBubble = true;
	}

	/**
	 * Inflates menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isAttachmentFromBubble) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.dk_view_attachment, menu);
			MenuItem shareItem = menu.findItem(R.id.dk_action_share);
			shareActionProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(shareItem);
			// The share intent is rebuilt on every menu creation, so a cache file present after
			// loading is picked up when onLoadingComplete invalidates the menu.
			shareActionProvider.setShareIntent(getDefaultIntent());
			if (disableMenuFlag) {
				menu.findItem(R.id.dk_action_save).setEnabled(false);
				menu.findItem(R.id.dk_action_share).setEnabled(false);
			} else {
				menu.findItem(R.id.dk_action_save).setEnabled(true);
				menu.findItem(R.id.dk_action_share).setEnabled(true);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Builds the share intent for the cached asset file, or null if the file
	 * isn't available.
	 */
	private Intent getDefaultIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The shared stream is the controller's cache file for assetId, not the displayed bitmap.
		File file = assetController.getAssetCacheFile(assetId);
		if (file != null && file.exists()) {
			Uri uri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else {
			intent = null;
		}

		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.dk_action_save) {
			File cachedFile = assetController.getAssetCacheFile(assetId);
			// Saving needs the cached file rather than the image view, so a missing cache file
			// ends here with the cache-failure toast.
			if (cachedFile == null || !cachedFile.exists()) {
				Toast.makeText(
						this,
						getString(R.string.dk_chat_message_attachment_image_cache_failed_saved),
						Toast.LENGTH_SHORT).show();
			} else {
				Point size = UIUtils.getScreenDimensions(getWindowManager());
				Bitmap bitmap = ImageUtils.loadImageAtRequiredSize(cachedFile,
						size.x, size.y);
				if (isExternalStorageWritable()) {
					// saveToSD reports through lastSaveSucceeded instead of a return value, so it
					// must run before the toast reads that field.
					saveToSD(bitmap);
					Toast.makeText(
							this,
							getString(lastSaveSucceeded
									? R.string.dk_chat_message_attachment_image_saved
									: R.string.dk_chat_message_attachment_image_sd_failed_save),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							this,
							getString(R.string.dk_chat_message_attachment_image_sd_failed_save),
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Checks to see if sd card is available for writing to for the apk
	 */
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts; read-only mounts and every other state return false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}

		return false;
	}

	/**
	 * Saves the bitmap to the sd card as a JPEG.
	 */
	public void saveToSD(Bitmap outputImage) {
		// The directory resource is appended by plain string concatenation, so it must supply its
		// own leading separator.
		File imagePath = new File(Environment.getExternalStorageDirectory()
				+ getString(R.string.dk_chat_message_attachment_image_save_dir));
		File myImage;
		imagePath.mkdirs();
		myImage = new File(imagePath, "DK_"
				+ Long.toString(System.currentTimeMillis()) + ".jpg");
		// Reset before each attempt so a failed save never shows an earlier success.
		lastSaveSucceeded = false;
		try {
			FileOutputStream out = new FileOutputStream(myImage);
			// JPEG at quality 80; the boolean from compress, not just the absence of an exception,
			// decides success.
			boolean written = outputImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			lastSaveSucceeded = written;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackStackChanged() {
		setTitle(R.string.dk_settings_title);
	}

	/**
	 * Callback when bitmap loading is complete.
	 * 
	 * @param imageUri
	 * @param view
	 * @param loadedImage
	 */
	@SuppressLint("NewApi")
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Shows the view hidden by onLoadingStarted, clears the flag and makes onCreateOptionsMenu
		// run again with save and share enabled.
		view.setVisibility(View.VISIBLE);
		disableMenuFlag = false;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		view.setVisibility(View.INVISIBLE);
	}
}

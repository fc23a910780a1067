/*
 * Shows an image attached to a chat message, first as a resized preview of a local file and then,
 * when autoUpload is on, as the asset stored after uploading that file through AssetController.
 * uploadImage and setAttachmentId set uploadingFile and call loadFromFile; the upload result comes
 * back through the nested listener, which calls setAssetId on success or showError on failure.
 * showError hands the failure to the ImageAttachmentListener, or hides the view when no listener
 * is set. Clicking opens a remove/view options dialog unless another click listener has been set.
 */
package com.client.sdk.android.ui.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.utils.ThrowableListener;
import com.client.sdk.android.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * ImageAttachmentView represents a message attachement for a chat message
 * It can display an image from a file location and/or an assetId
 *
 * Listeners:
 * uploadError : Required
 * uploaded : Optional.  Will have no effect if autoUpload is turned off
 */
public class ImageAttachmentView extends RelativeLayout implements View.OnClickListener, ThrowableListener {

	// Listener interface
	public static interface ImageAttachmentListener {
		/**
		 * Receives uploadingFile, which is null when the attachment was set only by asset id.
		 */
		public void loadView(File uploadingFile);
		public void remove(ImageAttachmentView imageView);
		public void uploadError(ImageAttachmentView imageView, Exception e);
        public void uploaded(ImageAttachmentView imageAttachmentView);
	}

	/**
	 * Used both as the log text and as the message of the exception passed to uploadError; the
	 * underlying cause is only logged.
	 */
	public static final String defaultErrorText = "Error uploading image attachment";
	/**
	 * Holds the view weakly, so a pending upload does not keep a discarded view alive; if the view
	 * is gone, callbacks only log and drop the controller.
	 */
	private static class ImageAttachmentViewAssetUploadListener implements AssetController.AssetUploadListener {

		private WeakReference<ImageAttachmentView> ref;
		private AssetController mAssetController;
		public ImageAttachmentViewAssetUploadListener(ImageAttachmentView iav, AssetController assetController) {
			ref = new WeakReference<ImageAttachmentView>(iav);
			mAssetController = assetController;
		}
		@Override
		public void success(String assetId) {
			ImageAttachmentView iav = ref.get();
			if (iav != null) {
				iav.setAssetId(mAssetController, assetId);
                if (iav.imageAttachmentListener != null) {
                    iav.imageAttachmentListener.uploaded(iav);
                }
			}
			// Each outcome clears the controller reference once the callback has run.
			mAssetController = null;
		}
		@Override
		public void serviceError(List<ValidationFailure> validationFailures) {
			// log the validation stuff
			Logger log = LoggerFactory.getLogger(ImageAttachmentViewAssetUploadListener.class);
			log.error(defaultErrorText);
			// A null list would throw here, before the view is told of the error.
			for (ValidationFailure validationFailure : validationFailures) {
				log.error(validationFailure.toString());
			}

			ImageAttachmentView iav = ref.get();
			if (iav != null) {
				iav.showError(new Exception(defaultErrorText));
			}
			mAssetController = null;
		}
		@Override
		public void error(DonkyException exception) {
			LoggerFactory.getLogger(ImageAttachmentViewAssetUploadListener.class).error(defaultErrorText, exception);
			ImageAttachmentView iav = ref.get();
			if (iav != null) {
				iav.showError(new Exception(defaultErrorText));
			}
			mAssetController = null;
		}
	}

	/**
	 * Stays null until an upload succeeds or setAttachmentId gets a non-file id; hasUploaded and
	 * getAttachmentId depend on it.
	 */
	private String assetId;

	private final Logger log = LoggerFactory.getLogger(ImageAttachmentView.class);

	private ImageAttachmentListener imageAttachmentListener;
	/**
	 * Gets clicks in place of the options dialog; it is stored by the overridden
	 * setOnClickListener.
	 */
	private View.OnClickListener outerOnClickListener;
	private ImageView imageView;
	private View progressView;
	private File uploadingFile;
	private boolean autoUpload;
    private ThrowableListener throwableListener;

	@TargetApi(11)
	public ImageAttachmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageAttachmentView(Context context) {
		super(context);
		init();
	}

	/**
	 * If autoUpload is set to false, this will always return true
	 */
	public boolean hasUploaded() {
		// With autoUpload false this is true even with no asset id; with it true, it stays false
		// until success sets assetId.
		return !autoUpload || assetId != null;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setImageAttachmentListener(ImageAttachmentListener uploadErrorListener) {
		this.imageAttachmentListener = uploadErrorListener;
	}

	public void uploadImage(AssetController assetController, File file) {
		// The spinner stays up during an upload until setAssetId or showError hides it; without an
		// upload it is hidden right after the preview loads.
		progressView.setVisibility(View.VISIBLE);
		uploadingFile = file;
		loadFromFile();

		if (autoUpload) {
			try {
				if (log.isDebugEnabled()) {
					log.debug("Doing upload of attached image...");
				}

				// Only exceptions thrown while starting the upload are caught here; later failures
				// arrive through the listener.
				assetController.uploadMessageAsset(file, new ImageAttachmentViewAssetUploadListener(this, assetController));
			}
			catch (Exception e) {
				// Fail gracefully and report the error
				log.error(defaultErrorText, e);
				showError(new Exception(defaultErrorText));
			}
		}
		else {
			progressView.setVisibility(View.GONE);
		}
	}

	public String getAttachmentId() {
		return assetId != null ? assetId : uploadingFile != null ? Uri.fromFile(uploadingFile).toString() : null;
	}

	public File getUploadingFile() {
		return uploadingFile;
	}

	/**
	 * A null id does nothing; a missing file throws FileNotFoundException to the caller, while a
	 * malformed URI is only logged.
	 */
	public void setAttachmentId(AssetController assetController, String imageAssetId) throws FileNotFoundException {
		if (imageAssetId != null) {
			if (imageAssetId.startsWith("file://")) {
				try {
					this.uploadingFile = new File(new URI(imageAssetId));
					if (this.uploadingFile.exists()) {
						if (autoUpload) {
							this.uploadImage(assetController, this.uploadingFile);
						}
						else {
							loadFromFile();
							progressView.setVisibility(View.GONE);
						}
					}
					else {
						throw new FileNotFoundException();
					}
				}
				catch (URISyntaxException e) {
					log.error("Error setting sttachment file Id.", e);
				}
			}
			else {
				setAssetId(assetController, imageAssetId);
			}
		}
	}

	/**
	 * Clicking shows the attachment options, unless an outer click listener has been set.
	 */
	@Override
	public void onClick(View v) {
		if (outerOnClickListener != null) {
			outerOnClickListener.onClick(v);
		}
		else {
			showOptions();
		}
	}

	/**
	 * Sets a new click listener on the view, if set to anything other than this,
	 * we will call outerOnClickListener in the onClick.
	 */
	@Override
	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		// Only this view is registered with the framework; any other listener, or null, replaces
		// outerOnClickListener, so passing null brings the options dialog back.
		if (onClickListener == this) {
			super.setOnClickListener(onClickListener);
		}
		else {
			outerOnClickListener = onClickListener;
		}
	}

	private void showOptions() {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());

		b.setItems(R.array.dk_chat_message_attached_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Resources r = getResources();

				String[] options = r.getStringArray(R.array.dk_chat_message_attached_options);
				// which indexes the same array that filled the dialog, so the label matches the
				// tapped item.
				String selected = options[which];

				// Only the remove label triggers remove; every other item calls loadView.
				if (r.getString(R.string.dk_chat_message_attached_remove).equals(selected)) {
					if (imageAttachmentListener != null) {
						imageAttachmentListener.remove(ImageAttachmentView.this);
					}
				}
				else {
					if (imageAttachmentListener != null) {
						imageAttachmentListener.loadView(uploadingFile);
					}
				}
			}
		});

		b.show();
	}

	private void setAssetId(AssetController assetController, String assetId) {
		this.assetId = assetId;
		// The id is stored even without a controller, but then nothing is loaded and the spinner
		// is left as it was.
		if (assetController != null && progressView != null) {
			progressView.setVisibility(View.GONE);
			assetController.loadAsset(assetId, imageView);
		}
	}

	private void showError(Exception e) {
		progressView.setVisibility(View.GONE);
		imageView.setImageBitmap(null);
		if (imageAttachmentListener != null) {
			imageAttachmentListener.uploadError(this, e);
		}
		else {
			// With no listener, the failed attachment hides itself.
			this.setVisibility(View.GONE);
		}
	}

	private void loadFromFile() {
		// getDimension returns pixels as a float; the cast truncates it.
		int width = (int)getResources().getDimension(R.dimen.dk_chat_message_upload_width);
		int height = (int)getResources().getDimension(R.dimen.dk_chat_message_upload_height);

		if (log.isDebugEnabled()) {
			log.debug("Loading image from local file at size: " + width + " x " + height);
		}

		try {
			// This view is passed as the ThrowableListener, so throwables reported back reach
			// handleThrowable below.
			Bitmap image = ImageUtils.loadImageAtRequiredSize(uploadingFile, width, height, this);
	        imageView.setImageBitmap(image);
		}
		catch (Exception e) {
			log.error(e.getMessage());
			showError(e);
	        imageView.setImageBitmap(null);
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Attaching to this view makes the layout its children, so the findViewById calls below
		// can find them.
		inflater.inflate(R.layout.dk_image_attachment, this, true);

		progressView = findViewById(android.R.id.progress);
		imageView = (ImageView)findViewById(R.id.dk_image);
		progressView.setVisibility(View.VISIBLE);

		// Off by default: uploadImage only shows the preview and hasUploaded returns true.
		autoUpload = false;

		// Goes through the override with this, so it registers with the framework instead of
		// filling outerOnClickListener.
		setOnClickListener(this);
	}

	/**
	 * Allow a listener to receive error throwables
	 */
	public void setThrowableListener(ThrowableListener throwableListener) {
		this.throwableListener = throwableListener;
	}

	@Override
	public void handleThrowable(Object sender, Throwable throwable) {
		if (throwableListener != null) {
			// Throwables are dropped when no listener has been set.
			throwableListener.handleThrowable(sender, throwable);
		}
	}
}

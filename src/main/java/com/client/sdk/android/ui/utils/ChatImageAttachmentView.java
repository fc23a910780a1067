/*
 * Shows an image attachment in a chat bubble, with a progress view standing in while the picture
 * loads. init() inflates the layout and finds the image and progress views. setAsset then either
 * decodes the local upload file directly or hands loading to the AssetController. In that second
 * case, the listener callbacks switch visibility between the progress view and the image. After
 * each path completes, the image is visible and the progress view is gone.
 */
package com.client.sdk.android.ui.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.ui.R;

import java.io.File;

/**
 * View that represents image attachment in a chat message.
 *
 * <p>
 *     Spinner is displayed while the image loads asynchronously and hidden again when load is complete.
 * </p>
 */
public class ChatImageAttachmentView extends ChatAttachmentView {

    private BubbleImageView imageView;
    private View progressView;

    public ChatImageAttachmentView(Context context) {
        super(context);
    }

    public ChatImageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageAttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAsset(AssetController assetController, Asset asset) {
        // A null asset is ignored and both views keep their current visibility.
        if (asset != null) {
            // An uploading asset is decoded from its local file on this call, so the progress view
            // is hidden straight away and no listener is involved.
            if (asset.isUploading()) {
                File file = new File(asset.getUploadingFile());
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // The requested size comes from the image view's layout params, which the inflated
                // layout provides.
                Bitmap bitmap = ImageUtils.loadImageAtRequiredSize(file, params.width, params.height);
                imageView.setImageBitmap(bitmap);
                progressView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
            } else {
                // Otherwise the image is loaded by its external id into imageView, with
                // dk_image_not_found passed along. The callbacks below switch visibility as
                // loading starts, completes or fails.
                assetController.loadAsset(asset.getExternalAssetId(), imageView, null, R.drawable.dk_image_not_found, new AssetController.DonkyImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, final View view) {
                        imageView.setVisibility(GONE);
                        progressView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                        // Look up the progress view again before hiding it
                        progressView = findViewById(android.R.id.progress);
                        progressView.setVisibility(GONE);
                        imageView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, final View view) {
                        // CENTER_INSIDE keeps whatever drawable is left in the view inside its
                        // bounds without enlarging it.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        progressView.setVisibility(GONE);
                        imageView.setVisibility(VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public BubbleImageView getImageView() {
        return imageView;
    }

    @Override
    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_chat_message_attachment, this, true);
        progressView = findViewById(android.R.id.progress);
        imageView = (BubbleImageView) findViewById(R.id.dk_image_attachment);
        // Runs last because setHardwareAccelerated calls setLayerType on imageView, which is only
        // assigned on the line above.
        setHardwareAccelerated(false);
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setHardwareAccelerated(boolean enabled) {
        // The layer type is only set per view on API 16 and 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (enabled) {
                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }
}

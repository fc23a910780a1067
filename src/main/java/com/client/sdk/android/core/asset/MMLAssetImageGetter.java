/*
 * Supplies Html.fromHtml with a drawable for each image tag of MML text, treating the tag's source
 * as an asset id. getDrawable asks the asset controller for the asset's URL, starts an
 * asynchronous load through the shared ImageLoader, and at once returns an empty AssetDrawable
 * placeholder. When the bitmap arrives, the listener sizes it to fit the container, hands it to
 * the placeholder and makes the container draw again.
 */
package com.client.sdk.android.core.asset;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.client.sdk.android.internal.AssetControllerInternal;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the image tags of MML text into images for Html.fromHtml: each tag's src is an asset id.
 * The text is shown at once with empty space for each image; the image is downloaded in the
 * background and the container redrawn when it arrives.
 */
public class MMLAssetImageGetter implements Html.ImageGetter {

	private final Logger log = LoggerFactory.getLogger(MMLAssetImageGetter.class);

	private AssetControllerInternal assetControllerInternal;
	private View container;
	private DisplayImageOptions options;

	/**
	 * @param assetControllerInternal gives the download URL of each asset
	 * @param container the view showing the text, redrawn as each image arrives
	 */
	public MMLAssetImageGetter(AssetControllerInternal assetControllerInternal, View container) {
		this.assetControllerInternal = assetControllerInternal;
		this.container = container;
		// Loaded bitmaps are cached in memory and on disk, so later renderings of the same asset
		// can be served from the caches.
		this.options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	}

	@Override
	public Drawable getDrawable(String assetId) {
		// A Drawable starts with empty bounds, so the placeholder takes no room until the listener
		// below gives it the image's size.
		final AssetDrawable drawable = new AssetDrawable();
		String assetUri = assetControllerInternal.getAssetUrl(assetId);
		if (log.isDebugEnabled()) log.debug("Loading MML image asset: " + assetId);
		ImageLoader.getInstance().loadImage(assetUri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				BitmapDrawable image = new BitmapDrawable(container.getResources(), loadedImage);
				int width = image.getIntrinsicWidth();
				int height = image.getIntrinsicHeight();
				// An image wider than the container is scaled down to its width.
				int maxWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
				// Before the container is laid out its width is 0, so maxWidth is not positive and
				// the image keeps its own size.
				if (maxWidth > 0 && width > maxWidth) {
					// Height is multiplied before the division to keep integer precision. For
					// example, a 1200x800 image in a container 640 wide with 20 padding on each
					// side gives maxWidth 600 and height 800*600/1200 = 400.
					height = height * maxWidth / width;
					width = maxWidth;
				}
				image.setBounds(0, 0, width, height);
				drawable.setImage(image);
				if (container instanceof TextView) {
					// The text is laid out again so the lines make room for the image.
					TextView textView = (TextView) container;
					textView.setText(textView.getText());
				} else {
					container.invalidate();
				}
			}
		});
		return drawable;
	}

	/**
	 * Stands in the text for an image until it is loaded, then draws it.
	 */
	private static class AssetDrawable extends Drawable {

		private Drawable image;

		private void setImage(Drawable image) {
			this.image = image;
			// The placeholder copies the image's bounds, and those are what the text layout reads
			// for the space to leave.
			setBounds(image.getBounds());
		}

		@Override
		public void draw(Canvas canvas) {
			if (image != null) {
				image.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			if (image != null) {
				image.setAlpha(alpha);
			}
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			if (image != null) {
				image.setColorFilter(colorFilter);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}

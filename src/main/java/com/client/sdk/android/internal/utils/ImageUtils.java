/*
 * Scales bitmaps in memory and shrinks image files in place. resizeBitmap(Bitmap, ...) keeps the
 * proportions and either crops to fill the area or fits inside it. The file methods first read
 * only the image's bounds, then decode through shrink at a power-of-two sample size so the
 * full-size pixels are never loaded. They finish the scaling with the fit-inside mode and write
 * the result back over the same file.
 */
package com.client.sdk.android.internal.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Resizing of images for notifications and before upload.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * @return the number of pixels dp density-independent pixels take on this screen
     */
    public static int getPixelsFromDP(Resources resources, int dp) {
        // applyDimension multiplies by the screen density: at density 2.0, 24 dp is 48.0, which
        // rounds to 48 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * Fits a bitmap to width x height, keeping its proportions. When loss of details is allowed the
     * bitmap fills the whole area and what sticks out is cut off evenly on both sides; otherwise the
     * whole bitmap is kept and may come out narrower or shorter than the area.
     *
     * @return the resized bitmap, or the one passed in when it already has the size (null for null)
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, boolean allowLossOfDetails) {
        // A target of zero or less would give a zero or negative scale, so the bitmap is returned
        // untouched.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scaleX = (float) width / srcWidth;
        float scaleY = (float) height / srcHeight;
        if (srcWidth == width && srcHeight == height) {
            return bitmap;
        }
        if (allowLossOfDetails) {
            float scale = Math.max(scaleX, scaleY);
            // The part of the source that, scaled, covers the area exactly.
            int cropWidth = Math.max(1, Math.min(srcWidth, Math.round(width / scale)));
            int cropHeight = Math.max(1, Math.min(srcHeight, Math.round(height / scale)));
            Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
                    cropWidth, cropHeight);
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        } else {
            // The same 400x200 into 100x100: scale 0.25 gives 100x50, leaving half the area's
            // height empty.
            float scale = Math.min(scaleX, scaleY);
            int newWidth = Math.max(1, Math.round(srcWidth * scale));
            int newHeight = Math.max(1, Math.round(srcHeight * scale));
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
    }

    /**
     * Shrinks the image in the file, in place, to fit maxX x maxY, keeping its proportions; it is
     * written back as PNG when it was a PNG, else as JPEG at the given quality. A file that is
     * missing or not an image, or an image that already fits, is left as it is.
     */
    public static void resizeBitmap(File file, int maxX, int maxY, int jpegQuality) throws IOException {
        BitmapFactory.Options bounds = readBounds(file);
        // readBounds leaves the size at zero or below when the file is missing or cannot be
        // decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        if (bounds.outWidth <= maxX && bounds.outHeight <= maxY) {
            return;
        }
        // Any type other than PNG, such as WebP or GIF, is written back as JPEG.
        Bitmap.CompressFormat format = "image/png".equals(bounds.outMimeType) ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
        write(shrink(file, bounds, maxX, maxY), file, format, jpegQuality);
    }

    /**
     * Rewrites the image in the file, in place, as a PNG that fits maxX x maxY, keeping its
     * proportions.
     *
     * @throws IOException when the file is missing, cannot be read as an image or written
     */
    public static void resizeBitmapToPNG(File file, int maxX, int maxY) throws IOException {
        BitmapFactory.Options bounds = readBounds(file);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + file);
        }
        write(shrink(file, bounds, maxX, maxY), file, Bitmap.CompressFormat.PNG, 100);
    }

    private static BitmapFactory.Options readBounds(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth, outHeight and outMimeType
        // and loads no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        return bounds;
    }

    private static Bitmap shrink(File file, BitmapFactory.Options bounds, int maxX, int maxY) throws IOException {
        // Decode at the largest power-of-two reduction that still leaves at least the target size.
        int sampleSize = 1;
        // Example: 4000x3000 into 1000x1000. Halving once leaves 2000x1500; halving again would
        // make the height 750, so sampleSize stays 2. The 2000x1500 decode is then scaled to
        // 1000x750 below.
        while (bounds.outWidth / (sampleSize * 2) >= maxX && bounds.outHeight / (sampleSize * 2) >= maxY) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + file);
        }
        // Reached when sampling alone already fits, for example when resizeBitmapToPNG is given an
        // image that is already small enough.
        if (bitmap.getWidth() <= maxX && bitmap.getHeight() <= maxY) {
            return bitmap;
        }
        return resizeBitmap(bitmap, maxX, maxY, false);
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality is ignored for it. The stream is closed in finally
            // even when compress fails or throws.
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Cannot write image: " + file);
            }
        } finally {
            out.close();
        }
    }
}

/*
 * Static helpers for the pictures the UI picks, takes, crops and shows. Decoding reads the
 * picture's size first and picks a power-of-two sample size, so large photos are not loaded at
 * full resolution. Content from a picker is copied into a file on a background thread, and the
 * result comes back as a Handler message. The crop decodes at about the avatar size, cuts out the
 * centred square and writes it as a JPEG. The other methods only build the intents that start the
 * picker, the camera or the attachment viewer.
 */
package com.client.sdk.android.ui.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.client.sdk.android.internal.utils.ThrowableListener;
import com.client.sdk.android.ui.chat.ChatMessageAttachmentView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loading, copying and cropping pictures, and the intents that pick, take and show them.
 */
public class ImageUtils {

    private static final Logger log = LoggerFactory.getLogger(ImageUtils.class);

    /**
     * Handler message what: the copy succeeded. Any other value is a failure with the Exception
     * in obj.
     */
    private static final int COPY_OK = 0;
    private static final int COPY_FAILED = 1;

    /**
     * The side in pixels of the square avatar that {@link #getImageCropIntent(File, File)} makes.
     */
    private static final int CROP_SIZE = 512;
    /**
     * The JPEG quality, from 0 to 100, passed to Bitmap.compress for the cropped picture.
     */
    private static final int CROP_JPEG_QUALITY = 90;

    /**
     * The FileProvider's authority is this suffix after the package name (see the manifest).
     */
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * The same decode, with no one told when memory runs out.
     */
    public static Bitmap loadImageAtRequiredSize(File file, int reqWidth, int reqHeight) {
        return loadImageAtRequiredSize(file, reqWidth, reqHeight, null);
    }

    /**
     * Decodes the picture in the file, sampled down by a power of two while it stays at least the
     * required size. A size of 0 or less (a layout's MATCH_PARENT or WRAP_CONTENT, or a view not
     * laid out yet) sets no limit in that direction.
     *
     * @return the picture, or null if the file is missing or is not a picture, or if memory runs
     * out; that error goes to the throwable listener when there is one
     */
    public static Bitmap loadImageAtRequiredSize(File file, int reqWidth, int reqHeight, ThrowableListener throwableListener) {
        Bitmap result = null;
        if (file != null && file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the width and height, not the pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                // If the bounds cannot be read, getSampleSize gets no usable sizes and returns 1,
                // and the full decode returns null.
                options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                log.error("Out of memory loading image " + file.getAbsolutePath(), e);
                if (throwableListener != null) {
                    throwableListener.handleThrowable(file, e);
                }
            }
        }
        return result;
    }

    /**
     * Copies the picture the picker returned into the file, off the calling thread.
     */
    public static void saveBitmapContent(ContentResolver contentResolver, Intent data, File outputFile, Handler onComplete) {
        saveBitmapContent(contentResolver, data != null ? data.getData() : null, outputFile, onComplete);
    }

    /**
     * Copies the content at the uri into the file on a background thread, then sends onComplete
     * a message: what 0 when done, otherwise what 1 with the Exception in obj.
     */
    public static void saveBitmapContent(final ContentResolver contentResolver, final Uri uri, final File outputFile,
                                         final Handler onComplete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing uri is turned into an IOException so that it reaches the handler
                    // like any other failure.
                    if (uri == null) {
                        throw new IOException("No picture was chosen.");
                    }
                    copy(contentResolver, uri, outputFile);
                    // The message is handled on the Handler's own thread, so onComplete can touch
                    // views when it was made on the main thread.
                    onComplete.sendMessage(onComplete.obtainMessage(COPY_OK));
                } catch (Exception e) {
                    // Every exception is caught here, so the handler always gets exactly one
                    // message.
                    onComplete.sendMessage(onComplete.obtainMessage(COPY_FAILED, e));
                }
            }
        }, "ImageUtils.saveBitmapContent").start();
    }

    /**
     * An intent to choose an existing picture; the chosen one comes back as the result's data uri.
     */
    public static Intent getImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE asks only for content that can be opened as a stream, as copy needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * An intent for the camera to take a photo into the file. The file is handed over as a
     * content uri of the app's FileProvider, with permission to write it, so it may lie in the
     * app's private folders.
     */
    public static Intent getImageCaptureIntent(Context context, File outputFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (outputFile != null) {
            // The authority must match the FileProvider declared for this package, and
            // FileProvider rejects files outside its configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, outputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Crops the picture in the input file to its centred square, at most {@link #CROP_SIZE} pixels
     * a side, into the output file as a JPEG. The crop is done here rather than by a crop app,
     * which many devices lack, so there is no activity to start and the result is always null.
     */
    public static Intent getImageCropIntent(File inputFile, File outputFile) {
        // Decoding at CROP_SIZE keeps both sides at least 512 when the original allows. Example: a
        // 4000 x 3000 photo decodes at sample 4 to 1000 x 750, the square is 750 x 750 starting at
        // x 125, and it is scaled down to 512 x 512.
        Bitmap picture = loadImageAtRequiredSize(inputFile, CROP_SIZE, CROP_SIZE);
        if (picture == null) {
            log.error("Cannot crop " + inputFile + ": it is not a picture.");
        } else {
            int side = Math.min(picture.getWidth(), picture.getHeight());
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
            // A picture smaller than CROP_SIZE keeps its own size; a 300 x 200 one gives a 200 x
            // 200 JPEG.
            if (side > CROP_SIZE) {
                square = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(outputFile);
                square.compress(Bitmap.CompressFormat.JPEG, CROP_JPEG_QUALITY, out);
            } catch (IOException e) {
                log.error("Error writing cropped picture " + outputFile, e);
            } finally {
                close(out);
            }
        }
        return null;
    }

    /**
     * An intent to show the picture in the file full screen, zoomable.
     */
    public static Intent getImageAttachmentViewIntent(Context context, File file) {
        // File is Serializable, so it travels in the intent as a serializable extra.
        Intent intent = new Intent(context, ChatMessageAttachmentView.class);
        intent.putExtra(ChatMessageAttachmentView.ATTACHMENT_VIEW_KEY, file);
        return intent;
    }

    /**
     * The largest power of two that keeps the sampled picture at least the required size, e.g. a
     * 4000 x 3000 photo for a 800 x 800 view gives 2 (2000 x 1500).
     */
    private static int getSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // With neither size positive there is no limit, and the picture is decoded at full size.
        if (reqWidth > 0 || reqHeight > 0) {
            // Doubling stops as soon as the next step would take a limited side below its
            // requirement. Example with only a width of 800: 4000 wide gives 2000 at 2 and 1000 at
            // 4, but 500 at 8, so 4 is returned.
            while ((reqWidth <= 0 || width / (sampleSize * 2) >= reqWidth)
                    && (reqHeight <= 0 || height / (sampleSize * 2) >= reqHeight)) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private static void copy(ContentResolver contentResolver, Uri uri, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = contentResolver.openInputStream(uri);
            // A null stream from the resolver counts as a failure instead of causing a
            // NullPointerException later.
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            out = new FileOutputStream(outputFile);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // close catches its own errors, so a failure closing the input still lets the output
            // be closed.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                log.warn("Error closing stream", e);
            }
        }
    }
}

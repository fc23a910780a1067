/*
 * Shows a file attachment in a chat bubble as an icon for the file's MIME type plus the file name,
 * and swaps the icon as the asset's download status changes. init() inflates the layout, finds the
 * icon and name views and shows a first icon. setAsset records the asset's MIME type and name.
 * updateStatus then picks a drawable from the MIME family and the status. Later status changes
 * arrive through attachmentStatusChanged, the AssetController listener callback, which passes them
 * on to updateStatus. DOWNLOADING gets a frame animation that starts after a post to the view, and
 * every other status gets a static icon.
 */
package com.client.sdk.android.ui.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.internal.AssetControllerInternal;
import com.client.sdk.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View that represents asset attachment in a chat message.
 *
 * <p>
 *     The view display will always have status information based on the attached asset.
 * </p>
 */
public class ChatFileAttachmentView extends ChatAttachmentView implements AssetController.AttachmentStatusListener {
    private final Logger log = LoggerFactory.getLogger(ChatFileAttachmentView.class);
    private TextView fileName;
    /**
     * Holds the status icon and is set only in init(). stopAnimating uses it without a null check,
     * so any updateStatus call depends on init() having run first.
     */
    private BubbleFileView imageView;
    /**
     * Decides which icon family updateStatus uses, and is null until a constructor or setAsset
     * assigns it. A null value fails every equalsIgnoreCase comparison.
     */
    private String mimeTypeMessageAsset;

    public ChatFileAttachmentView(Context context) {
        super(context);
    }

    /**
     * The superclass constructor has already run init(), so updateStatus is called again once the
     * MIME type is assigned to pick the matching icon family.
     */
    public ChatFileAttachmentView(Context context, AttributeSet attrs, int defStyle, String mimeTypeMessageAsset) {
        super(context, attrs, defStyle);
        this.mimeTypeMessageAsset = mimeTypeMessageAsset;
        updateStatus(null);
    }

    public ChatFileAttachmentView(Context context, String mimeTypeMessageAsset) {
        super(context);
        // Same as the constructor above: the MIME type is assigned late, then the icon is
        // refreshed so it matches that type.
        this.mimeTypeMessageAsset = mimeTypeMessageAsset;
        updateStatus(null);
    }

    @Override
    public void setAsset(AssetController assetController, Asset asset) {
        // A null asset is ignored, and the current icon, name and MIME type stay as they are.
        if (asset != null) {
            // Must be stored before updateStatus runs, because that call picks the icon family
            // from this field.
            this.mimeTypeMessageAsset = asset.getMimeType();
            // The guard avoids building the concatenated message when debug logging is off.
            if (log.isDebugEnabled()) {
                log.debug("setAsset: " + asset.getName() + "with MIME type: " + mimeTypeMessageAsset + " and size " + asset.getSize());
            }
            updateStatus(asset.getStatus());
            // Guarded because findViewById returns null when the inflated layout has no view with
            // that id.
            if (fileName != null) {
                fileName.setText(asset.getName());
            }
        }
    }

    /**
     * Maps the MIME family and the status to a drawable. DOWNLOADING starts the family's progress
     * animation. NOT_DOWNLOADED, COMPLETED and FAILED show the download, tick and error icons, and
     * any other status falls back to the download icon. For example, MIME type APPLICATION/PDF
     * with a null status becomes NOT_DOWNLOADED and shows dk_pdf_mime_type_download, since the
     * literal comparisons ignore case.
     */
    public void updateStatus(AssetControllerInternal.Status status) {
        // A null status is read as NOT_DOWNLOADED. Without this, the switch on a null enum would
        // throw a NullPointerException.
        if (status == null) {
            status = AssetControllerInternal.Status.NOT_DOWNLOADED;
        }

        if ("application/pdf".equalsIgnoreCase(mimeTypeMessageAsset)) {

            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_pdf_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_pdf_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_pdf_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_pdf_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_pdf_mime_type_download);
                    break;
            }

        } else if ("application/msword".equalsIgnoreCase(mimeTypeMessageAsset)) {

            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_word_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_word_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_word_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_word_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_word_mime_type_download);
                    break;
            }

        } else if ("application/vnd.ms-excel".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.ms-excel.addin.macroEnabled.12".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.ms-excel.sheet.binary.macroEnabled.12".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.ms-excel.sheet.macroEnabled.12".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.ms-excel.template.macroEnabled.12".equalsIgnoreCase(mimeTypeMessageAsset)) {

            // The Excel family covers the legacy type and four macro-enabled variants, all
            // compared case-insensitively.
            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_excel_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_excel_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_excel_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_excel_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_excel_mime_type_download);
                    break;
            }

        } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.openxmlformats-officedocument.spreadsheetml.template".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.openxmlformats-officedocument.word".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equalsIgnoreCase(mimeTypeMessageAsset)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.template".equalsIgnoreCase(mimeTypeMessageAsset)) {

            // The Open XML spreadsheet and word-processing types listed above all use the Word
            // icon set and the Word progress animation.
            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_word_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_word_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_word_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_word_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_word_mime_type_download);
                    break;
            }

        } else if (new ArrayList<String>(Arrays.asList(AssetController.VIDEO_MIME_TYPES)).contains(mimeTypeMessageAsset)) {

            // The video and audio checks copy the array into a new list on every call and use
            // contains. That is an exact, case-sensitive match, unlike the literal comparisons
            // above.
            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_video_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_video_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_video_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_video_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_video_mime_type_download);
                    break;
            }

        } else if (new ArrayList<String>(Arrays.asList(AssetController.AUDIO_MIME_TYPES)).contains(mimeTypeMessageAsset)) {

            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_audio_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_audio_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_audio_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_audio_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_audio_mime_type_download);
                    break;
            }

        } else {

            // Any MIME type not matched above gets the generic attach icon set.
            switch (status) {

                case NOT_DOWNLOADED:
                    stopAnimating(R.drawable.dk_attach_mime_type_download);
                    break;

                case DOWNLOADING:
                    startAnimating(R.drawable.dk_progress_animation_attach_mime_type);
                    break;

                case COMPLETED:
                    stopAnimating(R.drawable.dk_attach_mime_type_tick);
                    break;

                case FAILED:
                    stopAnimating(R.drawable.dk_attach_mime_type_error);
                    break;

                default:
                    stopAnimating(R.drawable.dk_attach_mime_type_download);
                    break;
            }
        }
    }

    /**
     * Sets the animation drawable, then starts it from a Runnable posted to the icon view, so
     * start() runs on the UI thread after the drawable is attached. The resource must be an
     * AnimationDrawable, or the cast in the Runnable throws ClassCastException. A null icon view
     * makes this a no-op.
     */
    private void startAnimating(final int animationId) {
        if (imageView != null) {
            Drawable res = getResources().getDrawable(animationId);
            imageView.setImageDrawable(res);
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the drawable back from the view when the Runnable runs, rather than
                    // using the local res.
                    AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                }
            });
        }
    }

    /**
     * Used for every static icon. Setting the new drawable replaces any progress animation
     * currently shown in the view.
     */
    private void stopAnimating(final int resourceId) {
        Drawable res = getResources().getDrawable(resourceId);
        imageView.setImageDrawable(res);
    }

    @Override
    public BubbleView getImageView() {
        return imageView;
    }

    @Override
    protected void init() {
        // Inflates with attachToRoot true, so the layout's views become children of this view and
        // the lookups below find them.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_chat_message_attachment_for_application_file, this, true);
        imageView = (BubbleFileView) findViewById(R.id.dk_image_attachment_for_application_file);
        fileName = (TextView) findViewById(R.id.dk_chat_message_attachment_file_name);
        // Shows the NOT_DOWNLOADED icon for whatever the MIME field holds at this point, before
        // any asset is set.
        updateStatus(null);
        // Must come after the imageView lookup, because setHardwareAccelerated calls setLayerType
        // on it. On API 16 and 17 this gives the icon a software layer.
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

    // Asset Controller listeners

    @Override
    public void attachmentStatusChanged(AssetControllerInternal.Status status) {
        // Listener callback that passes the new status on unchanged, so a null status here also
        // shows as NOT_DOWNLOADED.
        updateStatus(status);
    }
}

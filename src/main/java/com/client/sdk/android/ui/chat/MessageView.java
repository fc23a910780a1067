/*
 * Chat message row: binds one message's time, body and attachments, and caps the body's width so
 * the body and time fit across the screen. setMessage sets the time and width first, then the body
 * text, then rebuilds the attachment children on every bind, because rows are recycled. The MIME
 * type picks an image or a file view for each asset. File views are handed to the asset controller
 * as weakly held status listeners, keyed by internal asset id. Clicks on an attachment go to the
 * listener set on the row, which gets the clicked view with its tags.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.utils.ChatAttachmentView;
import com.client.sdk.android.ui.utils.ChatFileAttachmentView;
import com.client.sdk.android.ui.utils.ChatImageAttachmentView;
import com.client.sdk.android.ui.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class MessageView extends MessageHeaderView {

    public interface AttachmentListener {
        /**
         * Gets the clicked attachment view, which carries the asset and message ids as tags.
         */
        void attachmentClicked(View v);
    }

    protected TextView chatMessageView;
    protected TextView timeStampView;

    private AttachmentListener attachmentListener;
    private ViewGroup attachmentWrapper;

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAttachmentListener(AttachmentListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    public void setMessage(Message message, String expiredBodyToReplaceWith, Contact from, String conversationRecentTitle,
            AssetController assetController, DateFormat receivedTimeFormatter) {
        setTimestamp(message, receivedTimeFormatter);
        String body = message.getBody();
        // A replacement body for an expired message takes priority over the real body; both are
        // parsed as HTML, and when both are empty the text view collapses.
        if (!TextUtils.isEmpty(expiredBodyToReplaceWith)) {
            chatMessageView.setText(Html.fromHtml(expiredBodyToReplaceWith));
            chatMessageView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(body)) {
            chatMessageView.setText(Html.fromHtml(body));
            chatMessageView.setVisibility(View.VISIBLE);
        } else {
            chatMessageView.setVisibility(View.GONE);
        }
        List<Asset> assets = message.getAssets();
        setAttachedAssets(assetController, assets, message.getMessageId());
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        chatMessageView = (TextView) findViewById(R.id.dk_chat_message_text);
        timeStampView = (TextView) findViewById(R.id.dk_chat_message_time);
        attachmentWrapper = (ViewGroup) findViewById(R.id.dk_chat_message_attachment_wrapper);
    }

    /**
     * Returns null for a null asset. While an image is uploading it is tagged with the uploading
     * file, otherwise with its external id; each view also carries the asset and message ids so a
     * click handler can read them from the view.
     */
    protected ChatAttachmentView createAttachmentView(AssetController assetController, Asset asset, String messageId) {
        ChatAttachmentView view = null;
        if (asset != null) {

            if (AssetController.isMIMEDescribingAnImage(asset.getMimeType())) {
                // Picture
                view = new ChatImageAttachmentView(getContext());
                if (asset.isUploading()) {
                    view.setTag(R.id.TAG_EXTERNAL_ASSET_IMAGE_FIELD, asset.getUploadingFile());
                } else {
                    view.setTag(R.id.TAG_EXTERNAL_ASSET_IMAGE_FIELD, asset.getExternalAssetId());
                }
            } else {
                view = new ChatFileAttachmentView(getContext());
            }
            // Tag the view with its asset and message ids
            view.setTag(R.id.TAG_EXTERNAL_ASSET_ID, asset.getExternalAssetId());
            view.setTag(R.id.TAG_MESSAGE_ID, messageId);
            setAssetAndListener(view, assetController, asset);
        }
        return view;
    }

    private void setAssetAndListener(ChatAttachmentView view, AssetController assetController, Asset asset) {
        if (view != null) {
            String mimeType = asset.getMimeType();
            // The cast must match the class chosen in createAttachmentView, which uses the same
            // MIME test; a subclass that returns another type would cause a ClassCastException
            // here.
            if (AssetController.isMIMEDescribingAnImage(mimeType)) {
                ((ChatImageAttachmentView) view).setAsset(assetController, asset);
            } else {
                ((ChatFileAttachmentView) view).setAsset(assetController, asset);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one set after binding still
                    // gets the clicks; a null listener ignores them.
                    if (attachmentListener != null) {
                        attachmentListener.attachmentClicked(v);
                    }
                }
            });
        }
    }

    protected float getExtraMessageWidth() {
        // Base width kept free beside the body: 30dp converted to pixels, which subclasses can
        // enlarge.
        return UIUtils.getPixelsFromDP(getResources(), 30);
    }

    private void setTimestamp(Message message, DateFormat receivedTimeFormatter) {

        Long timestamp = message.getSentTimeStamp();
        // A null or negative timestamp shows an empty time, which then takes no width.
        if (timestamp != null && timestamp >= 0) {
            Date sent = new Date(timestamp);
            String time = receivedTimeFormatter.format(sent);
            timeStampView.setText(time);
        } else {
            timeStampView.setText("");
        }
        // Measures the rendered width of the time text in the time view's own paint.
        float textSize = timeStampView.getPaint().measureText(timeStampView.getText().toString());

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screen = UIUtils.getScreenDimensions(wm);
        // For example, a 1080px screen with a 90px reserve (30dp at 3x density) and a 120px time
        // gives a body max width of 870px.
        float maxWidth = screen.x - getExtraMessageWidth() - textSize;
        chatMessageView.setMaxWidth((int) maxWidth);
    }

    private void setAttachedAssets(AssetController assetController, List<Asset> assets, String messageId) {
        // A new map for each bind, holding only this message's file attachment listeners.
        HashMap<String, WeakReference<AssetController.AttachmentStatusListener>> attachmentStatusListenersMap = new HashMap<String, WeakReference<AssetController.AttachmentStatusListener>>();
        // Recycled rows still hold the previous message's attachment views, so they are cleared
        // before any are added.
        attachmentWrapper.removeAllViews();

        if (assets == null || assets.size() == 0) {
            attachmentWrapper.setVisibility(View.GONE);
        } else {
            for (Asset asset : assets) {
                if (AssetController.isMIMEDescribingAnImage(asset.getMimeType())) {
                    ChatImageAttachmentView v = (ChatImageAttachmentView) createAttachmentView(assetController, asset, messageId);
                    attachmentWrapper.addView(v);
                } else {
                    ChatFileAttachmentView v = (ChatFileAttachmentView) createAttachmentView(assetController, asset, messageId);
                    // Weak references let the asset controller report status without keeping
                    // detached views alive; the cast needs ChatFileAttachmentView to implement the
                    // status listener interface.
                    WeakReference<AssetController.AttachmentStatusListener> weakRefToAttachmentView = new WeakReference<AssetController.AttachmentStatusListener>((AssetController.AttachmentStatusListener) v);
                    attachmentStatusListenersMap.put(asset.getInternalAssetId(), weakRefToAttachmentView);
                    attachmentWrapper.addView(v);
                }
            }
            // The map goes to the asset controller even when it is empty, as it is when a message
            // has only images.
            if (attachmentWrapper.getChildCount() > 0) {
                attachmentWrapper.setVisibility(View.VISIBLE);
                assetController.addAttachmentStatusListeners(attachmentStatusListenersMap);
            }
        }
    }

}

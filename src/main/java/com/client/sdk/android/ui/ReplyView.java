/*
 * Provides a compound reply box with a text field, send and attach buttons, a container of
 * ImageAttachmentView children and a character counter. Every change to the text, the attachment
 * children or the permission flags recomputes whether send is enabled, combining allowReply,
 * allowReplyOnEmptyMessage, allowReplyWithOnlyAttachments and the upload state of visible
 * children. To attach, the user taps attach and picks from a dialog, and the ReplyListener takes
 * or chooses a photo. The owner then calls newAttachment to add a placeholder child and
 * attachImage to start its upload. Children report back through the listener callbacks, and a
 * child hidden with GONE is ignored whenever attachments are counted or collected. Sending hands
 * the trimmed text plus either asset records or files to the ReplyListener.
 */
package com.client.sdk.android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.internal.utils.IdHelper;
import com.client.sdk.android.internal.utils.ThrowableListener;
import com.client.sdk.android.ui.utils.ImageAttachmentView;
import com.client.sdk.android.ui.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom view for replying to a message.
 *
 */
public class ReplyView extends LinearLayout implements ImageAttachmentView.ImageAttachmentListener, ThrowableListener {
    private final Logger log = LoggerFactory.getLogger(ReplyView.class);

    private EditText replyView;
    private ViewGroup attachments;
    private View sendView;
    private ImageView attach;
    private TextView wordCount;
    /**
     * Null means no limit; the boxed type lets null stand apart from any number.
     */
    private Integer characterLimit;
    /**
     * The placeholder child added by newAttachment and still waiting for an image. While it is
     * set, both newAttachment and the attach dialog do nothing. attachImage clears it.
     */
    private ImageAttachmentView newAttachmentView;
    private ReplyListener replyListener;
    /**
     * Compared against the visible child count to enable the attach button. Zero turns attachments
     * off through setMaxAttachments.
     */
    private int maxAttachments;
    /**
     * Defaults to false, so attachments stay hidden until setMaxAttachments or setAllowAttachments
     * turns them on.
     */
    private boolean allowAttachments;

    // this allows the user to decide to allow reply if the message text both the message and attachments are empty
    // for example chat messages do this but rich messages don't.
    // if both of the following are false then reply can only be done if there is a message typed.
    private boolean allowReplyOnEmptyMessage;
    // this allows the user to reply with attachment(s) and no text.
    private boolean allowReplyWithOnlyAttachments;
    // if this is false we will never allow reply.
    private boolean allowReply;

    // if this is true when a reply is done the attachments will already have been uploaded. Set the assetId to the itemview.
    // otherwise the attachments get uploaded when replyAndUpload is called.
    private boolean autoUpload = false;
    /**
     * Receives upload errors and errors forwarded from child views.
     */
    private ThrowableListener throwableListener;

    public ReplyView(Context context) {
        super(context);
        init(context);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setAllowReply(boolean allowReply) {
        // Each flag setter recomputes the send button state at once.
        this.allowReply = allowReply;
        setSendEnabledState();
    }

    public void setAllowReplyOnEmptyMessage(boolean allowReplyOnEmptyMessage) {
        this.allowReplyOnEmptyMessage = allowReplyOnEmptyMessage;
        setSendEnabledState();
    }

    public void setAllowReplyWithOnlyAttachments(boolean allowReplyWithOnlyAttachments) {
        this.allowReplyWithOnlyAttachments = allowReplyWithOnlyAttachments;
        setSendEnabledState();
    }

    /**
     * work out if the message text has been filled out correctly.
     * requires message text; if there are attachments they must all be uploaded.
     *
     * @return - true if a reply has can be sent from the view.
     */
    public boolean hasReply() {
        // Whitespace-only text trims to empty and gives false. For example, "hi" with one visible
        // attachment not yet uploaded also gives false.
        boolean result = false;
        String message = this.getMessage();
        if (!TextUtils.isEmpty(message)) {
            if (hasAttachments()) {
                // with text typed it should also check the attachments are uploaded.
                result = areAllAttachmentsUploaded();
            } else {
                result = true;
            }
        }

        return result;
    }

    public void setMaxAttachments(int maxAttachments) {
        this.maxAttachments = maxAttachments;
        // For example, 3 turns attachments on and 0 turns them off.
        setAllowAttachments(maxAttachments > 0);
    }

    public void setAllowAttachments(boolean allowAttachments) {
        // When the value does not change, the UI refresh is skipped.
        if (allowAttachments != this.allowAttachments) {
            this.allowAttachments = allowAttachments;
            setAttachEnabledState();
            setSendEnabledState();
        }
    }

    public boolean isAllowAttachments() {
        return allowAttachments;
    }

    public boolean hasAttachments() {
        boolean result = false;
        if (allowAttachments) {
            // Only visible children count. Children hidden after a failed upload or a missing file
            // stay in the container.
            int c = attachments.getChildCount();

            for (int i = 0; i < c; i++) {
                if (attachments.getChildAt(i).getVisibility() == VISIBLE) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public int getNumberOfAttachments() {
        // This count is what setAttachEnabledState compares against maxAttachments.
        int result = 0;
        if (allowAttachments) {
            int c = attachments.getChildCount();

            for (int i = 0; i < c; i++) {
                if (attachments.getChildAt(i).getVisibility() == VISIBLE) {
                    result++;
                }
            }
        }

        return result;
    }

    public boolean areAllAttachmentsUploaded() {
        int c = attachments.getChildCount();
        // Returns true when attachments are disallowed or none are visible. The cast holds because
        // every child is built by getNewImageAttachmentView.
        boolean result = true;
        if (allowAttachments) {
            for (int i = 0; i < c; i++) {
                ImageAttachmentView v = (ImageAttachmentView)attachments.getChildAt(i);
                if (v.getVisibility() == VISIBLE && !v.hasUploaded()) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void clear() {
        // Setting the text also fires the text watcher, which refreshes the counter.
        replyView.setText("");
        attachments.removeAllViews();
        setSendEnabledState();
        setAttachEnabledState();
    }

    /**
     * allow for another attachment.
     */
    public int newAttachment() {
        // Returns -1 while a placeholder is pending. Otherwise it returns the child count after
        // adding, for example 2 when one child already existed. The new child is visible but not
        // uploaded, so send stays disabled until its upload finishes.
        int result = -1;

        if (newAttachmentView == null) {
            newAttachmentView = getNewImageAttachmentView();

            attachments.addView(newAttachmentView);
            setSendEnabledState();
            setAttachEnabledState();

            result = attachments.getChildCount();
        }


        return result;
    }

    public void attachImage(AssetController assetController, File file) {
        // Does nothing unless newAttachment was called first. Clearing the field lets the next
        // newAttachment add a fresh child, and the upload result arrives later through uploaded or
        // uploadError.
        if (newAttachmentView != null) {
            if (log.isDebugEnabled()) {
                log.debug("Uploading attached image...");
            }

            // upload to server
            newAttachmentView.uploadImage(assetController, file);
            newAttachmentView = null;
            setSendEnabledState();
        }
    }

    public String[] getAttachedImages() {
        // Holds one entry per child in order, hidden ones included, so its shape matches what
        // setAttachedImages accepts. The result is null when there are no children.
        String[] result = null;
        if ((attachments != null) && (attachments.getChildCount() > 0)) {
            result = new String[attachments.getChildCount()];
            for (int i = 0; i < attachments.getChildCount(); i++) {
                result[i] = ((ImageAttachmentView) attachments.getChildAt(i)).getAttachmentId();
            }
        }

        return result;
    }

    /**
     * attached must be non-null. A null entry, or a file that cannot be found, still adds a child
     * but hides it, so positions are kept.
     */
    public void setAttachedImages(AssetController assetController, String[] attached) {
        attachments.removeAllViews();
        for (String attachmentId: attached) {
            ImageAttachmentView v = getNewImageAttachmentView();
            if (attachmentId == null) {
                v.setVisibility(View.GONE);
            } else {
                try {
                    v.setAttachmentId(assetController, attachmentId);
                } catch (FileNotFoundException e) {
                    v.setVisibility(View.GONE);
                    // FIXME Tell the caller that there was a problem?
                    e.printStackTrace();
                }
            }

            attachments.addView(v);
        }

        setSendEnabledState();
    }


    public void setCharacterLimit(int limit) {
        characterLimit = limit;
        showCharacterLimit();
        wordCount.setVisibility(View.VISIBLE);
        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter only limits later edits, so text that is already too long is cut below. For
        // example, with a limit of 10, "hello world!" becomes "hello worl", and setText then
        // refreshes the counter and the send state.
        filterArray[0] = new InputFilter.LengthFilter(characterLimit);
        replyView.setFilters(filterArray);

        String m = this.getMessage();
        int c = m.length();
        if (c > characterLimit) {
            m = m.substring(0, characterLimit);
            replyView.setText(m);
        }
    }

    public void removeCharacterLimit() {
        characterLimit = null;
        wordCount.setVisibility(View.GONE);
        // setFilters replaces the whole array, so the empty array also drops any other filter.
        replyView.setFilters(new InputFilter[0]);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Forwards focus listening and focus requests to the text box rather than the container.
        this.replyView.setOnFocusChangeListener(l);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return replyView.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void uploadError(ImageAttachmentView view, Exception ex) {
        // A failed child is hidden, not removed, so it stops counting toward the limit but stays
        // in the container.
        view.setVisibility(View.GONE);
        setSendEnabledState();
        setAttachEnabledState();

        if (throwableListener != null) {
            throwableListener.handleThrowable(this, ex);
        }
    }

    @Override
    public void remove(ImageAttachmentView view) {
        // The parent check skips views that are not in this container. The states are refreshed
        // either way.
        if (view.getParent() == attachments) {
            attachments.removeView(view);
        }

        setSendEnabledState();
        setAttachEnabledState();
    }

    @Override
    public void loadView(File uploadedFile) {
        // Forwards to the listener, if one is set.
        if (replyListener != null) {
            replyListener.loadAttachmentView(uploadedFile);
        }
    }

    @Override
    public void uploaded(ImageAttachmentView view) {
        setSendEnabledState();
    }

    public String getMessage() {
        // Trimmed, so the counter shows the trimmed length and whitespace alone counts as empty.
        return replyView.getText().toString().trim();
    }

    private void init(Context context) {
        // allowReply and allowAttachments both start false, so send stays disabled until
        // setAllowReply(true) is called.
        allowReplyWithOnlyAttachments = true;

        setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children straight into this LinearLayout.
        inflater.inflate(R.layout.dk_message_reply, this, true);

        attachments = (ViewGroup)findViewById(R.id.dk_chat_message_attachments);

        wordCount = (TextView)findViewById(R.id.dk_chat_message_word_count);
        attach = (ImageView)findViewById(R.id.dk_chat_message_attach);
        attach.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                attach();
            }

        });
        replyView = (EditText)findViewById(R.id.dk_chat_message_reply);
        sendView = (View)findViewById(R.id.dk_chat_message_send);
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySend();
            }
        });

        replyView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for user edits and for setText calls from clear and setCharacterLimit.
                setSendEnabledState();
                showCharacterLimit();
            }
        });

        characterLimit = null;
        // Runs after the views are looked up, since the send state reads sendView and attachments.
        setSendEnabledState();
    }

    private void setSendEnabledState() {
        sendView.setEnabled(getSendEnabledState());
    }

    /**
     * If allowReply is false, the result is false. If allowReplyOnEmptyMessage is true, the result
     * is true. Otherwise it starts from hasReply, but when replies with only attachments are
     * allowed and any attachment is visible, the result becomes whether all visible attachments
     * are uploaded, whatever the text is. For example, no text with one uploaded attachment gives
     * true.
     */
    private boolean getSendEnabledState() {
        if (allowReply) {
            if (allowReplyOnEmptyMessage) {
                // ok regardless of message text or attachments.
                return true;
            }

            boolean hasReply = hasReply();
            if (allowReplyWithOnlyAttachments) {
                boolean hasAttachments = hasAttachments();
                if (hasAttachments) {
                    // if it is allowed to reply with attachments but no text
                    // it should check that all of the attachments are uploaded
                    hasReply = areAllAttachmentsUploaded();
                }
            }

            return hasReply;
        }

        return false;
    }

    private void setAttachEnabledState() {
        // The button is enabled only below the maximum. For example, with a maximum of 2 and 2
        // visible children it is disabled.
        boolean allowAttach = allowAttachments;

        if (allowAttachments) {
            int numAttachments = getNumberOfAttachments();

            if (numAttachments >= maxAttachments) {
                allowAttach = false;
            }
        }

        // The container becomes INVISIBLE and keeps its space, while the attach button becomes
        // GONE.
        int vis = allowAttachments ? View.VISIBLE : View.INVISIBLE;
        attachments.setVisibility(vis);

        attach.setEnabled(allowAttach);

        if (!allowAttachments) {
            attach.setVisibility(View.GONE);
        } else {
            attach.setVisibility(View.VISIBLE);
        }
    }

    private void showCharacterLimit() {
        if (characterLimit != null) {
            String m = getMessage();
            int c = m.length();
            // Passes the trimmed length and the limit to the format string.
            wordCount.setText(getResources().getString(R.string.dk_character_count, c, characterLimit));
        }
    }

    private void attach() {
        // Taps are ignored while a placeholder is pending.
        if (newAttachmentView == null) {
            UIUtils.hideKeyboard(getContext(), replyView);

            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setItems(R.array.dk_chat_message_attach_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Resources resources = getResources();
                    String[] options = resources.getStringArray(R.array.dk_chat_message_attach_options);
                    String selected = options[which];
                    // Matches the chosen label against the take-photo string; any other option
                    // means choosing from the gallery.
                    if (resources.getString(R.string.dk_chat_message_attach_take_photo).equals(selected)) {
                        attachTakePhoto();
                    } else {
                        attachChoose();
                    }
                }
            });
            b.show();
        }
    }

    private void attachTakePhoto() {
        if (replyListener != null) {
            replyListener.attachTakePhoto();
        }
    }

    private void attachChoose() {
        if (replyListener != null) {
            replyListener.attachChoose();
        }
    }

    private void notifySend() {
        // Rechecks the send rules at click time, so nothing is sent when they fail.
        if ((replyListener != null) && (getSendEnabledState())) {
            String message = this.getMessage();

            // With autoUpload, visible children already hold asset ids. Otherwise the raw files go
            // to the listener to upload.
            if (autoUpload) {
                replyListener.reply(message, getAttachmentAssetIds());
            } else {
                replyListener.replyAndUpload(message, getAttachmentFiles());
            }
        }
    }

    private List<File> getAttachmentFiles() {
        // Collects files from visible children only and skips any child with no file.
        int c = attachments.getChildCount();
        List<File> ids = new ArrayList<File>(c);
        for (int i = 0; i < c; i++) {
            ImageAttachmentView v = (ImageAttachmentView)attachments.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                File file = v.getUploadingFile();
                if (file != null) {
                    ids.add(file);
                }
            }
        }

        return ids;
    }

    private List<Asset> getAttachmentAssetIds() {
        int c = attachments.getChildCount();
        List<Asset> ids = new ArrayList<Asset>(c);
        for (int i = 0; i < c; i++) {
            ImageAttachmentView v = (ImageAttachmentView)attachments.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                String assetId = v.getAssetId();
                if (!TextUtils.isEmpty(assetId)) {
                    // Each non-empty asset id gets a new Asset with a freshly generated id and the
                    // image/jpeg type.
                    ids.add(new Asset(IdHelper.generateId(), assetId, "image/jpeg"));
                }
            }
        }

        return ids;
    }

    private ImageAttachmentView getNewImageAttachmentView() {
        ImageAttachmentView result = new ImageAttachmentView(getContext());
        // Registers this view for both callback kinds, so child events route through here.
        result.setImageAttachmentListener(ReplyView.this);
        result.setThrowableListener(this);

        return result;
    }

    public void setThrowableListener(ThrowableListener throwableListener) {
        this.throwableListener = throwableListener;
    }

    @Override
    public void handleThrowable(Object sender, Throwable throwable) {
        // Relays with the original sender kept. The error is dropped if no listener is set.
        if (throwableListener != null) {
            throwableListener.handleThrowable(sender, throwable);
        }
    }

    /**
     * callbacks from the reply view. A way of passing the reply from the user typing it into reply view up to the owner.
     */
    public interface ReplyListener {

        /**
         * if auto upload is true all the attachments will have been uploaded and the asset ids will be populated.
         * otherwise the assets will not have been uploaded.
         * @param message text to send
         * @param attachmentIds attachments
         */
        void reply(String message, List<Asset> attachmentIds);

        /**
         * The files here have not been uploaded yet.
         */
        void replyAndUpload(String message, List<File> files);

        /**
         * user has pressed the button to take a new photograph
         */
        public void attachTakePhoto();

        /**
         * user has pressed the button to choose a photograph from the gallery
         */
        public void attachChoose();

        /**
         * Called through loadView when a child reports its uploaded file.
         */
        void loadAttachmentView(File uploadedFile);
    }


}

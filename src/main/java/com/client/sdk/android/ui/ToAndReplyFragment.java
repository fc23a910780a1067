/*
 * Provides an abstract fragment that joins a recipient strip and a child contacts list to a reply
 * composer, and leaves the detail view, the sending of replies and logging to subclasses.
 * onCreateView wires the views and the child fragment, then chooses whether the content pane or
 * the contacts list is visible; showContentView and showContactsView hide one and show the other.
 * Attaching an image starts a picker or camera activity. onActivityResult then reserves a slot in
 * the reply view, copies or renames the image into a numbered upload file and passes that file to
 * the reply view. The attachment paths, the source of an unfinished copy and the camera flag are
 * saved with the instance state, and loadState restores them and restarts an unfinished copy.
 */
package com.client.sdk.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.internal.utils.ThrowableListener;
import com.client.sdk.android.ui.contacts.ContactsListFragment;
import com.client.sdk.android.ui.contacts.ContactsListListener;
import com.client.sdk.android.ui.contacts.ToContactsView;
import com.client.sdk.android.ui.utils.ImageUtils;
import com.client.sdk.android.ui.utils.ScrollViewMaxHeight;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.slf4j.Logger;

/**
 * The fragment is itself the listener for the recipient strip, the contacts list, the reply view
 * and the reply view's errors, so all of their callbacks arrive here.
 */
public abstract class ToAndReplyFragment extends Fragment implements
		ToContactsView.ToContactsListener, ContactsListListener, ReplyView.ReplyListener, ThrowableListener {

    /**
     * Saved key for the source Uri of a copy that has not finished, so that loadState can start
     * the copy again after the fragment is recreated.
     */
    private static final String KEY_COPYING_ATTACHMENT = "copying_attachment";

    /**
     * File name the camera writes into, inside the app's private directory (see
     * setPhotoOutputFile); once the photo is taken the file is renamed to an upload file.
     */
    private static final String PHOTO_IMAGE_TMP = "upload_tmp.jpg";

	/**
	 * Format for the per-attachment upload files, filled with the slot index from
	 * replyView.newAttachment; for example, index 2 gives upload_2.jpg, so each slot has its own
	 * file.
	 */
	private static final String PHOTO_IMAGE_UPLOAD = "upload_%d.jpg";

	private static final String KEY_CURRENT_ATTACHMENTS = "current_attachments";

	private static final String KEY_IS_SHOWING_CONTACTS = "showing_contacts";

	private static final String KEY_TAKING_PHOTO = "taking_photo";

	/**
	 * Request codes that tell onActivityResult whether the result came from the image picker or
	 * from the camera.
	 */
	private static final int REQUEST_CHOOSE_PHOTO = 1;

	private static final int REQUEST_TAKE_PHOTO = 2;

	private View toAndReplyView;

	protected ToContactsView toContactsView;

	protected ContactsListFragment contactsListFragment;

	protected ViewGroup contentView;

	protected View detailView;

    protected View progressView;

	protected ReplyView replyView;

    private AlertDialog errorDialog;

    private ConfigurationController configurationController;

    private AssetController assetController;

	/**
	 * Created lazily by setPhotoOutputFile; its parent directory also holds the upload files.
	 */
	private File imageOutputFile;
	
	/**
	 * Target of the current copy or rename; each newAttachment call replaces it.
	 */
	private File imageUploadFile;

    /**
     * Set only while a picked image is being copied; the handler clears it on success, and
     * onSaveInstanceState saves it while it is set.
     */
    private Uri copyingAttachmentFrom;
	
	/**
	 * True from the start of the camera until its result arrives; while it is true, initFile
	 * leaves the existing output file in place.
	 */
	private boolean takingPhoto;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

        // The controllers are fetched first, because the reply view's attachment limit and image
        // attaching below depend on them.
        DonkyClient dc = DonkyClient.getInstance();
        assetController = dc.getAssetController();
        configurationController = dc.getConfigurationController();

        toAndReplyView = inflater.inflate(R.layout.dk_to_and_reply_fragment, container, false);
		toContactsView = (ToContactsView) toAndReplyView.findViewById(R.id.dk_contact_to);
		toContactsView.setToContactsListener(this);

		replyView = (ReplyView) toAndReplyView.findViewById(R.id.dk_reply_view);
		replyView.setReplyListener(this);
        replyView.setThrowableListener(this);
        replyView.setMaxAttachments(configurationController.getMaxAttachments());

        // The progress overlay consumes clicks, so controls underneath it cannot be used while it
        // is shown.
        progressView = toAndReplyView.findViewById(android.R.id.progress);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Don't allow clicks to fall through
            }
        });

        // Running pending transactions first makes a child fragment restored from earlier state
        // findable by its tag, so it is reused rather than added a second time.
        FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.executePendingTransactions();
        if (childFragmentManager.findFragmentByTag("ContactsListFragment") == null) {
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            contactsListFragment = new ContactsListFragment();
            fragmentTransaction.add(R.id.dk_contact_list_fragment_container, contactsListFragment, "ContactsListFragment");
            fragmentTransaction.commit();
            // The commit is run at once, so the new child fragment is in place before this method
            // returns.
            childFragmentManager.executePendingTransactions();
        } else {
            childFragmentManager.executePendingTransactions();
            contactsListFragment = ((ContactsListFragment) childFragmentManager
                    .findFragmentByTag("ContactsListFragment"));
        }

		// Selection mode is turned off; single picks come back through contactSelected.
		contactsListFragment.setAllowSelection(false);
		contactsListFragment.setContactsListListener(this);

		contentView = (ViewGroup) toAndReplyView.findViewById(R.id.dk_content);
		// The subclass builds the detail view, and it is added under the content container so that
		// it is shown and hidden together with that pane.
		detailView = getDetailView(inflater, contentView);
		contentView.addView(detailView);

        // Restores whichever pane was visible when state was saved; with no saved state, the
        // content pane is shown.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_IS_SHOWING_CONTACTS)) {
            if (savedInstanceState.getBoolean(KEY_IS_SHOWING_CONTACTS)) {
                showContactsView();
            } else {
                showContentView();
            }
        } else {
            showContentView();
        }

        // Focusing the add-contact input switches the screen to the contacts list.
        toContactsView.setAddContactFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showContactsView();
                    toContactsView.setShowAddWhenNotReadOnly(true);
                }
            }
        });

        // Caps the height of the recipient strip's scrolling container, using a dimension
        // resource.
        ScrollViewMaxHeight contactsViewParent = (ScrollViewMaxHeight) toAndReplyView
                .findViewById(R.id.dk_contacts_view_parent);
        contactsViewParent.setMaxPermittedHeight(getActivity().getResources().getDimensionPixelOffset(
                R.dimen.dk_recipient_list_max_height));

        return toAndReplyView;
	}
	
	protected abstract View getDetailView(LayoutInflater inflater, ViewGroup container);
	
	protected abstract void updateDetailView();
	
	protected abstract int getDetailLayoutId();

    /**
     * Must run after onCreateView, because it uses replyView. It acts only when attachments were
     * saved, so a pending copy is restored only in that case too.
     */
    protected void loadState(Bundle savedInstanceState) {
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CURRENT_ATTACHMENTS)) {
            String[] attachments = savedInstanceState.getStringArray(KEY_CURRENT_ATTACHMENTS);
            replyView.setAttachedImages(assetController, attachments);
            takingPhoto = savedInstanceState.getBoolean(KEY_TAKING_PHOTO);
            String uri = savedInstanceState.getString(KEY_COPYING_ATTACHMENT);
            if (uri != null) {
                copyingAttachmentFrom = Uri.parse(uri);
                // Reserves a fresh slot and upload file, then repeats the copy from the saved Uri;
                // the handler attaches the result and clears the Uri.
                newAttachment();
                Handler h = new AttachOnCompleteHandler(this);
                ImageUtils.saveBitmapContent(getActivity().getContentResolver(), copyingAttachmentFrom, imageUploadFile, h);
            }
        }
    }

    protected View findDetailViewById(int id) {
        return detailView.findViewById(id);
    }

    protected abstract Logger getLog();

    /**
     * Returns true when it has moved from the contacts list back to the content pane, so the
     * caller should not handle the back press again.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (!isShowingContentView()) {
            toContactsView.setShowAddWhenNotReadOnly(true);
            showContentView();
            handled = true;
        }
        return handled;
    }

    /**
     * True if there is any message text or at least one attachment; for example, empty text with
     * one attachment still counts as an unsent reply.
     */
    public boolean hasUnsentReply() {
        return (!TextUtils.isEmpty(replyView.getMessage())) || (replyView.getNumberOfAttachments() > 0);
    }

    /**
     * The null check makes this a no-op before onCreateView has set contentView.
     */
    protected void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);

            View fragmentView = toAndReplyView.findViewById(R.id.dk_contact_list_fragment_container);
            if (fragmentView != null) {
                fragmentView.setVisibility(View.GONE);
            }
        }
    }

    protected void showContactsView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);

            View fragmentView = toAndReplyView.findViewById(R.id.dk_contact_list_fragment_container);
            if (fragmentView != null) {
                fragmentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires onCreateView to have run, unlike the two show methods, which check for null.
     */
    protected boolean isShowingContentView() {
        return (contentView.getVisibility() == View.VISIBLE);
    }

	@Override
    public void showContacts() {
        showContactsView();
        // Clears any filter, so the whole list is shown.
        contactsListFragment.setFilter(null);
    }

	@Override
	public boolean isShowAddWhenNotReadOnly() {
		// Always true, so the recipient strip keeps its add control available.
		return true;
    }

    @Override
    public void filterContacts(List<Contact> excludeContacts, boolean hasStandardContacts) {
        if (contactsListFragment != null) {
            this.contactsListFragment.setExcludedContacts(excludeContacts, hasStandardContacts, false);
            // An empty exclusion list turns replying off.
            if (excludeContacts.size() == 0) {
                replyView.setAllowReply(false);
            }
        }
    }

    @Override
    public void filterContacts(List<Contact> excludeContacts, String filter, boolean isContainStandardContacts) {
        // Typing in the recipient strip opens the contacts list, filtered by the typed text and
        // excluding the contacts already chosen.
        showContactsView();
        this.contactsListFragment.setFilterAndExcludedContacts(filter, excludeContacts, isContainStandardContacts);
    }

    @Override
	public boolean contactSelected(Contact contact, boolean isAllContactsSelected) {
		// Adding a contact returns to the content pane, and replying is allowed once the strip
		// holds any recipient.
		toContactsView.addContact(contact, isAllContactsSelected);
		toContactsView.setShowAddWhenNotReadOnly(!isAllContactsSelected);
		showContentView();

		replyView.setAllowReply(toContactsView.hasContacts());
		// Once a standard contact or the "all contacts" entry is chosen, adding more recipients is
		// blocked; otherwise adding is turned back on.
		if (toContactsView.hasStandardContacts() || isAllContactsSelected) {
			toContactsView.setAllowAdd(false);
			toContactsView.setAllowAddContactTextInput(false);
		} else {
			toContactsView.setAllowAdd(true);
			toContactsView.setAllowAddContactTextInput(true);
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Read back in onCreateView to decide which pane to show.
        outState.putBoolean(KEY_IS_SHOWING_CONTACTS, !isShowingContentView());
        String[] attachments = replyView.getAttachedImages();
        if (attachments != null) {
            outState.putStringArray(KEY_CURRENT_ATTACHMENTS, attachments);
        }
        // The source of an unfinished copy is saved so that loadState can restart the copy.
        if (copyingAttachmentFrom != null) {
            outState.putString(KEY_COPYING_ATTACHMENT, copyingAttachmentFrom.toString());
        }
        outState.putBoolean(KEY_TAKING_PHOTO, takingPhoto);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request code ends the host activity's attaching state, whatever the result,
        // including a cancel.
        if (requestCode == REQUEST_CHOOSE_PHOTO || requestCode == REQUEST_TAKE_PHOTO) {
            Activity activity = getActivity();
            if (activity instanceof DonkyActivity) {
                DonkyActivity dActivity = (DonkyActivity) activity;
                dActivity.attachingComplete();
            }
        }

        if (requestCode == REQUEST_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            Logger log = getLog();
            if (log.isDebugEnabled()) {
                log.debug("Copying picked existing image...");
            }

            // newAttachment must run first, because it sets imageUploadFile, which the copy then
            // writes to.
            newAttachment();
            Handler h = new AttachOnCompleteHandler(this);
            // Recorded before the copy starts, so that onSaveInstanceState can keep it if the
            // fragment is recreated in the middle of the copy.
            copyingAttachmentFrom = data.getData();
            ImageUtils.saveBitmapContent(getActivity().getContentResolver(), data, imageUploadFile, h);
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            Logger log = getLog();
            if (log.isDebugEnabled()) {
                log.debug("Photo taken...");
            }
            // The camera output is renamed into the new slot's upload file and attached straight
            // away, since no copy is needed; the camera flag is then cleared.
            newAttachment();
            if (log.isDebugEnabled()) {
                log.debug("Moving " + imageOutputFile.getAbsolutePath() + " to " + imageUploadFile.getAbsolutePath());
            }
            imageOutputFile.renameTo(imageUploadFile);
            attachImage();
            takingPhoto = false;
        } else {
            // Results for any other request code go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds the fragment only weakly, so a pending copy does not keep a destroyed fragment alive;
     * if the fragment has been collected, the message is dropped.
     */
    private static class AttachOnCompleteHandler extends Handler {

        private WeakReference<ToAndReplyFragment> ref;

        public AttachOnCompleteHandler(ToAndReplyFragment fragment) {
            this.ref = new WeakReference<ToAndReplyFragment>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ToAndReplyFragment r = ref.get();
            if (r != null) {
                // A what of 0 means the copy succeeded; any other value carries an Exception in
                // obj, which is logged.
                if (msg.what == 0) {
                    r.attachImage();
                    r.copyingAttachmentFrom = null;
                } else {
                    r.getLog().error("Error saving chosen file.", (Exception) msg.obj);
                }
            }
        }
    }

    @Override
    public void reply(String message, List<Asset> attachmentAssets) {
        // The reply is passed on only when every attachment has finished uploading; otherwise the
        // call does nothing.
        if (replyView.areAllAttachmentsUploaded()) {
            doReply(message, attachmentAssets);
        }
    }

    protected abstract void doReply(String message, List<Asset> assetsHash);

    @Override
    public void attachChoose() {
        Logger log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("User attaching an existing image...");
        }
        Activity activity = getActivity();
        if (activity instanceof DonkyActivity) {
            DonkyActivity dActivity = (DonkyActivity) activity;
            dActivity.attachingStarted();
        }
        Intent imagePickerIntent = ImageUtils.getImagePickerIntent();
        // The result comes back to onActivityResult under REQUEST_CHOOSE_PHOTO.
        startActivityForResult(imagePickerIntent, REQUEST_CHOOSE_PHOTO);
    }

    @Override
    public void attachTakePhoto() {
        Logger log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("User attaching a new photo...");
        }
        Activity activity = getActivity();
        if (activity instanceof DonkyActivity) {
            DonkyActivity dActivity = (DonkyActivity) activity;
            dActivity.attachingStarted();
        }
        // The output file is prepared before the capture intent is built, because the intent
        // points at that file.
        initFile();
        takingPhoto = true;
        Intent imageCaptureIntent = ImageUtils.getImageCaptureIntent(getActivity(), imageOutputFile);
        startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO);
    }

	@Override
    public void loadAttachmentView(File uploadedFile) {
		Intent attachmentIntent = ImageUtils.getImageAttachmentViewIntent(getActivity(), uploadedFile);
		startActivity(attachmentIntent);
	}

    private void newAttachment() {
        // The reply view returns the new slot's index, which names the upload file.
        int index = replyView.newAttachment();
        createUploadFile(index);
    }

    private void createUploadFile(int index) {
        setPhotoOutputFile();
        // For example, index 3 gives upload_3.jpg in the same directory as the camera file; any
        // stale file of that name is removed first.
        imageUploadFile = new File(imageOutputFile.getParentFile(), String.format(PHOTO_IMAGE_UPLOAD, index));
        if (imageUploadFile.exists()) {
            imageUploadFile.delete();
        }
    }

    private void attachImage() {
        Logger log = getLog();
        if (log.isDebugEnabled()) {
            log.debug("Attaching internal image...");
        }
        setPhotoOutputFile();
        replyView.attachImage(assetController, imageUploadFile);
    }

    private void setPhotoOutputFile() {
        // The path is built only once, inside the app's private directory named after the package.
        if (imageOutputFile == null) {
            imageOutputFile = new File(getActivity().getDir(getActivity().getPackageName(),
                    0), PHOTO_IMAGE_TMP);
        }
    }

    private void initFile() {
        setPhotoOutputFile();
        // The file is recreated empty only when no photo is already in progress.
        if (!takingPhoto) {
            try {
                if (imageOutputFile.exists()) {
                    imageOutputFile.delete();
                }
                imageOutputFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleThrowable(Object sender, final Throwable throwable) {
        // The dialog is shown only while the fragment is resumed and not detached; otherwise the
        // error is dropped.
        if (isResumed() && !isDetached()) {
            displayErrorDialog(getErrorMessage(sender, throwable));
        }
    }

    /**
     * Displays an error dialog.
     */
    private void displayErrorDialog(String errorMessage) {
        if (errorDialog == null) {
            // Only one dialog at a time; the field is cleared when it is dismissed.
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setMessage(errorMessage);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    errorDialog = null;
                }
            });
            // Because the dialog cannot be cancelled, only the OK button dismisses it, and that
            // button is also what clears errorDialog for the next error.
            b.setCancelable(false);
            errorDialog = b.create();
            errorDialog.show();
        }
    }

    private String getErrorMessage(Object sender, Throwable throwable) {
        String msg = null;
        // Out-of-memory errors get their own message; every other throwable gets the generic one.
        if (throwable instanceof OutOfMemoryError) {
            msg = getString(R.string.dk_out_of_memory_error);
        } else {
            msg = getString(R.string.dk_generic_error);
        }
        return msg;
    }
}

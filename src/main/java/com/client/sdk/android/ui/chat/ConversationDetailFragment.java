/*
 * Shows one chat conversation, either one-to-one or group, as a list of messages, together with
 * the recipients view and reply box that the parent fragment supplies, and it sends replies. Most
 * state lives in conversationThread. setConversation(ConversationThread) moves the
 * per-conversation message listener to the new thread and then calls refresh. refresh rebuilds the
 * list adapter, participants, reply visibility and recipient settings, but only once the base
 * views exist. A reply takes one of four paths: start a new conversation, reply to the current
 * thread, start a new group from a one-to-one thread plus added contacts, or add contacts to an
 * existing group. Message updates are handled only while the fragment is resumed, and
 * conversation-thread updates are handled between onResume and onPause. Tapping an attachment
 * opens an in-app image viewer or an external app, or shows a download dialog or a no-application
 * dialog built from the two nested dialog fragments.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.Asset;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyForbiddenException;
import com.client.sdk.android.core.common.DonkyMessageRateException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.ConversationThreadListener;
import com.client.sdk.android.core.message.ConversationThreadType;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.message.MessageListener;
import com.client.sdk.android.core.message.Participants;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.ToAndReplyFragment;
import com.client.sdk.android.ui.utils.UIUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a conversation. The conversation can be set before the view is created and this class should
 * restore after e.g. rotations
 */
public class ConversationDetailFragment extends ToAndReplyFragment implements MessageListener,
		MessageView.AttachmentListener, ConversationThreadListener {

	/**
	 * Intent extra key under which attachmentClicked hands the value of the view's image-field tag
	 * to ChatMessageAttachmentView.
	 */
	public static final String ATTACHMENT_VIEW_ASSET_ID_KEY = "attachmentViewAssetIdKey";
	/**
	 * Returned through getLog so the parent fragment logs under this class's name.
	 */
	private final Logger log = LoggerFactory.getLogger(ConversationDetailFragment.class);

	/**
	 * The activity should handle these events
	 */
	public interface ConversationDetailListener {
		void conversationsDeleted(List<ConversationThread> conversationThreads);
		/**
		 * Called after a reply to a one-to-one thread with added contacts creates a separate group
		 * thread; this fragment keeps showing the old thread, so the activity must switch to the
		 * new one if it wants to.
		 */
		void onNewGroupConversation(ConversationThread conversationThread);
	}

	/**
	 * All four controllers are taken from the client singleton when the fragment is constructed
	 * and kept for its whole lifetime.
	 */
	private MessageController messageController;
	private ContactController contactController;
	private AssetController assetController;
	private ConfigurationController configurationController;
	/**
	 * Null means a new conversation is being composed. Assign it only through
	 * setConversation(ConversationThread), which also moves the message listener from the old
	 * thread to the new one.
	 */
	private ConversationThread conversationThread;
	/**
	 * Applied by refresh only while no conversation is set. refresh then nulls it, so the same ids
	 * are added to the recipients at most once.
	 */
	private String[] defaultContactIds;
	/**
	 * Consumed by refresh, which clears the reply box when this is true and resets it to false.
	 */
	private boolean doClearReply;
	/** The view adapter for use if we have a one to one conversation */
	private ChatMessageListAdapter chatMessageListAdapter;
	/** The view adapter for use if we have a group conversation */
	private GroupMessageListAdapter groupMessageListAdapter;
	/** The current adapter out of the two above */
	private MessageListAdapter currentAdapter;
	/**
	 * Stays null unless the host activity implements ConversationDetailListener, and then new
	 * group conversations are simply not reported.
	 */
	private ConversationDetailListener conversationDetailListener;

	public ConversationDetailFragment() {

		// Fragments need a public no-argument constructor so the framework can re-create them, so
		// the controllers are looked up here rather than passed in.
		DonkyClient dc = DonkyClient.getInstance();
		this.messageController = dc.getMessageController();
		this.contactController = dc.getContactController();
		this.assetController = dc.getAssetController();
		this.configurationController = dc.getConfigurationController();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the recipients and reply views here. refresh returns early while
		// toContactsView is null, so it must run after this call.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		createAdapter();

        // Resizing keeps the reply box above the soft keyboard, and the keyboard starts hidden
        // when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		refresh();
		loadState(savedInstanceState);

		// These run after refresh, so they override any add setting that refresh or
		// checkLastMessageForCanReply chose, for both new and existing conversations.
		toContactsView.setShowAddWhenNotReadOnly(true);
		toContactsView.setAllowAdd(true);

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onPause removes the message listener when another activity takes over, so it is
		// registered again here before the parent handles the result.
		startListeningForMessages();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the current adapter, and then refresh rebuilds it with participants and reply
		// state, so messages that arrived while stopped appear.
		updateDetailView();
		refresh();
	}

	/**
	 * This should be called by the activity when it sees the intent has changed to indicate that the user wishes to
     * view a specific conversation.
	 */
	public void setConversation(String conversationId, boolean andClearReply) {
		// A null or empty id clears the view. An id equal to the current thread's does nothing,
		// and andClearReply is then ignored too.
		if (!TextUtils.isEmpty(conversationId)) {
			if (conversationThread == null || !conversationId.equals(conversationThread.getConversationId())) {
				try {
					// Stored before loading so that the refresh run by setConversation(c) sees it.
					this.doClearReply = andClearReply;
					ConversationThread c = messageController.getConversation(conversationId);
					setConversation(c);
				} catch (DonkyException e) {
					// Shows a toast and falls back to the no-conversation state. doClearReply is
					// already set, so that refresh still clears the reply box.
					onError("Error loading conversation with Id: " + conversationId, e,
							R.string.dk_chat_message_error_loading_conversation);
					setConversation(null);
				}
			}
		} else {
			setConversation(null);
		}
	}

	/**
	 * @return the currently viewed conversation or null if none is set
	 */
	public ConversationThread getConversation() {
		return conversationThread;
	}

	/**
	 * Pre selects the given contacts when initialising the view
	 */
	public void setDefaultContacts(String[] contactIds) {
		// Has no effect until the view exists; refresh in onCreateView applies the ids then,
		// provided no conversation has been set by that time.
		this.defaultContactIds = contactIds;
		refresh();
	}

	@Override
	protected int getDetailLayoutId() {
		return R.layout.dk_conversation_detail_fragment;
	}

	@Override
	protected View getDetailView(LayoutInflater inflater, ViewGroup contentView) {
		// Inflated without attaching so the parent can add the returned view to contentView
		// itself.
		return inflater.inflate(getDetailLayoutId(), contentView, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		// Dividers are removed so message rows sit against each other.
		listView.setDividerHeight(0);
		listView.setDivider(null);
		updateDetailView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (conversationThread != null) {
			// Only the id is saved, under the same key that setConversation writes into the
			// activity's intent.
			outState.putString("conversationId", conversationThread.getConversationId());
		}
	}

    @Override
    public void replyAndUpload(String reply, List<File> attachments) {
        if (conversationThread == null) {
            createNewConversationAndUpload(reply, attachments);
        } else {
            // The group id is fetched before branching because the send helpers use the thread
            // object as it is.
            ensureHaveGroupIdForConversationThread();
            List<Contact> additionalContacts = toContactsView.getAdditionalContacts();
            // No added recipients means a plain reply. With added recipients, a one-to-one thread
            // produces a new group and a group thread gains members, whose participant list is
            // then reloaded.
            if (additionalContacts.size() == 0) {
                replyToExistingConversationAndUpload(reply, attachments);
            } else if (ConversationThreadType.Single.equals(conversationThread.getType())) {
                createSecondGroupConversationAndUpload(reply, attachments);
            } else {
                addContactsToGroupConversationAndUpload(reply, attachments);
                setConversationParticipants();
            }
        }
        showChatAfterReplying();
        updateDetailView();
        replyView.clear();

    }

	@Override
	public void doReply(String reply, List<Asset> attachments) {
		if (conversationThread == null) {
			createNewConversation(reply, attachments);
		} else {
			ensureHaveGroupIdForConversationThread();
			List<Contact> additionalContacts = toContactsView.getAdditionalContacts();
			if (additionalContacts.size() == 0) {
				replyToExistingConversation(reply, attachments);
			} else if (ConversationThreadType.Single.equals(conversationThread.getType())) {
				createSecondGroupConversation(reply, attachments);
			} else {
				addContactsToGroupConversation(reply, attachments);
				setConversationParticipants();
			}
		}
		showChatAfterReplying();
		updateDetailView();
		replyView.clear();
	}

	/**
	 * Runs only for a Group thread with a null group id. It copies the group id from the database
	 * row that has the same conversation id. A missing row leaves the id null, and an SQL error is
	 * only logged.
	 */
	private void ensureHaveGroupIdForConversationThread() {
		if (conversationThread != null) {
			// groupID may not be set if is this convo made first time on this app instance
			if (ConversationThreadType.Group == conversationThread.getType()
					&& conversationThread.getGroupId() == null) {
				try {

					com.client.sdk.android.internal.database.message.ConversationThread ct = DonkyController
							.getInstance().getDatabaseController().getConversationThreadDao()
							.queryForId(conversationThread.getConversationId());
					if (ct != null) {
						conversationThread.setGroupId(ct.getGroupId());
					}
				} catch (SQLException e) {
					getLog().error(e.getMessage());
				}
			}
		}
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void updateDetailView() {
		if (currentAdapter != null) {
			currentAdapter.reloadData();
		}
	}

	@Override
	public void onDestroy() {
		// The listener is removed and the adapter closed before the parent tears down the view.
		if (this.messageController != null && conversationThread != null) {
			messageController.removeChatMessageListener(conversationThread.getConversationId(), this);
		}
		if (currentAdapter != null) {
			currentAdapter.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean messagesUpdated(List<Message> added, List<Message> updated) {
		if (isResumed()) {
			getLog().warn("DEBUG: messagesUpdated()");
			try {
				messageController.markAsRead(conversationThread);
			} catch (DonkyException e) {
				log.error("Error loading contact for message", e);
			}
			setConversationParticipants();
			checkLastMessageForCanReply();

			checkForLoggedIn();

			// Only one toast is shown per batch. For example, if three updated messages are
			// FailedOnHold, the rate message still appears once; added messages are not checked.
			boolean onHold = false;
			for (Message message : updated) {
				if (Message.State.FailedOnHold.equals(message.getState())) {
					onHold = true;
				}
			}

			if (onHold) {
				onError(configurationController.getMessageRateExceededMessage(), null);
			}
			updateDetailView();
			return true;
		}
		return false;
	}

	@Override
	public void attachmentClicked(View view) {
		String assetId = (String) view.getTag(R.id.TAG_EXTERNAL_ASSET_ID);
		String messageId = (String) view.getTag(R.id.TAG_MESSAGE_ID);
		Asset asset = assetController.getAssetWithId(assetId, messageId);
		/**
		 * if asset is null, it is possible that the asset data has been deleted from the main thread
		 * meanwhile this view has been clicked
		 */
		if (asset != null) {
			String MIMEType = assetController.getAssetMetaData(assetId, messageId).getMimeType();
			if (AssetController.isMIMEDescribingAnImage(MIMEType)) {
				String assetTag = (String) view.getTag(R.id.TAG_EXTERNAL_ASSET_IMAGE_FIELD);
				Intent attachmentIntent = new Intent(getActivity(), ChatMessageAttachmentView.class);
				// The extra carries the value of the image-field tag, not the asset id.
				attachmentIntent.putExtra(ATTACHMENT_VIEW_ASSET_ID_KEY, assetTag);
				startActivity(attachmentIntent);
			} else {
				// We cant view image so try generic. It could be that image type can't be determined or we have another file.
				// Check file existance in internal storage
				String downloadedFileLocalURI = asset.getDownloadedFileLocalURI();
				if (downloadedFileLocalURI != null && !downloadedFileLocalURI.isEmpty()) {
					// There is file name logged and now we make sure we have the actual file present
					File file = new File(Uri.parse(downloadedFileLocalURI).getPath());
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(asset.getDownloadedFileLocalURI()), MIMEType);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// resolveActivity returns null when no installed app accepts this data and
						// MIME type. Checking it avoids starting an activity that does not exist.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
							startActivity(intent);
						} else {
							// NO APPLICATION available to handle current file
							displayNoApplicationDialog(asset);
						}
					} else {
						// File is not present
						displayDownloadDialog(view, asset, messageId);
					}
				} else {
					// This is first time visiting view with current file. Also could show for a file which is missing from storage
					displayDownloadDialog(view, asset, messageId);
				}
				// Logged for every non-image tap, whichever branch ran.
				if (log.isDebugEnabled()) {
					log.debug("attachmentClicked: downloadedFile = " + downloadedFileLocalURI);
				}
			}
		}
	}

	/**
	 * Does nothing if a dialog with this tag is already in the fragment manager, so repeated taps
	 * do not stack dialogs. The strings are built on the calling thread, and the dialog is created
	 * and shown on the UI thread.
	 */
	private void displayDownloadDialog(final View view, final Asset asset, final String messageId) {
		android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
		FileDownloadDialogFragment fileDownloadDialogFragment = (FileDownloadDialogFragment) fm.findFragmentByTag("FileDownloadDialogFragment");
		if (fileDownloadDialogFragment == null) {
			final String title = getString(R.string.dk_download_popup_title);
			final String dialogMessage;
			Long size = asset.getSize();
			String sizeStr;
			// A null size shows the unknown-size text instead of a formatted byte count.
			if (size != null) {
				sizeStr = Asset.humanReadableByteCount(asset.getSize(), true);
			} else {
				sizeStr = getString(R.string.dk_unknown_size);
			}
			dialogMessage = String.format(getString(R.string.dk_download_popup_message), asset.getName(), sizeStr);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FileDownloadDialogFragment dialogBox = new FileDownloadDialogFragment();
					dialogBox.setTitle(title);
					dialogBox.setMessageId(messageId);
					dialogBox.setAssetExternalId(asset.getExternalAssetId());
					dialogBox.setAssetInternalId(asset.getInternalAssetId());
					dialogBox.setDialogMessage(dialogMessage);
					// The view is held only in memory; FileDownloadDialogFragment does not save
					// it, so it is null after the dialog is re-created.
					dialogBox.setView(view);
					dialogBox.show(getActivity().getSupportFragmentManager(), "FileDownloadDialogFragment");
				}
			});
		}
	}

	/**
	 * Skips showing when a dialog with this tag already exists. The message contains the download
	 * folder path joined directly to the asset name.
	 */
	private void displayNoApplicationDialog(final Asset asset) {
		android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
		NoApplicationDialogFragment alertDialogFragment = (NoApplicationDialogFragment) fm.findFragmentByTag("NoApplicationDialogFragment");
		if (alertDialogFragment == null) {
			final String title = getString(R.string.dk_noapp_popup_title);
			final String dialogMessage = getString(R.string.dk_noapp_popup_message, AssetController.getAbsoluteDownloadFolderPath() + asset.getName());
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NoApplicationDialogFragment dialogBox = new NoApplicationDialogFragment();
					dialogBox.setTitle(title);
					dialogBox.setDialogMessage(dialogMessage);
					dialogBox.show(getActivity().getSupportFragmentManager(), "NoApplicationDialogFragment");
				}
			});
		}
	}

	private void setConversation(ConversationThread conversationThread) {
		// Unregisters from the previous thread first, so only the shown conversation's updates
		// reach messagesUpdated.
		if (messageController != null && this.conversationThread != null) {
			messageController.removeChatMessageListener(this.conversationThread.getConversationId(), this);
		}

		// when clicking on a thread already selected, remove the participants
		if (conversationThread == null && toContactsView != null) { // clearing
			toContactsView.clear();
		}
		// Passing the current thread again removes its listener and adds it back, then refreshes.
		this.conversationThread = conversationThread;

		if (this.conversationThread != null) {
			messageController.addChatMessageListener(this.conversationThread.getConversationId(), this);

			Activity activity = getActivity();
			if (activity != null) {
				Intent intent = activity.getIntent();
				if (intent != null) {
					// update on the intent so when the view rotates, we are still on the same conversation
					intent.putExtra("conversationId", conversationThread.getConversationId());
				}
			}
		}

		refresh();
	}

	/**
	 * Allow contacts to be added by just inputting the userId.
	 */
	public void setAllowAddContactTextInput(boolean allow) {
		if (toContactsView != null) {
			toContactsView.setAllowAddContactTextInput(allow);
		}
	}

	private void refresh() {
		// Returns early until onCreateView has built the base views, so calls made earlier take
		// effect through the refresh run in onCreateView.
		if (toContactsView != null) {
			toContactsView.setReadOnly(false);
			startListeningForMessages();
			// A new adapter is built on every call, chosen by the thread's type, or the one-row
			// placeholder when there is no thread.
			createAdapter();
			updateDetailView();
			if (doClearReply) {
				replyView.clear();
				doClearReply = false;
			}
			if (conversationThread != null) {
				// load the participants for the conversation
				replyView.setAllowReply(true);
				setConversationParticipants();
				checkLastMessageForCanReply();
				showContentView();
				try {
					messageController.markAsRead(conversationThread);
				} catch (DonkyException e) {
					log.error("Error marking conversation as read", e);
				}
			} else {
				// A contact that fails to load shows a toast and is skipped; the others are still
				// added.
				if (defaultContactIds != null) {
					for (String cId : defaultContactIds) {
						Contact c = null;
						try {
							c = contactController.getContact(cId);
						} catch (DonkyException e) {
							onError("Error loading contact: " + cId, e,
									R.string.dk_chat_message_error_loading_conversation);
						}
						if (c != null) {
							toContactsView.addContact(c, false);
						}
					}
					toContactsView.setShowAddWhenNotReadOnly(true);
					showContentView();
					// Cleared so that later refreshes do not add these contacts again.
					defaultContactIds = null;
				} else {
					toContactsView.setShowAddWhenNotReadOnly(false);

					// With no standard contacts yet, the contact picker is shown rather than the
					// message list.
					if (!toContactsView.hasStandardContacts()) {
						showContacts();
					} else {
						showContentView();
					}
				}
				// Reply is enabled only when there is at least one recipient.
				replyView.setAllowReply(toContactsView.hasContacts());
				toContactsView.setReadOnly(false);
				// Typing a contact id is allowed only when app contacts are enabled in the client
				// settings.
				if (DonkyController.getInstance().getConfigurationController().getClientSettings()
						.isAppContactsEnabled()) {
					toContactsView.setAllowAddContactTextInput(true);
				} else {
					toContactsView.setAllowAddContactTextInput(false);
				}
			}
		}
	}

	private void addContactsToGroupConversation(String reply, List<Asset> attachments) {
		// Sends to the current group thread and adds the extra contacts. A forbidden error
		// triggers the login check, a rate error toasts the configured text, and any other error
		// toasts a generic reply error.
		try {
			messageController.sendMessage(conversationThread, toContactsView.getAdditionalContacts(), reply, attachments);
		} catch (DonkyForbiddenException forbiddenEx) {
			checkForLoggedIn();
		} catch (DonkyMessageRateException rateEx) {
			onError(configurationController.getMessageRateExceededMessage(), rateEx);
		} catch (DonkyException ex) {
			onError("Error adding contacts to existing group conversation", ex,
					R.string.dk_chat_message_error_replying);
		}
	}

    private void addContactsToGroupConversationAndUpload(String reply, List<File> attachments) {
        // Same as addContactsToGroupConversation, but uploads local files.
        try {
            messageController.sendMessageWithAttachments(conversationThread, toContactsView.getAdditionalContacts(), reply, attachments);
        } catch (DonkyForbiddenException forbiddenEx) {
            checkForLoggedIn();
        } catch (DonkyMessageRateException rateEx) {
            onError(configurationController.getMessageRateExceededMessage(), rateEx);
        } catch (DonkyException ex) {
            onError("Error adding contacts to existing group conversation", ex,
                    R.string.dk_chat_message_error_replying);
        }
    }

	private void createSecondGroupConversation(String reply, List<Asset> attachments) {
		// Sends to all shown contacts, both existing and added, which yields a new thread. It is
		// handed to the listener and not made current here.
		try {
			ConversationThread conversationThread = messageController.sendMessage(toContactsView.getAllContacts(),
					reply, attachments);
			if (conversationDetailListener != null) {
				conversationDetailListener.onNewGroupConversation(conversationThread);
			}
		} catch (DonkyForbiddenException forbiddenEx) {
			checkForLoggedIn();
		} catch (DonkyMessageRateException rateEx) {
			onError(configurationController.getMessageRateExceededMessage(), rateEx);
		} catch (DonkyException ex) {
			onError("Error creating new group conversation", ex, R.string.dk_chat_message_error_replying);
		}
	}

    private void createSecondGroupConversationAndUpload(String reply, List<File> attachments) {
        // File-upload counterpart of createSecondGroupConversation.
        try {
            ConversationThread conversationThread = messageController.sendMessageWithAttachments(toContactsView.getAllContacts(),
                    reply, attachments);
            if (conversationDetailListener != null) {
                conversationDetailListener.onNewGroupConversation(conversationThread);
            }
        } catch (DonkyForbiddenException forbiddenEx) {
            checkForLoggedIn();
        } catch (DonkyMessageRateException rateEx) {
            onError(configurationController.getMessageRateExceededMessage(), rateEx);
        } catch (DonkyException ex) {
            onError("Error creating new group conversation", ex, R.string.dk_chat_message_error_replying);
        }
    }

	private void replyToExistingConversation(String reply, List<Asset> attachments) {
		// Plain reply on the current thread; the recipients view is not consulted.
		try {
			messageController.sendMessage(conversationThread, reply, attachments);
		} catch (DonkyForbiddenException forbiddenEx) {
			checkForLoggedIn();
		} catch (DonkyMessageRateException rateEx) {
			onError(configurationController.getMessageRateExceededMessage(), rateEx);
		} catch (DonkyException ex) {
			onError("Error replying to existing conversation", ex, R.string.dk_chat_message_error_replying);
		}
	}

    private void replyToExistingConversationAndUpload(String reply, List<File> attachments) {
        // File-upload counterpart of replyToExistingConversation.
        try {
            messageController.sendMessageWithAttachments(conversationThread, reply, attachments);
        } catch (DonkyForbiddenException forbiddenEx) {
            checkForLoggedIn();
        } catch (DonkyMessageRateException rateEx) {
            onError(configurationController.getMessageRateExceededMessage(), rateEx);
        } catch (DonkyException ex) {
            onError("Error replying to existing conversation", ex, R.string.dk_chat_message_error_replying);
        }
    }

	private void createNewConversation(String reply, List<Asset> attachments) {
		// With no thread, every chosen recipient counts as additional. The returned thread becomes
		// current, and the refresh that follows loads it.
		try {
			ConversationThread c = messageController.sendMessage(toContactsView.getAdditionalContacts(), reply,
					attachments);
			setConversation(c);
		} catch (DonkyForbiddenException forbiddenEx) {
			checkForLoggedIn();
		} catch (DonkyMessageRateException rateEx) {
			onError(configurationController.getMessageRateExceededMessage(), rateEx);
		} catch (DonkyException ex) {
			onError("Error creating new conversation", ex, R.string.dk_chat_message_error_replying);
		}
	}

    private void createNewConversationAndUpload(String reply, List<File> attachments) {
        try {
            // File-upload counterpart of createNewConversation.
            ConversationThread c = messageController.sendMessageWithAttachments(toContactsView.getAdditionalContacts(), reply,
                    attachments);
            setConversation(c);
        } catch (DonkyForbiddenException forbiddenEx) {
            checkForLoggedIn();
        } catch (DonkyMessageRateException rateEx) {
            onError(configurationController.getMessageRateExceededMessage(), rateEx);
        } catch (DonkyException ex) {
            onError("Error creating new conversation", ex, R.string.dk_chat_message_error_replying);
        }
    }

	private void setConversationParticipants() {
		// Does nothing without a thread. Load failures only show a toast, leaving the recipients
		// view as it was.
		if (conversationThread != null) {
			try {
				Participants participants = messageController.getParticipants(conversationThread);
				toContactsView.addParticipants(conversationThread, participants);
			} catch (DonkyException e) {
				onError("Error loading participants for conversation with Id: " + conversationThread.getConversationId(), e,
						R.string.dk_chat_message_error_loading_conversation);
			}
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        // The message listener and the thread listener are both removed here and added back in
        // onResume, so neither kind of update is handled while paused.
        if (messageController != null && conversationThread != null) {
            messageController.removeChatMessageListener(conversationThread.getConversationId(), this);
        }
        messageController.getConversationThreadListeners().remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for conversation-thread changes so that deletions of the shown thread reach
        // conversationsUpdated.
        messageController.getConversationThreadListeners().add(this);
        startListeningForMessages();
    }

	private void startListeningForMessages() {
		// Called from refresh, createAdapter, onResume and onActivityResult, so the same listener
		// may be registered several times for one thread.
		if (messageController != null && conversationThread != null) {
			messageController.addChatMessageListener(conversationThread.getConversationId(), this);
		}
	}

	private void checkLastMessageForCanReply() {
		// The message controller decides whether the thread can be replied to, and the reply box
		// is hidden otherwise. With no standard contacts the add button follows the same answer;
		// with them, text input of ids is turned off. On an exception the reply box is hidden.
		try {
			if (replyView != null && messageController != null) {
				boolean canReply = messageController.canReply(conversationThread);
				replyView.setVisibility(canReply ? View.VISIBLE : View.GONE);
				if (!toContactsView.hasStandardContacts()) {
					toContactsView.setAllowAdd(canReply);
					toContactsView.setAllowAddContactTextInput(true);
				} else {
					toContactsView.setAllowAddContactTextInput(false);
				}
			}
		} catch (DonkyException e) {
			replyView.setVisibility(View.GONE);
		}
	}

	private void showChatAfterReplying() {
		// Hides the keyboard, then shows the message list instead of the contact picker.
		UIUtils.hideKeyboard(getActivity(), toContactsView);
		showContentView();
	}

	private void onError(String error, Exception exception, int uiError) {
        // Logs the detailed text but shows the user the localized resource text.
        log.error(error, exception);
		Toast.makeText(getActivity(), uiError, Toast.LENGTH_SHORT).show();
	}

    private void onError(String error, Exception exception) {
        // Shows the user the same text that is logged.
        log.error(error, exception);
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

	private void createAdapter() {
		// Does nothing while detached, because there is no context to build adapter views with.
		Context context = getActivity();
		if (context != null) {
			if (conversationThread != null) {
				if (ConversationThreadType.Single.equals(conversationThread.getType())) {
					chatMessageListAdapter = new ChatMessageListAdapter(context, messageController, assetController,
							configurationController, conversationThread);
					chatMessageListAdapter.setAttachmentListener(this);
					currentAdapter = chatMessageListAdapter;
				} else {
					groupMessageListAdapter = new GroupMessageListAdapter(context, messageController, assetController,
							configurationController, conversationThread);
					groupMessageListAdapter.setAttachmentListener(this);
					currentAdapter = groupMessageListAdapter;
				}
				getListView().setAdapter(currentAdapter);
				startListeningForMessages();
			} else {
				getListView().setAdapter(new EmptyConversationAdapter());
			}
		}
	}

	/**
	 * The list lives in the detail layout, so it is only found after that layout has been
	 * inflated.
	 */
	private ListView getListView() {
		return (ListView) findDetailViewById(android.R.id.list);
	}

	/**
	 * The host activity must extend the SDK base activity class; otherwise the cast throws.
	 */
	private void checkForLoggedIn() {
		((DonkyBaseActivity) getActivity()).checkForLoggedIn();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host leaves conversationDetailListener null.
		if (activity instanceof ConversationDetailListener) {
			conversationDetailListener = (ConversationDetailListener) activity;
		}
	}

	@Override
	public void conversationsUpdated(List<ConversationThread> added, List<ConversationThread> updated,
			List<ConversationThread> deleted) {
		for (ConversationThread conversationToDelete : deleted) {
			if (conversationThread != null
					&& conversationThread.getConversationId().equals(conversationToDelete.getConversationId())) {
				Activity activity = getActivity();
				if (activity instanceof ConversationDetailActivity) {
					((ConversationDetailActivity) activity).conversationsDeleted(deleted);
				}
			}
		}
	}

	/**
	 * A placeholder message view for when the thread has no messages or the thread is something new
	 */
	private class EmptyMessageView extends MessageHeaderView {

		public EmptyMessageView(Context context) {
			super(context);
		}

		public EmptyMessageView(Context context, AttributeSet atts) {
			super(context, atts);
		}

		@TargetApi(11)
		public EmptyMessageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected int getLayoutId() {
			// Reuses the message header layout, so the placeholder shows only a date header.
			return R.layout.dk_chat_message_header;
		}

	}

	/**
	 * Always reports one row, so a new conversation shows a date header instead of an empty list.
	 * getItem returns null because the row has no backing data.
	 */
	private class EmptyConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EmptyMessageView view = null;
			// A recycled view is reused only if it is already an EmptyMessageView; otherwise a new
			// one is built.
			if (convertView != null && convertView instanceof EmptyMessageView) {
				view = (EmptyMessageView) convertView;
			}
			Context context = getActivity();
			if (view == null) {
				view = new EmptyMessageView(context);
			}
			// Stamped with the current time on each bind, formatted with the device's medium date
			// format.
			view.setHeader(new Date().getTime(), DateFormat.getMediumDateFormat(context));
			return view;
		}

	}

	/**
	 * Confirmation dialog for downloading an attachment. The caller fills the fields through the
	 * setters before show. All fields except the view survive re-creation through the saved
	 * bundle.
	 */
	public static class FileDownloadDialogFragment extends DialogFragment {

	    String title;
	    String dialogMessage;
	    String assetExternalId;
	    String assetInternalId;
	    String messageId;
	    View view;
	    public FileDownloadDialogFragment() {
	        // Empty constructor required
	    }

	    public void setTitle(String title) {
	    	this.title = title;
	    }

	    public void setDialogMessage(String dialMessage) {
	    	this.dialogMessage = dialMessage;
	    }
	    
	    public void setAssetExternalId(String assetExternalId) {
	    	this.assetExternalId = assetExternalId;
	    }
	    
	    public void setAssetInternalId(String assetInternalId) {
	    	this.assetInternalId = assetInternalId;
	    }
	    
	    public void setMessageId(String messageId) {
	    	this.messageId = messageId;
	    }
	    
	    public void setView(View view) {
	    	this.view = view;
	    }
	    
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	// The keys here must match those read back in onCreateDialog. The view is not saved.
	    	outState.putString("title", title);
	    	outState.putString("dialogMessage", dialogMessage);
	    	outState.putString("assetInternalId", assetInternalId);
	    	outState.putString("assetExternalId", assetExternalId);
	    	outState.putString("messageId", messageId);
	    }
	    
	    
	    @Override
	    public void onAttach(Activity activity) {
	    	super.onAttach(activity);
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	// read saved instance state, if application gets swapped out while this is open.
	    	if (savedInstanceState != null) {
	    		// Saved values replace the fields only when the dialog is being re-created.
	    		title = savedInstanceState.getString("title");
	    		dialogMessage = savedInstanceState.getString("dialogMessage");
	    		assetExternalId = savedInstanceState.getString("assetExternalId");
	    		assetInternalId = savedInstanceState.getString("assetInternalId");
	    		messageId = savedInstanceState.getString("messageId");
	    	}
	    	
	    	final AlertDialog.Builder alertDialogBuilder =
	                new AlertDialog.Builder(getActivity());
	    	alertDialogBuilder.setTitle(title);
	        alertDialogBuilder.setMessage(dialogMessage);
	    	alertDialogBuilder.setPositiveButton(getString(R.string.dk_download_popup_ok),
	    			new ConversationDetailFragmentFileDownloadDialogFragmentClosure(this));
	    	alertDialogBuilder.setNegativeButton(getString(R.string.dk_download_popup_cancel),
	    			new ConversationDetailFragmentFileDownloadDialogFragmentClosure2(this));
	        
	        return alertDialogBuilder.create();
	    }
	}
	
	/**
	 * Single-button notice that no app can open the file. Title and message come from the setters,
	 * or from saved state when that holds them.
	 */
	public static class NoApplicationDialogFragment extends DialogFragment {

	    String title;
	    String dialogMessage;
	    public NoApplicationDialogFragment() {
	        // Empty constructor required
	    }

	    public void setTitle(String title) {
	    	this.title = title;
	    }

	    public void setDialogMessage(String dialMessage) {
	    	this.dialogMessage = dialMessage;
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	// read saved instance state, if application gets swapped out while this is open.
	    	if (savedInstanceState != null) {
	    		// Reads the same keys the download dialog uses; they are restored only when
	    		// present in the bundle.
	    		title = savedInstanceState.getString("title");
	    		dialogMessage = savedInstanceState.getString("dialogMessage");
	    	}
	    	
	    	final AlertDialog.Builder alertDialogBuilder =
	                new AlertDialog.Builder(getActivity());
	    	alertDialogBuilder.setTitle(title);
	        alertDialogBuilder.setMessage(dialogMessage);
	    	alertDialogBuilder.setPositiveButton(getString(R.string.dk_download_popup_ok),
	    			new ConversationDetailFragmentNoApplicationDialogFragmentClosure(this));
	        return alertDialogBuilder.create();
	    }
	}
	
	@Override
	public boolean dontShowNewMessageNotification() {
		return true;
	}
}

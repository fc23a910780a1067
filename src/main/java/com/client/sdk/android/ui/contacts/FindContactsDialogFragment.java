/*
 * Shows a dialog that reads phone numbers and email addresses from the device contacts, asks the
 * contact controller obtained from DonkyClient to find matching contacts, and lets the user add
 * the matches. In onStart the fragment registers itself as a find-contacts listener, and the
 * controller's callbacks switch the dialog between the finding, found, none-found and failed
 * views. Each view records its state in currentAction. Only that state survives a saved instance,
 * so onStart rebuilds the view from it and searches again when the found list or the read details
 * are gone. The listener is removed again on save and on dismiss.
 */
package com.client.sdk.android.ui.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.FindContactsListener;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.R;

import java.util.LinkedList;
import java.util.List;

public class FindContactsDialogFragment extends DialogFragment implements FindContactsListener {

    /**
     * State codes held in currentAction. Each showAs method sets its own code, and onStart uses
     * the code to pick which view to restore.
     */
    private static final int ACTION_FINDING = 0x00;
    private static final int ACTION_FOUND = 0x01;
    private static final int ACTION_FAILED = 0x02;
    private static final int ACTION_NONE_FOUND = 0x03;
    private static final int ACTION_ADDING = 0x04;

    private static final String STATE_ACTION = "action";

    private TextView title;
    private TextView success;
    private TextView failure;
    private ViewGroup foundLayout;
    private TextView foundNumber;
    private TextView description;
    private ProgressBar progress;

    /**
     * Written only by the showAs methods, and saved in onSaveInstanceState under STATE_ACTION.
     * Defaults to ACTION_FINDING when no saved state exists.
     */
    private int currentAction;
    private List<Contact> foundContacts;
    /**
     * Null until getContactDetails runs. They are nulled again on save, so onStart can tell
     * whether details were already read for this search.
     */
    private List<String> contactEmails;
    private List<String> contactPhoneNumbers;

    /**
     * Optional external listener. notifyClose forwards dismissal to it, after the fragment has
     * unregistered from contact callbacks.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * A target fragment that implements this is told to show its invite screen when the user picks
     * invite in the none-found view. Only showInvite is called here.
     */
    public interface FindContactTargetFragment {
        public void showInvite();
        public void showAddContact();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View currentView = inflater.inflate(R.layout.dk_contact_find, null);

        title = (TextView) currentView.findViewById(R.id.dk_contact_find_title);
        success = (TextView) currentView.findViewById(R.id.dk_contact_find_success);
        failure = (TextView) currentView.findViewById(R.id.dk_contact_find_failure);
        foundLayout = (ViewGroup) currentView.findViewById(R.id.dk_contact_find_found);
        foundNumber = (TextView) currentView.findViewById(R.id.dk_contact_find_found_number);
        description = (TextView) currentView.findViewById(R.id.dk_contact_find_description);
        progress = (ProgressBar) currentView.findViewById(R.id.dk_contact_find_progress);

        builder.setView(currentView);

        // The saved state can only be a code written by a showAs method. If the key is absent, the
        // dialog falls back to finding.
        if(savedInstanceState != null) {
            currentAction = savedInstanceState.getInt(STATE_ACTION, ACTION_FINDING);
        } else {
            currentAction = ACTION_FINDING;
        }

        // Placeholder buttons; their text and listeners are set once the dialog is shown.
        builder.setNegativeButton("-", null);
        builder.setPositiveButton("-", null);

        AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onStart() {
        // DialogFragment shows its dialog during super.onStart, so the dialog's buttons exist only
        // after this call. The showAs methods below depend on them.
        super.onStart();

        // Registered before any search starts, so callbacks from a search begun just below are not
        // missed.
        DonkyClient.getInstance().getContactController().getFindContactsListeners().add(this);

        switch(currentAction) {
            case ACTION_FINDING:
                showAsFinding();

                // Only starts a search when no details have been read yet. A recreated instance,
                // or one whose state was saved, has null lists, so it searches again while its
                // state is still FINDING.
                if(contactEmails == null && contactPhoneNumbers == null) {
                    startFinding();
                }
                break;
            case ACTION_FOUND:
                // foundContacts is never saved, so a recreated instance in the found state has no
                // list to count. It searches again instead of showing a null list.
                if(foundContacts == null) {
                    showAsFinding();
                    startFinding();
                } else {
                    showAsFound();
                }
                break;
            case ACTION_FAILED:
                showAsFailed();
                break;
            case ACTION_NONE_FOUND:
                showAsNoneFound();
                break;
            case ACTION_ADDING:
                showAsAdding();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(STATE_ACTION, currentAction);

        // Stops callbacks while the fragment may be stopped; onStart registers it again. Nulling
        // the lists makes onStart in the finding state run a new search.
        DonkyClient.getInstance().getContactController().getFindContactsListeners().remove(this);
        contactEmails = null;
        contactPhoneNumbers = null;
    }

    @Override
    public void contactsFound(List<Contact> contacts) {
        // The list must be stored before showAsFound, because that method reads its size.
        this.foundContacts = contacts;
        showAsFound();
    }

    @Override
    public void findContactsError(DonkyException exception) {
        showAsFailed();
    }

    @Override
    public void noContactsFound() {
        showAsNoneFound();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        notifyClose();
    }

    /**
     * Removing the listener first means a search still in flight cannot update a closed dialog.
     */
    private void notifyClose() {
        DonkyClient.getInstance().getContactController().getFindContactsListeners().remove(this);

        if(onDismissListener != null) {
            onDismissListener.onDismiss(getDialog());
        }
    }

    // actions
    private void startFinding() {
        // Clears any earlier result, so the found state is not restored with a stale list.
        this.foundContacts = null;

        // read the contact details.
        getContactDetails();

        try {
            // Phone numbers are passed first, then emails. A DonkyException thrown here switches
            // straight to the failed view; results and other errors arrive through the listener
            // callbacks.
            DonkyClient.getInstance().getContactController().findContacts(contactPhoneNumbers, contactEmails);
        } catch (DonkyException exception) {
            showAsFailed();
        }
    }

    private void startAdding() {
        showAsAdding();

        try {
            DonkyClient.getInstance().getContactController().addFoundContacts(foundContacts);
            // The dialog closes as soon as addFoundContacts returns without throwing. The adding
            // view shows only while that call runs.
            dismiss();
        } catch (DonkyException exception) {
            showAsFailed();
        }
    }

    private void getContactDetails() {
        contactEmails = new LinkedList<String>();
        contactPhoneNumbers = new LinkedList<String>();

        // A single budget shared by phone numbers and emails, with phone numbers taking it first.
        // Example: with a limit of 10 and 7 distinct numbers, at most 3 emails are read. With 10
        // numbers, the email query is skipped entirely.
        int maxContactsToFind = DonkyController.getInstance().getConfigurationController().getContactsToFindLimit();

        // Find phone numbers.
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phones.moveToNext()) {
            // The check runs before each add, so the list never exceeds the limit. With a limit of
            // 0 the loop stops at the first row, and both lists stay empty.
            if(contactPhoneNumbers.size() >= maxContactsToFind) {
                break;
            }

            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // Empty values and duplicates are skipped. contains scans the linked list, so the cost
            // of each check grows with the number of values already kept.
            if(!TextUtils.isEmpty(phoneNumber) && !contactPhoneNumbers.contains(phoneNumber)) {
                contactPhoneNumbers.add(phoneNumber);
            }
        }
        phones.close();

        // Find email addresses.
        if(contactPhoneNumbers.size() < maxContactsToFind) {
            // Reached only when phone numbers left part of the budget unused.
            Cursor emails = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
            while (emails.moveToNext()) {
                // Counts both lists against the limit, so the combined total never exceeds it.
                if(contactEmails.size() + contactPhoneNumbers.size() >= maxContactsToFind) {
                    break;
                }

                String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));

                if(!TextUtils.isEmpty(email) && !contactEmails.contains(email)) {
                    contactEmails.add(email);
                }
            }
            emails.close();
        }
    }

    // UI
    private void showAsFinding() {
        currentAction = ACTION_FINDING;

        title.setText(R.string.dk_contact_find_finding_title);

        success.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
        foundLayout.setVisibility(View.GONE);

        description.setText(R.string.dk_contact_find_finding_description);
        progress.setVisibility(View.VISIBLE);

        // getButton is only meaningful once the dialog is shown, which is why the showAs methods
        // run from onStart and from callbacks, and never from onCreateDialog.
        AlertDialog d = (AlertDialog)getDialog();
        setCancelButton();

        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setVisibility(View.GONE);
    }

    private void showAsFound() {
        currentAction = ACTION_FOUND;

        title.setText(R.string.dk_contact_find_found_title);

        success.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
        foundLayout.setVisibility(View.VISIBLE);

        // Shows how many contacts the controller matched.
        foundNumber.setText(Integer.toString(foundContacts.size()));

        description.setText(R.string.dk_contact_find_found_description);
        progress.setVisibility(View.GONE);

        AlertDialog d = (AlertDialog)getDialog();
        setCancelButton();

        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setVisibility(View.VISIBLE);
        positive.setText(R.string.dk_contact_find_found_add);
        // Replacing the button's own click listener means a click runs only this code, so the
        // dialog stays open while the adding view shows.
        positive.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAdding();
            }
        });
    }

    private void showAsAdding() {
        currentAction = ACTION_ADDING;

        title.setText(R.string.dk_contact_find_adding_title);
        title.setVisibility(View.VISIBLE);

        success.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
        foundLayout.setVisibility(View.GONE);

        description.setText(R.string.dk_contact_find_adding_description);
        progress.setVisibility(View.VISIBLE);

        AlertDialog d = (AlertDialog)getDialog();
        setCancelButton();

        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setVisibility(View.GONE);
    }

    private void showAsFailed() {
        showAsFailed(R.string.dk_contact_find_failed_description);
    }

    private void showAsFailed(int errorMessageId) {
        currentAction = ACTION_FAILED;

        description.setText(errorMessageId);

        title.setVisibility(View.GONE);
        success.setVisibility(View.GONE);
        failure.setText(R.string.dk_contact_find_failed_title);
        failure.setVisibility(View.VISIBLE);
        foundLayout.setVisibility(View.GONE);

        description.setText(errorMessageId);
        progress.setVisibility(View.GONE);

        AlertDialog d = (AlertDialog)getDialog();
        // Unlike the other views, this one also works without a dialog, and then updates only the
        // text views.
        if(d != null) {
            setCancelButton();

            Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setVisibility(View.GONE);
        }
    }

    private void showAsNoneFound() {
        currentAction = ACTION_NONE_FOUND;

        title.setText(R.string.dk_contact_find_none_found_title);
        title.setVisibility(View.VISIBLE);

        success.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
        foundLayout.setVisibility(View.GONE);

        // The none-found description comes from the client settings, not from a string resource.
        description.setText(DonkyController.getInstance().getConfigurationController().getClientSettings().getNoContactsFoundMessage());
        progress.setVisibility(View.GONE);

        AlertDialog d = (AlertDialog)getDialog();
        // Uses different cancel text from the other views.
        setCancelButton(R.string.dk_contact_find_none_found_negitive);

        Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setVisibility(View.VISIBLE);
        positive.setText(R.string.dk_contact_find_none_found_invite);
        positive.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the target is told to show invites, so the
                // dismiss listeners run first.
                dismiss();

                Fragment f = getTargetFragment();
                // instanceof is already false for null, so the target is used only if it
                // implements FindContactTargetFragment.
                if(f != null && f instanceof FindContactTargetFragment) {
                    ((FindContactTargetFragment) f).showInvite();
                }
            }
        });
    }

    private void setCancelButton() {
        setCancelButton(R.string.dk_contact_find_negitive);
    }

    /**
     * Shared by every view. It rebinds the negative button so that any click just dismisses, which
     * in turn triggers onDismiss and notifyClose.
     */
    private void setCancelButton(int textId) {
        AlertDialog d = (AlertDialog)getDialog();
        Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setText(textId);
        negative.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}

/*
 * Runs a dialog that takes an external user id, asks the client's contact controller to add that
 * contact, and then shows progress, failure or success. The chosen step is kept in currentAction,
 * with the trimmed id in contactExternalId; both are saved in onSaveInstanceState and read back in
 * onCreateDialog. onStart registers the fragment as an add-contact listener and redraws the UI
 * through the matching showAs method, and later listener callbacks switch state through the same
 * methods. onDismiss removes the listener and passes the close on to an optional outside listener.
 */
package com.client.sdk.android.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.AddContactException;
import com.client.sdk.android.core.contacts.AddContactListener;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.ui.R;

/**
 * A {@link android.support.v4.app.DialogFragment} used for the adding of a contact.
 * It will track {@link AddContactListener} events to update the UI.
 * <p/>
 * <p>Simply invoke this fragment using
 * {@code AddContactDialogFragment addContacts = new AddContactDialogFragment();
 * addContacts.show(getSupportFragmentManager(), "addContacts");}
 */
public class AddContactDialogFragment extends DialogFragment implements AddContactListener {

    // Track which state the dialog was showing so it can be restored after re orientation.

    private static final int ACTION_ADD = 0; //show UI to type in a contact
    private static final int ACTION_ADDING = 1; //waiting on add
    private static final int ACTION_FAILED = 2; //show UI after a failed add
    private static final int ACTION_SUCCESS = 3; // show UI using the added contact
    /**
     * Bundle keys; the values written in onSaveInstanceState are read back in onCreateDialog.
     */
    private static final String STATE_ACTION = "action";
    private static final String STATE_EXTERNAL_ID = "externalId";

    private TextView success;
    private TextView failure;
    private TextView description;
    private ProgressBar progress;
    private EditText externalId;
    /**
     * Holds one of the ACTION_ constants; onStart switches on it to rebuild the UI, so every
     * showAs method sets it first.
     */
    private int currentAction;
    /**
     * The trimmed id typed by the user. It is empty while in the add state and never null after
     * onCreateDialog.
     */
    private String contactExternalId;
    /**
     * Optional; notifyClose calls it after the fragment unregisters, and it may stay null.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Allows an external listener to listen for dialog close events.
     *
     * @param l the listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        this.onDismissListener = l;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies its own container once
        // setView is called.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dk_contact_add, null);
        success = (TextView) layout.findViewById(R.id.dk_contact_add_success);
        failure = (TextView) layout.findViewById(R.id.dk_contact_add_failure);
        description = (TextView) layout.findViewById(R.id.dk_contact_add_description);
        externalId = (EditText) layout.findViewById(R.id.dk_contact_add_external_id);
        progress = (ProgressBar) layout.findViewById(R.id.dk_contact_add_progress);

        builder.setView(layout);

        externalId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME action whose id equals this resource id, or IME_NULL (a hardware Enter
                // key), starts the add; returning true consumes the event so the key is not
                // handled again.
                if (actionId == R.id.dk_contact_add_external_id || actionId == EditorInfo.IME_NULL) {
                    startAdd();
                    return true;
                }
                return false;
            }
        });

        externalId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // When the field gains focus, the dialog window keeps the soft keyboard shown
                    // and resizes, so the buttons stay above the keyboard.
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        // getInt falls back to ACTION_ADD when the key is missing, and a missing id becomes "", so
        // the showAs calls in onStart always get a non-null string.
        if (savedInstanceState != null) {
            currentAction = savedInstanceState.getInt(STATE_ACTION, ACTION_ADD);
            contactExternalId = savedInstanceState.getString(STATE_EXTERNAL_ID);

            if (contactExternalId == null) {
                contactExternalId = "";
            }
        } else {
            currentAction = ACTION_ADD;
            contactExternalId = "";
        }

        // Puts the saved id back in the field, so text typed before a rotation survives it.
        externalId.setText(contactExternalId);

        // These are placeholder title and buttons with no listeners; they exist only so
        // AlertDialog creates both buttons. The showAs methods replace the text and click handlers
        // once the dialog is shown.
        builder.setTitle("-");
        builder.setNegativeButton("-", null);
        builder.setPositiveButton("-", null);

        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        // super.onStart shows the dialog, so getDialog and getButton return live objects in the
        // showAs calls below.
        super.onStart();

        // The dialog listens for add results from its start until it is dismissed, so a result that
        // arrives while it is stopped is applied. Every state change goes through the showAs
        // methods, so each state's UI is rebuilt from currentAction and contactExternalId.
        DonkyClient.getInstance().getContactController().getAddContactListeners().add(this);

        // display the current state.
        switch (currentAction) {
            case ACTION_ADD:
                showAsAdd();
                break;
            case ACTION_ADDING:
                showAsAdding();
                break;
            // A restored failure always shows the default failed description. For example, a
            // "contact exists" error before a rotation comes back as the generic not-found text,
            // because the message id is not saved.
            case ACTION_FAILED:
                showAsFailed(contactExternalId);
                break;
            case ACTION_SUCCESS:
                showAsSuccess(contactExternalId);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving only the step and the id is enough, because onStart rebuilds everything else from
        // these two.
        outState.putInt(STATE_ACTION, currentAction);
        outState.putString(STATE_EXTERNAL_ID, contactExternalId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void contactAdded(Contact contact) {
        // Shows the id reported by the returned contact. The showAs parameter shadows the field,
        // so contactExternalId keeps the typed value.
        showAsSuccess(contact.getExternalId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void contactAddError(String externalUserId, DonkyException error) {
        // Any error reported through the listener maps to the one generic failure message; the
        // exception detail is not shown.
        showAsFailed(externalUserId, R.string.dk_contact_add_failed_generic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void contactNotFound(String externalUserId) {
        // A missing contact uses the single-argument overload, which gives the default failed
        // description.
        showAsFailed(externalUserId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering here stops add results from touching views of a dialog that has been
        // dismissed.
        notifyClose();
    }

    private void notifyClose() {
        DonkyClient.getInstance().getContactController().getAddContactListeners().remove(this);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(getDialog());
        }
    }

    private void startAdd() {
        // Trimming means "  abc " is sent as "abc". Input that is empty or only spaces does
        // nothing, and the dialog stays in the add state.
        contactExternalId = externalId.getText().toString().trim();

        if (!TextUtils.isEmpty(contactExternalId)) {
            hideKeyboard();
            // The adding state is set before the request, so any result UI applied afterwards, by
            // the catch blocks below or by a listener callback, is not overwritten by it.
            showAsAdding();
            try {
                DonkyClient.getInstance().getContactController().addContact(contactExternalId);
            } catch (DonkyException e) {
                showAsFailed(contactExternalId, R.string.dk_contact_add_failed_generic);
            } catch (AddContactException e) {
                // A rejected add defaults to "contact exists", unless the exception says the user
                // tried to add themselves.
                int errId = R.string.dk_contact_add_failed_contact_exists;
                if (e.isAttemptedToAddSelf()) {
                    errId = R.string.dk_contact_add_failed_current_user;
                }
                showAsFailed(contactExternalId, errId);
            }
        }
    }

    private void showAsAdd() {
        currentAction = ACTION_ADD;
        // Only the stored id is cleared; the EditText keeps whatever text it already holds.
        contactExternalId = "";

        description.setText(R.string.dk_contact_add_description);
        success.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
        externalId.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        AlertDialog d = (AlertDialog) getDialog();
        d.setTitle(R.string.dk_contact_add_title);
        setCancelButton();
        Button positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setText(R.string.dk_contact_add_positive);
        // Setting the Button's own click listener replaces AlertDialog's default handler, so
        // pressing it no longer dismisses the dialog automatically.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAdd();
            }
        });
        positive.setEnabled(true);
    }

    private void showAsAdding() {
        currentAction = ACTION_ADDING;

        description.setText(R.string.dk_contact_add_progress_description);
        success.setVisibility(View.GONE);
        failure.setVisibility(View.GONE);
        externalId.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        AlertDialog d = (AlertDialog) getDialog();
        d.setTitle(R.string.dk_contact_add_progress_title);
        setCancelButton();
        Button positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setText(R.string.dk_contact_add_positive);
        // While waiting, the positive button is inert and disabled; only cancel can close the
        // dialog.
        positive.setOnClickListener(null);
        positive.setEnabled(false);
    }

    /**
     * Used for not-found results and restored failures, always with the default failure
     * description.
     */
    private void showAsFailed(String contactExternalId) {
        showAsFailed(contactExternalId, R.string.dk_contact_add_failed_description);
    }

    private void showAsFailed(String contactExternalId, int errorMessageId) {
        currentAction = ACTION_FAILED;

        description.setText(errorMessageId);
        success.setVisibility(View.GONE);
        // The failed id is shown in the failure view. The parameter shadows the field, so the
        // stored id is left unchanged.
        failure.setText(contactExternalId);
        failure.setVisibility(View.VISIBLE);
        externalId.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        AlertDialog d = (AlertDialog) getDialog();
        // A listener callback can arrive while no dialog is attached. The views are still updated,
        // and onStart redraws the buttons from currentAction later.
        if (d != null) {
            d.setTitle(R.string.dk_contact_add_failed_title);
            setCancelButton();
            Button positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setText(R.string.dk_contact_add_failed_positive);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry returns to the add state rather than resending, so the user can edit
                    // the id first.
                    showAsAdd();
                }
            });
            positive.setEnabled(true);
            // Focus moves to the retry button because the input field is now hidden.
            positive.requestFocus();
        }
    }

    private void showAsSuccess(String contactExternalId) {
        currentAction = ACTION_SUCCESS;

        description.setText(R.string.dk_contact_add_success_description);
        success.setText(contactExternalId);
        success.setVisibility(View.VISIBLE);
        failure.setVisibility(View.GONE);
        externalId.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            d.setTitle(R.string.dk_contact_add_success_title);
            Button negative = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Success hides cancel, so the positive button is the only way to close the dialog
            // from here.
            negative.setVisibility(View.GONE);
            Button positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setText(R.string.dk_contact_add_success_positive);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            positive.setEnabled(true);
        }
    }

    private void setCancelButton() {
        // Shared by the add, adding and failed states; it assumes the dialog exists, and callers
        // only reach it after onStart or behind a null check.
        Button negative = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setText(R.string.dk_contact_add_negitive);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissing so it does not stay open over the
                // activity.
                hideKeyboard();
                dismiss();
            }
        });
    }

    private void hideKeyboard() {
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            Window window = currentActivity.getWindow();
            if (window != null) {
                // Sets the activity window to keep the keyboard hidden, then also closes the
                // current keyboard through InputMethodManager using the field's window token.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(externalId.getWindowToken(), 0);
            }
        }
    }
}

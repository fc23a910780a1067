/*
 * Shows the contacts in a tab list, keeps that list current, and offers add, find, invite, delete,
 * message and details actions. The fragment registers itself as a contact listener once its view
 * exists and unregisters in onDestroy. Every contact change triggers refresh(). The filter text
 * and exclusion settings are kept in fields and passed to the adapter through
 * notifyAdapterOfFilter, which does nothing until an adapter exists and the fragment is attached.
 * The selection mode and whether the add-or-find chooser was open are saved to the instance bundle
 * and restored on recreation. The action-mode menu items are shown or hidden from the current
 * selection.
 */
package com.client.sdk.android.ui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.contacts.ContactListener;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.DonkyTabFragment;
import com.client.sdk.android.ui.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ContactListener so contactsUpdated is called on changes, and
 * FindContactTargetFragment so the find dialog, which targets this fragment, can call
 * showAddContact and showInvite.
 */
public class ContactsListFragment extends DonkyTabFragment<ContactsListAdapter, Contact> implements ContactListener, FindContactsDialogFragment.FindContactTargetFragment {

    public static final String Tag = "ContactsListFragment";
    private static final String KEY_ALLOW_SELECTION = "allowSelection";
    private static final String TAG_ADD_CONTACT = "AddContact";
    private static final String TAG_FIND_CONTACTS = "FindContacts";

    private ContactsListListener contactsListListener;

    /**
     * Exclusion settings come from the two setters and are applied to the adapter together with
     * the inherited filter; excludeContacts stays null until a setter runs.
     */
    private List<Contact> excludeContacts;
    private boolean excludeStandardContacts;
    private boolean isRemoveAllContacts;

    private ContactController contactController;
    private AssetController assetController;
    private ConfigurationController configurationController;


    private final Logger log = LoggerFactory.getLogger(ContactsListFragment.class);
    /**
     * Starts true from the constructor and is overwritten only from the saved bundle or by
     * setAllowSelection.
     */
    private boolean allowSelection;
    private static final String KEY_ADD_CONTACT_DIALOG_SHOWING = "addContactDialogShowing";
    /**
     * The add-or-find chooser is a plain AlertDialog, which the fragment manager does not restore,
     * so it is kept here to dismiss it in onDestroy and to record in the saved state whether it
     * was showing.
     */
    private AlertDialog addContactDialog;
    private static final String TAG_CONTACT_DETAILS = "ContactDetails";
    private boolean allowAdd;
    private boolean allowInvite;

    /**
     * Controllers and the add and invite flags are read from the client singleton once at
     * construction, so configuration changes made later do not reach this instance.
     */
    public ContactsListFragment() {
        DonkyClient donkyClient = DonkyClient.getInstance();
        this.contactController = donkyClient.getContactController();
        this.assetController = donkyClient.getAssetController();
        this.configurationController = donkyClient.getConfigurationController();
        this.allowSelection = true;

        this.allowAdd = configurationController.isManualContactInviteEnabled();
        this.allowInvite = configurationController.isInviteEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The containsKey check keeps the constructor default of true when nothing was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ALLOW_SELECTION)) {
            this.allowSelection = savedInstanceState.getBoolean(KEY_ALLOW_SELECTION);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the removal in onDestroy; without it the controller would keep calling back
        // into a destroyed fragment.
        contactController.getContactListeners().add(this);

        ListView lv = getListView();
        // On API 19 and above the fast-scroll thumb is pinned visible; older versions only enable
        // it. The NewApi suppression covers this guarded call.
        if (Build.VERSION.SDK_INT >= 19) {
            lv.setFastScrollAlwaysVisible(true);
        } else {
            lv.setFastScrollEnabled(true);
        }

        // Reopens the chooser when the flag written in onSaveInstanceState says it was showing at
        // save time.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ADD_CONTACT_DIALOG_SHOWING) && savedInstanceState.getBoolean(KEY_ADD_CONTACT_DIALOG_SHOWING, false)) {
            showAddContactDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the fragment's activity.
        if (addContactDialog != null && addContactDialog.isShowing()) {
            addContactDialog.dismiss();
        }
        contactController.getContactListeners().remove(this);

        super.onDestroy();
    }


    /**
     * Invalidating the options menu makes onCreateOptionsMenu run again, so add and invite
     * visibility follow the new value; while detached only the field changes.
     */
    public void setAllowSelection(boolean allowSelection) {
        this.allowSelection = allowSelection;
        
        //Update the menu - Activity must be attached
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }

    }

    /**
     * Keeps the current filter text and replaces all three exclusion settings.
     */
    public void setExcludedContacts(List<Contact> excludeContacts, boolean excludeStandardContacts, boolean isRemoveAllContacts) {
        this.excludeContacts = excludeContacts;
        this.excludeStandardContacts = excludeStandardContacts;
        this.isRemoveAllContacts = isRemoveAllContacts;
        notifyAdapterOfFilter();
    }

    /**
     * Unlike setExcludedContacts this also sets the inherited filter, and it leaves
     * isRemoveAllContacts at its previous value.
     */
    public void setFilterAndExcludedContacts(String filter, List<Contact> excludeContacts, boolean excludeStandardContacts) {
        this.filter = filter;
        this.excludeContacts = excludeContacts;
        this.excludeStandardContacts = excludeStandardContacts;
        notifyAdapterOfFilter();
    }

    @Override
    protected int getNoItemsStringId() {
        return R.string.dk_contact_no_items;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The items are looked up first so that a menu already inflated by the host is reused
        // rather than inflated twice; after the fallback both items are expected to exist.
        MenuItem add = menu.findItem(R.id.dk_action_add);
        MenuItem invite = menu.findItem(R.id.dk_action_invite);
        if (add == null || invite == null) {
            //The parent location will take care of inflating when it can.
            super.onCreateOptionsMenu(menu, inflater);
            add = menu.findItem(R.id.dk_action_add);
            invite = menu.findItem(R.id.dk_action_invite);
        }
        // Selection overrides configuration: with allowAdd true but allowSelection false, add
        // stays hidden.
        add.setVisible(allowAdd && isAllowSelection());
        invite.setVisible(allowInvite && isAllowSelection());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add and invite count as handled; every other item goes to the base class.
        boolean result = true;
        if (item.getItemId() == R.id.dk_action_add) {
            showAddContactDialog();
        } else if (item.getItemId() == R.id.dk_action_invite) {
            sendInvite();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void showAddContactDialog() {
        // With find-contacts enabled the user picks between adding and finding; otherwise the add
        // dialog opens directly. Any open chooser is dismissed first, so only one is tracked.
        if (DonkyController.getInstance().getConfigurationController().getClientSettings().isFindContactsEnabled()) {
            if (addContactDialog != null && addContactDialog.isShowing()) {
                addContactDialog.dismiss();
            }

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(R.string.dk_contact_add_find_title);
            b.setMessage(R.string.dk_contact_add_find_message);

            b.setPositiveButton(R.string.dk_contact_add_find_add, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAddDialog();
                }
            });
            b.setNeutralButton(R.string.dk_contact_add_find_find, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFindDialog();
                }
            });
            addContactDialog = b.create();
            // The chooser closes only through its buttons or the back key.
            addContactDialog.setCanceledOnTouchOutside(false);
            addContactDialog.show();
        } else {
            showAddDialog();
        }
    }


    /**
     * The client builds the invite intent, and it is wrapped in a system chooser titled from
     * resources.
     */
    private void sendInvite() {
        Intent sendIntent = DonkyClient.getInstance().sendInvite();
        startActivity(Intent.createChooser(sendIntent, getString(R.string.dk_contact_invite_title)));
    }

    @Override
    public ContactsListAdapter createAdapter() {
        return new ContactsListAdapter(getActivity(), contactController, assetController);
    }

    @Override
    public String getTitle() {
        return configurationController.getAppContactsTitle();
    }

    @Override
    public int getMenuId() {
        return R.menu.dk_contacts;
    }

    @Override
    public boolean isAllowSelection() {
        return allowSelection;
    }

    public void setContactsListListener(ContactsListListener contactsListListener) {
        this.contactsListListener = contactsListListener;
    }

    /**
     * Returns false when no listener is set. isAllContactsSelected is true only when the list
     * holds exactly one item and that item is non-standard: a count of 1 with a non-standard entry
     * gives true, and a count of 3 gives false.
     */
    @Override
    protected boolean onListItemClickAction(int position) {
        if (contactsListListener != null) {
            Contact contact = listAdapter.getT(position);
            boolean isAllContactsSelected = listAdapter.getCount() == 1 && !contact.isStandard();
            return contactsListListener.contactSelected(contact, isAllContactsSelected);
        } else {
            return false;
        }
    }

    @Override
    protected DonkyTabFragment<ContactsListAdapter, Contact>.DonkyTabActionModeCallback createActionModeCallback() {
        return new DonkyTabActionModeCallback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns whether any item visibility changed, so the action mode redraws only
                // when needed.
                return updateCorrectActionMenuItems(menu);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.dk_contacts_action, menu);

                // Hides delete from the start when configuration disables it;
                // updateCorrectActionMenuItems keeps it hidden afterwards.
                if (!configurationController.isDeleteContactEnabled()) {
                    menu.findItem(R.id.dk_action_delete).setVisible(false);
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = false;
                if (item.getItemId() == R.id.dk_action_delete) {
                    deleteSelectedContacts();
                    handled = true;
                } else if (item.getItemId() == R.id.dk_action_create_message) {
                    Activity activity = getActivity();
                    // Messaging runs only if the host activity implements
                    // ContactsListActionListener; otherwise the click is still reported as
                    // handled.
                    if (activity instanceof ContactsListActionListener) {
                        ContactsListActionListener contactsListActionListener = ((ContactsListActionListener) activity);

                        final List<Contact> contacts = listAdapter.getSelectedTs();
                        final int nonStandardContactCount = listAdapter.getNonStandardContactCount();

                        // True when the first selected contact is non-standard and the selection
                        // size equals the adapter's non-standard count. With 4 non-standard
                        // contacts listed, selecting all 4 gives true and selecting 3 gives false.
                        boolean isAllNonStandardContactsSelected = (!contacts.isEmpty() && !contacts.get(0).isStandard() && nonStandardContactCount == contacts.size());

                        contactsListActionListener.createMessage(contacts, isAllNonStandardContactsSelected, contacts.get(0).isStandard());
                        finishActionMode();
                    }

                    handled = true;
                } else if (item.getItemId() == R.id.dk_action_contact_details) {
                    // Details open only for exactly one selected non-standard contact; other
                    // selections do nothing but still count as handled.
                    final List<Contact> contacts = listAdapter.getSelectedTs();

                    if (contacts.size() == 1) {
                        Contact contact = contacts.get(0);
                        if (contact != null && !contact.isStandard()) {
                            String displayName = contact.getDisplayName();
                            String extarnalUserId = contact.getExternalId();
                            displayContactDetaisDialog(displayName, contact.getAvatarId(), extarnalUserId, contact.getInternalId());
                        }
                    }
                    handled = true;
                }

                return handled;
            }
        };
    }

    @Override
    public void contactsUpdated(List<Contact> newContacts, List<Contact> updatedContacts, List<Contact> deletedContacts) {
        // The three change lists are ignored; the whole list reloads.
        refresh();
    }


    /**
     * The list refreshes before the dialog opens and again when it is dismissed, so contacts added
     * in the dialog appear.
     */
    private void showAddDialog() {
        refresh();
        // Create and show the dialog.
        AddContactDialogFragment add = new AddContactDialogFragment();
        add.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });

        // Show the dialog.
        add.show(getActivity().getSupportFragmentManager(), TAG_ADD_CONTACT);
    }

    private void showFindDialog() {
        refresh();
        // Create and show the dialog.
        FindContactsDialogFragment find = new FindContactsDialogFragment();
        // The target fragment lets the find dialog call back into showAddContact and showInvite
        // here.
        find.setTargetFragment(this, 0);
        find.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });

        // Show the dialog.
        find.show(getActivity().getSupportFragmentManager(), TAG_FIND_CONTACTS);
    }


    /**
     * Holds the values set before show() and writes them to the saved bundle, because a recreated
     * fragment is built through the no-argument constructor with empty fields.
     */
    public static class ContactDetaisDialogFragment extends DialogFragment {

        /**
         * This key stores the external id, not a message.
         */
        private static final String TAG_MESSAGE = "message";
        private static final String TAG_TITLE = "title";
        private static final String TAG_AVATAR_ID = "avatarId";
        private static final String TAG_INTERNAL_ID = "internalId";

        String title;
        String avatarId;
        String contactExternalId;
        String contactInternalId;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setInternalId(String contactInternalId) {
            this.contactInternalId = contactInternalId;
        }

        public void setAvatarId(String avatarId) {
            this.avatarId = avatarId;
        }

        /**
         * The parameter is stored as the external id despite its name.
         */
        public void setExternalId(String dialogMessage) {
            this.contactExternalId = dialogMessage;
        }

        public ContactDetaisDialogFragment() {
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState(bundle);
            bundle.putString(TAG_TITLE, title);
            bundle.putString(TAG_MESSAGE, contactExternalId);
            bundle.putString(TAG_AVATAR_ID, avatarId);
            bundle.putString(TAG_INTERNAL_ID, contactInternalId);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // On recreation the fields come from the bundle; on first show they come from the
            // setters.
            if (savedInstanceState != null) {
                this.title = savedInstanceState.getString(TAG_TITLE);
                this.contactExternalId = savedInstanceState.getString(TAG_MESSAGE);
                this.avatarId = savedInstanceState.getString(TAG_AVATAR_ID);
                this.contactInternalId = savedInstanceState.getString(TAG_INTERNAL_ID);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(title);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root is enough here because the AlertDialog supplies the
            // container for the view.
            View dialoglayout = inflater.inflate(R.layout.dk_contact_details_dialog, null);
            alertDialogBuilder.setView(dialoglayout);


            ImageView avatar = (ImageView) dialoglayout.findViewById(R.id.details_dialog_avatar);
            TextView id = (TextView) dialoglayout.findViewById(R.id.details_dialog_external_id);
            id.setText(contactExternalId);

            // An empty or null external id shows the default avatar without loading anything;
            // otherwise the asset controller loads the avatar for the internal id and avatar id
            // into the image view, with the default drawable passed for both remaining image
            // arguments.
            if (TextUtils.isEmpty(contactExternalId)) {
                avatar.setImageResource(R.drawable.dk_contacts_avatar_default);
            } else {
                DonkyClient.getInstance().getAssetController()
                        .loadAsset(contactInternalId, avatarId,
                                avatar, R.drawable.dk_contacts_avatar_default,
                                R.drawable.dk_contacts_avatar_default);
            }

            alertDialogBuilder.setPositiveButton(getString(R.string.dk_contact_details_popup_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return alertDialogBuilder.create();
        }
    }


    private void displayContactDetaisDialog(final String displayName, final String avatarId, final String contactExternalId, final String contactInternalId) {

        // If a details dialog with this tag already exists, nothing new is shown, which prevents
        // stacked duplicates from repeated taps.
        ContactDetaisDialogFragment dialogFragment = (ContactDetaisDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_CONTACT_DETAILS);

        if (dialogFragment == null) {
            final String title = displayName;

            // The dialog fragment is created and shown on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Create and show the dialog.
                    ContactDetaisDialogFragment dialogFragment = new ContactDetaisDialogFragment();
                    dialogFragment.setTitle(title);
                    dialogFragment.setExternalId(contactExternalId);
                    dialogFragment.setAvatarId(avatarId);
                    dialogFragment.setInternalId(contactInternalId);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), TAG_CONTACT_DETAILS);
                }
            });
        }
    }

    /**
     * Called by the find dialog through its target-fragment interface.
     */
    @Override
    public void showAddContact() {
        showAddDialog();
    }

    @Override
    public void showInvite() {
        sendInvite();
    }

    @Override
    protected void notifyAdapterOfFilter() {
        // Before the adapter exists, or while detached, this returns without effect. The values
        // stay in the fields and reach the adapter only on a later call.
        if (listAdapter != null && isAdded()) {
            setListShownNoAnimation(true);
            ((ContactsListAdapter) listAdapter).setFilter(filter, excludeContacts, excludeStandardContacts, isRemoveAllContacts);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_ALLOW_SELECTION, allowSelection);
        // Read back in onViewCreated to reopen the chooser.
        outState.putBoolean(KEY_ADD_CONTACT_DIALOG_SHOWING, addContactDialog != null && addContactDialog.isShowing());
    }


    private void deleteSelectedContacts() {
        final List<Contact> contacts = ((ContactsListAdapter) listAdapter).getSelectedTs();
        // Does nothing for a null or empty selection. The plural form is chosen by the selection
        // count, with the first contact's name as the format argument.
        if (contacts != null && contacts.size() > 0) {

            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            String msg = getResources().getQuantityString(R.plurals.dk_contact_delete_confirm, contacts.size(), contacts.get(0).getDisplayName());
            b.setMessage(msg);
            b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Standard contacts are skipped without notice. A failure is logged and the
                    // loop goes on, so one failed delete does not stop the others. The list then
                    // reloads and selection mode ends.
                    for (Contact c : contacts) {
                        try {
                            if (!c.isStandard()) {
                                contactController.deleteContact(c);
                            }
                        } catch (DonkyException e) {
                            log.error("Error deleting contact", e);
                        }
                    }

                    ((ContactsListAdapter) listAdapter).reloadData();
                    finishActionMode();
                }
            });
            // A null listener means "no" only closes the dialog.
            b.setNegativeButton(android.R.string.no, null);
            b.show();
        }
    }


    /**
     * Decides delete and message visibility from the selection. If deletion is disabled, delete is
     * hidden and message stays visible. With one contact selected, only delete is hidden when that
     * contact is standard. With several selected, any standard contact hides both. For example,
     * two selected with one standard hides both, and a standard contact alone hides only delete.
     */
    private boolean updateCorrectActionMenuItems(Menu menu) {
        final List<Contact> contacts = ((ContactsListAdapter) listAdapter).getSelectedTs();

        MenuItem deleteItem = menu.findItem(R.id.dk_action_delete);
        MenuItem createMessage = menu.findItem(R.id.dk_action_create_message);
        MenuItem displayDetais = menu.findItem(R.id.dk_action_contact_details);

        boolean canDelete = true;
        boolean canCreateMessage = true;
        if (!configurationController.isDeleteContactEnabled()) {
            canDelete = false;
        } else {
            if (contacts.size() == 1) {
                Contact sel = contacts.get(0);

                if (sel.isStandard()) {
                    canDelete = false;
                }
            } else {
                for (Contact cont : contacts) {
                    if (cont.isStandard()) {
                        canDelete = false;
                        canCreateMessage = false;
                        break;
                    }
                }
            }
        }

        boolean updated = false;
        // Visibility is written only when it differs, and the return value signals whether this
        // happened.
        if (canDelete != deleteItem.isVisible() || canCreateMessage != createMessage.isVisible()) {
            deleteItem.setVisible(canDelete);

            createMessage.setVisible(canCreateMessage);
            updated = true;
        }

        // Details visibility is set on every call but does not affect the return value; it is
        // shown only for a single non-standard contact.
        if (contacts.size() != 1) {
            displayDetais.setVisible(false);
        } else {

            if (!contacts.get(0).isStandard()) {
                displayDetais.setVisible(true);
            } else {
                displayDetais.setVisible(false);
            }
        }

        return updated;
    }
}

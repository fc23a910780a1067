/*
 * Android compound view that shows the recipients of a message, either as one chip per contact
 * with an optional text input, or as a single read-only summary line. It keeps two lists.
 * Conversation contacts come from a thread's participants and cannot be removed by tapping.
 * Additional contacts are added by the caller and can be removed by tapping their chip.
 * configureContactUI rebuilds every child view from these lists, and each change is reported to
 * the ToContactsListener through filterContacts. In read-only mode, a layout listener shortens the
 * summary to fit the width, and a tap expands or collapses it. Instance state stores only contact
 * internal ids, which are resolved again through DonkyClient controllers on restore.
 */
package com.client.sdk.android.ui.contacts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.message.ConversationThread;
import com.client.sdk.android.core.message.MessageController;
import com.client.sdk.android.core.message.Participants;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToContactsView extends LinearLayout {

    private final Logger log = LoggerFactory.getLogger(ToContactsView.class);

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, so a rename must be
     * made in both places.
     */
    private static final String KEY_CONVERSATION_CONTACTS = "conversationContacts";
    private static final String KEY_ADDITIONAL_CONTACTS = "additionalContacts";
    private static final String KEY_IS_READ_ONLY = "isReadOnly";
    private static final String KEY_IS_ALLOW_ADD = "isAllowAdd";
    private static final String KEY_IS_SHOW_ADD_NOT_READ_ONLY = "isShowAddWhenNotReadOnly";
    private static final String KEY_IS_ALLOW_TEXT = "isAllowText";
    private static final String KEY_CONVERSATION_ID = "conversationId";

    /**
     * Participants of conversationThread other than the current user, filled by addParticipants;
     * their chips are built with canRemove false.
     */
    private List<Contact> conversationContacts;
    /**
     * Contacts added through addContact; deDuplicateAdditionalContacts replaces this list with a
     * new ArrayList on every rebuild, so a list obtained earlier from getAdditionalContacts can
     * stop reflecting the view.
     */
    private List<Contact> additionalContacts;
    /**
     * When non-null, addAddUI never creates the text input, and chips for standard or
     * messaging-identity contacts show the thread's most recent title.
     */
    private ConversationThread conversationThread;
    private ToContactsListener toContactsListener;
    private ViewGroup toListView;
    private ImageView addIcon;
    private boolean readOnly;
    private TextView readOnlyTextView;
    /**
     * Flipped by tapping the read-only text; while true, adjustReadOnlyTextLengthIfRequired does
     * not shorten the summary.
     */
    private boolean readOnlyExpanded;
    /**
     * Both separators are loaded from resources in addReadOnlyUI; the "last" one goes before the
     * final name and before the "others" count.
     */
    private String toSeparator;
    private String toSeparatorLast;
    /**
     * Contacts currently named in the read-only text: createToList fills it with every contact,
     * and the layout listener removes entries from the end.
     */
    private List<Contact> readOnlyToVisible;
    /**
     * Set to true in init; setAllowAdd forces it false when app contacts are disabled in client
     * settings.
     */
    private boolean allowAdd;
    private boolean showAddWhenNotReadOnly = true;
    private boolean allowAddContactTextInput;

    /**
     * Kept as a field so removeAllToViews can unregister the same instance that addReadOnlyUI
     * registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener readOnlyLayoutListener;
    /**
     * Detached in removeAddUI before the input view is discarded, so a removed input stops
     * reporting text.
     */
    private TextWatcher addContactTextWatcher;

    /**
     * Applied to each new text input in addAddUI, so set it before the input is created for it to
     * take effect.
     */
    private View.OnFocusChangeListener addContactFocusChangeListener;

    public ToContactsView(Context context) {
        super(context);
        init(context);
    }

    public ToContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public ToContactsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setToContactsListener(ToContactsListener _toContactsListener) {
        toContactsListener = _toContactsListener;
    }

    /**
     * Removes every child whose tag holds a contact, conversation chips included, but empties only
     * additionalContacts; it neither rebuilds the UI nor notifies the listener.
     */
    public void clear() {
        removeAdditionalContactViews();
        additionalContacts.clear();
    }

    /**
     * Empties both lists and the visible-name list without rebuilding views or calling the
     * listener.
     */
    public void clearAll() {
        clear();
        if (conversationContacts != null) {
            conversationContacts.clear();
        }
        if (readOnlyToVisible != null) {
            readOnlyToVisible.clear();
        }
    }

    /**
     * Replaces the conversation contacts with every participant except the user, then rebuilds the
     * chips and reports the new contact set through notifyFilter.
     */
    public void addParticipants(ConversationThread _conversationThread, Participants participants) {
        clearConversationContacts();
        conversationThread = _conversationThread;
        for (Contact contact : participants.getContacts()) {
            if (!participants.isUser(contact)) {
                conversationContacts.add(contact);
            }
        }
        configureContactUI(false);
        notifyFilter();
    }

    private void clearConversationContacts() {
        removeContactViews(conversationContacts);
        conversationContacts.clear();
    }

    /**
     * Matches chips to contacts by internal id. The views are collected first and removed
     * afterwards, because removing children while looping over indices would skip the next child.
     */
    private void removeContactViews(List<Contact> contactsToRemove) {
        if (contactsToRemove == null || contactsToRemove.size() == 0) return;

        List<View> viewsToRemove = new ArrayList<View>(toListView.getChildCount());
        for (int i = 0; i < toListView.getChildCount(); i++) {
            View child = toListView.getChildAt(i);
            ContactUITag tag = (ContactUITag) child.getTag();
            if (tag == null) {
                continue;
            }
            Contact contact = tag.getContact();
            for (Contact contactToRemove : contactsToRemove) {
                if (contactToRemove != null && contactToRemove.getInternalId().equals(contact.getInternalId())) {
                    viewsToRemove.add(child);
                    break;
                }
            }
        }
        for (View view : viewsToRemove) {
            toListView.removeView(view);
        }
    }

    /**
     * No duplicate check happens here; a contact that is also a conversation contact is dropped by
     * deDuplicateAdditionalContacts during the rebuild that follows.
     */
    public void addContact(Contact contact, boolean isAllContactSelected) {
        additionalContacts.add(contact);
        if (readOnly) {
            updateReadonlyUI();
        }
        configureContactUI(isAllContactSelected);
        notifyFilter();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * The requested value is honoured only when client settings enable app contacts; otherwise add
     * stays disabled, and the icon visibility is recomputed either way.
     */
    public void setAllowAdd(boolean _allowAdd) {
        if(DonkyController.getInstance().getConfigurationController().getClientSettings().isAppContactsEnabled()) {
            allowAdd = _allowAdd;
            setAddVisibility();
        } else {
            allowAdd = false;
            setAddVisibility();
        }
    }

    public boolean isShowAddWhenNotReadOnly() {
        return showAddWhenNotReadOnly;
    }
    /**
     * The parameter name says read-only, but the value controls the add icon when the view is
     * editable; see setAddVisibility.
     */
    public void setShowAddWhenNotReadOnly(boolean _showAddWhenReadOnly) {
        showAddWhenNotReadOnly = _showAddWhenReadOnly;

        setAddVisibility();
    }

    /**
     * Adds or removes the text input immediately. As with setAllowAdd, the request is overridden
     * to false when app contacts are disabled.
     */
    public void setAllowAddContactTextInput(boolean _allowAddContactTextInput) {
        if(DonkyController.getInstance().getConfigurationController().getClientSettings().isAppContactsEnabled()) {
            allowAddContactTextInput = _allowAddContactTextInput;
            if (allowAddContactTextInput) {
                addAddUI();
            } else {
                removeAddUI();
            }
        } else {
            allowAddContactTextInput = false;
            removeAddUI();
        }
    }

    /**
     * Rebuilds only when the mode actually changes, switching between chips and the summary line.
     */
    public void setReadOnly(boolean _readOnly) {
        if (readOnly != _readOnly) {
            readOnly = _readOnly;
            setAddVisibility();
            configureContactUI(false);
        }
    }

    public boolean hasContacts() {
        return conversationContacts.size() > 0 || additionalContacts.size() > 0;
    }

    /**
     * Checks both lists and stops at the first standard contact. A true result keeps the text
     * input from being added by addAddUI and after each chip.
     */
    public boolean hasStandardContacts() {
        boolean containStandard = false;
        List<Contact> conversationAndAdditionalContacts = new ArrayList<Contact>(
                conversationContacts.size() + additionalContacts.size());
        conversationAndAdditionalContacts.addAll(conversationContacts);
        conversationAndAdditionalContacts.addAll(additionalContacts);
        for (Contact c : conversationAndAdditionalContacts) {
            if (c.isStandard()) {
                containStandard = true;
                break;
            }
        }
        return containStandard;
    }

    public List<Contact> getConversationContacts() {
        return conversationContacts;
    }

    public List<Contact> getAdditionalContacts() {
        return additionalContacts;
    }

    /**
     * Returns a new list with conversation contacts first, then additional ones; the listener
     * receives it as the contacts to exclude.
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<Contact>(conversationContacts.size() + additionalContacts.size());
        contacts.addAll(conversationContacts);
        contacts.addAll(additionalContacts);
        return contacts;
    }

    public void setAddContactFocusChangeListener(View.OnFocusChangeListener listener) {
        addContactFocusChangeListener = listener;
    }

    /**
     * Only changes the visibility of an input that already exists; it does nothing when the input
     * is absent, for example in read-only mode.
     */
    public void showOrHideAddUI(boolean toHide) {
        EditText addText = (EditText)toListView.findViewById(R.id.dk_contact_to_add_input);
        if (addText != null) {
            if(toHide) {
                addText.setVisibility(View.GONE);
            } else {
                addText.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * The superclass state is nested under "instanceState" so onRestoreInstanceState can hand it
     * back. Contacts are stored as internal ids, and an empty list stores nothing.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        if (conversationThread != null) {
            bundle.putString(KEY_CONVERSATION_ID, conversationThread.getConversationId());
        }
        saveContacts(bundle, KEY_CONVERSATION_CONTACTS, conversationContacts);
        saveContacts(bundle, KEY_ADDITIONAL_CONTACTS, additionalContacts);
        bundle.putBoolean(KEY_IS_READ_ONLY, readOnly);
        bundle.putBoolean(KEY_IS_ALLOW_ADD, allowAdd);
        bundle.putBoolean(KEY_IS_SHOW_ADD_NOT_READ_ONLY, showAddWhenNotReadOnly);
        bundle.putBoolean(KEY_IS_ALLOW_TEXT, allowAddContactTextInput);
        return bundle;
    }

    /**
     * The thread must be restored before loadContacts runs, because conversation contacts are
     * resolved as participants of conversationThread. If the lookup throws, the error is logged
     * and the previous thread is kept. Non-Bundle state goes straight to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            removeAllToViews();

            String conversationId = bundle.getString(KEY_CONVERSATION_ID);
            if (conversationId != null) {
                try {
                    conversationThread = DonkyClient.getInstance().getMessageController().getConversation(conversationId);
                } catch (DonkyException e) {
                    log.error("Error loading conversation thread", e);
                }
            }

            readOnly = bundle.getBoolean(KEY_IS_READ_ONLY);
            allowAdd = bundle.getBoolean(KEY_IS_ALLOW_ADD);
            showAddWhenNotReadOnly = bundle.getBoolean(KEY_IS_SHOW_ADD_NOT_READ_ONLY);
            allowAddContactTextInput = bundle.getBoolean(KEY_IS_ALLOW_TEXT);
            conversationContacts = loadContacts(bundle, KEY_CONVERSATION_CONTACTS, true, false);
            additionalContacts = loadContacts(bundle, KEY_ADDITIONAL_CONTACTS, false, true);

            // Unwraps the superclass state saved in onSaveInstanceState, so the superclass
            // receives the object it produced.
            state = bundle.getParcelable("instanceState");

            // The input is re-added here, and again by configureContactUI, which first clears
            // every child; the flags set above decide whether it appears.
            addAddUI();
            setAddVisibility();
            configureContactUI(false);
            notifyFilter();
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Inflates the layout into this view and wires the add icon. The listener and watcher are
     * created once so the same instances can later be unregistered.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_contact_to, this, true);
        conversationContacts = new LinkedList<Contact>();
        additionalContacts = new LinkedList<Contact>();
        addIcon = (ImageView)findViewById(R.id.dk_contact_to_add);
        toListView = (ViewGroup)findViewById(R.id.dk_contact_to_list);
        addIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyShow();
            }
        });

        readOnlyLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adjustReadOnlyTextLengthIfRequired();
            }
        };

        addContactTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                onContactAddTextChanged(s.toString(), hasContacts());
            }
        };

        // Add starts enabled; setAllowAdd may turn it off later depending on client settings.
        allowAdd = true;
    }

    /**
     * Asks the listener whether the icon should stay visible when editable and applies the answer
     * before asking it to show the contact picker. Without a listener, a tap does nothing.
     */
    private void notifyShow() {
        if (toContactsListener != null) {
            boolean val = toContactsListener.isShowAddWhenNotReadOnly();
            setShowAddWhenNotReadOnly(val);
            toContactsListener.showContacts();
        }
    }

    /**
     * Passes every chosen contact together with hasContacts() as the listener's isMulty flag.
     */
    private void notifyFilter() {
        if (toContactsListener != null) {
            toContactsListener.filterContacts(getAllContacts(), hasContacts());
        }
    }

    private void configureContactUI(boolean isAllContactsSelected) {
        // Every rebuild removes all child views, including the text input and read-only text; the
        // input is added back after the contacts unless read-only or all contacts are selected.
        removeAllToViews();
        // Runs before the chips are built, so a contact in both lists appears once, as a
        // non-removable conversation chip.
        deDuplicateAdditionalContacts();
        if (!readOnly) {
            for (Contact conversationContact : conversationContacts) {
                addContactView(conversationContact, false, isAllContactsSelected);
            }
            for (Contact additionalContact : additionalContacts) {
                addContactView(additionalContact, true, isAllContactsSelected);
            }
            if (!isAllContactsSelected) {
                addAddUI();
            }
        } else {
            addReadOnlyUI();
        }
    }

    /**
     * Builds one chip and tags it with its contact. Contacts that are neither standard nor
     * messaging identities show their display name. The others show the thread's most recent title
     * when it is non-empty, and the display name otherwise.
     */
    private void addContactView(Contact contact, boolean canRemove, boolean isAllContactsSelected) {
        if (contact == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contactView = inflater.inflate(R.layout.dk_contact_to_chosen, toListView, false);
        TextView contactText = (TextView)contactView.findViewById(R.id.dk_contact_to_chosen);
        if (!contact.isStandard() && !contact.isMessagingIdentity()) {
            contactText.setText(contact.getDisplayName());
        } else {
            if (conversationThread != null) {
                String mostRecentTitle = conversationThread.getMostRecentTitle();
                if (mostRecentTitle == null || mostRecentTitle.isEmpty()) {
                    contactText.setText(contact.getDisplayName());
                } else {
                    contactText.setText(conversationThread.getMostRecentTitle());
                }
            } else {
                contactText.setText(contact.getDisplayName());
            }
        }
        // The input is removed before the chip is added and put back afterwards, so it stays after
        // the last chip.
        boolean removed = removeAddUI();
        toListView.addView(contactView);
        if (removed) {
            // The input is not restored when all contacts are selected or a standard contact is
            // present.
            if (!isAllContactsSelected && !hasStandardContacts()) {
                addAddUI();
            }
        }

        contactView.setTag(new ContactUITag(contact, canRemove));
        if (canRemove) {
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactUITag tag = (ContactUITag)v.getTag();
                    Contact contact = tag.getContact();
                    toListView.removeView(v);
                    // Looked up by internal id rather than by object, because
                    // deDuplicateAdditionalContacts may have replaced the list since the chip was
                    // created.
                    int pos = indexOf(additionalContacts, contact);
                    additionalContacts.remove(pos);
                    notifyFilter();
                    // After a removal, text input and the add icon are requested again; both
                    // requests remain subject to the app-contacts client setting.
                    setAllowAddContactTextInput(true);
                    setShowAddWhenNotReadOnly(true);
                    setAllowAdd(true);
                    setAddVisibility();
                }
            });
        }
        // A standard contact disables the text input and the add icon. The removable-chip handler
        // above turns them back on.
        if (contact.isStandard()) {
            setAllowAddContactTextInput(false);
            setAllowAdd(false);
            setAddVisibility();
        }

    }

    /**
     * Builds a new list that keeps only additional contacts whose internal id is absent from
     * conversationContacts; for example, additional [A, B] with conversation [B] becomes [A].
     */
    private void deDuplicateAdditionalContacts() {
        ArrayList<Contact> newList = new ArrayList<Contact>(additionalContacts.size());
        for (Contact additional : additionalContacts) {
            if (!contains(conversationContacts, additional)) {
                newList.add(additional);
            }
        }
        additionalContacts = newList;
    }

    /**
     * Returns true only if an input was found and removed, which lets addContactView know whether
     * to restore it.
     */
    private boolean removeAddUI() {
        boolean result = false;
        EditText addText = (EditText)toListView.findViewById(R.id.dk_contact_to_add_input);
        if (addText != null) {
            addText.removeTextChangedListener(addContactTextWatcher);
            toListView.removeView(addText);
            toListView.invalidate();
            result = true;
        }
        return result;
    }

    /**
     * Always removes any existing input first. A new one is created only when text input is
     * allowed, no conversation thread is set and no standard contact is chosen. It takes focus at
     * once.
     */
    private void addAddUI() {
        removeAddUI();
        if (allowAddContactTextInput && conversationThread == null && !hasStandardContacts()) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.dk_contact_to_add, toListView, false);
            EditText addText = (EditText)addView.findViewById(R.id.dk_contact_to_add_input);
            if (addText != null) {
                toListView.addView(addText);
                addText.addTextChangedListener(addContactTextWatcher);
                addText.requestFocus();
                addText.setOnFocusChangeListener(addContactFocusChangeListener);
                // A tap on an empty input reports focus to the focus listener, so a tap on an
                // already-focused field still triggers it.
                addText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(addContactFocusChangeListener != null){
                            String text = ((EditText) v).getText().toString().trim();
                            if (TextUtils.isEmpty(text))
                                addContactFocusChangeListener.onFocusChange(v, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * The watcher passes hasContacts() as the last argument, together with the typed text and
     * every chosen contact.
     */
    private void onContactAddTextChanged(String text, boolean isContainStandard) {
        if (toContactsListener != null) {
            toContactsListener.filterContacts(getAllContacts(), text, isContainStandard);
        }
    }

    /**
     * Rewrites the full, unshortened list and resets readOnlyToVisible; the layout listener can
     * then shorten it again.
     */
    private void updateReadonlyUI() {
        TextView contactTo = (TextView)toListView.findViewById(R.id.dk_contact_to_read_only);
        if (contactTo != null) {
            contactTo.setText(createToList());
        }
    }

    /**
     * Clears all children, reloads the separators, then inflates the summary text and registers
     * the layout listener that shortens it.
     */
    private void addReadOnlyUI() {
        removeAllToViews();

        toSeparator = getResources().getString(R.string.dk_contact_to_separator);
        toSeparatorLast= getResources().getString(R.string.dk_contact_to_separator_last);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contactView = inflater.inflate(R.layout.dk_contact_to_list, toListView, false);
        readOnlyTextView = (TextView)contactView.findViewById(R.id.dk_contact_to_read_only);

        readOnlyTextView.getViewTreeObserver().addOnGlobalLayoutListener(readOnlyLayoutListener);
        readOnlyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReadOnlyExpanded();
            }
        });

        String toList = createToList();
        readOnlyTextView.setText(toList);
        toListView.addView(readOnlyTextView);
    }

    // Drops trailing names one at a time until the collapsed list fits the view width.
    private void adjustReadOnlyTextLengthIfRequired() {
        // Stops when one name is left, when the width is still 0 before the first layout, when the
        // text fits, or while expanded. For example, with four names that are too wide, the last
        // name is dropped, the text becomes three names plus an others count of 1, and it is
        // measured again.
        if (readOnlyTextView != null && readOnlyToVisible.size() > 1 && !readOnlyExpanded) {
            int textViewSize = readOnlyTextView.getWidth();
            if (textViewSize > 0) {
                float textSize = readOnlyTextView.getPaint().measureText(readOnlyTextView.getText().toString());
                if (textSize > textViewSize) {
                    readOnlyToVisible.remove(readOnlyToVisible.size() - 1);
                    readOnlyTextView.setText(createToListFromVisible());
                    adjustReadOnlyTextLengthIfRequired();
                }
            }
        }
    }

    /**
     * Rebuilds the full list in both directions; on collapse, the next layout pass shortens it
     * again through readOnlyLayoutListener.
     */
    private void toggleReadOnlyExpanded() {
        readOnlyExpanded = !readOnlyExpanded;
        String toList = createToList();
        readOnlyTextView.setText(toList);
    }

    /**
     * The "last" separator goes only before the final name overall. For conversation [A, B] and
     * additional [C], the text is A, separator, B, last separator, C; if there are no additional
     * contacts, B gets the last separator.
     */
    private String createToList() {
        readOnlyToVisible = new ArrayList<Contact>(conversationContacts.size() + additionalContacts.size());

        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < conversationContacts.size(); i++) {
            Contact contact = conversationContacts.get(i);
            appendContactToList(buf, contact, additionalContacts.size() == 0 && i == conversationContacts.size() - 1);
            readOnlyToVisible.add(contact);
        }

        for (int i = 0; i < additionalContacts.size(); i++) {
            Contact contact = additionalContacts.get(i);
            appendContactToList(buf, contact, i == additionalContacts.size() - 1);
            readOnlyToVisible.add(contact);
        }
        return buf.toString();
    }

    /**
     * Joins the visible names with the normal separator, then appends the last separator and a
     * plural string for the hidden count. With five contacts and three visible, numOthers is 2.
     */
    private String createToListFromVisible() {
        StringBuilder buf = new StringBuilder();
        for (Contact contact : readOnlyToVisible) {
            appendContactToList(buf, contact, false);
        }
        int numOthers = (conversationContacts.size() + additionalContacts.size()) - readOnlyToVisible.size();
        buf.append(toSeparatorLast);
        buf.append(getResources().getQuantityString(R.plurals.dk_contact_to_separator_others, numOthers, numOthers));
        return buf.toString();
    }

    /**
     * No separator is added before the first name, because the buffer is still empty.
     */
    private void appendContactToList(StringBuilder buf, Contact contact, boolean isLast) {
        if (buf.length() > 0) {
            if (!isLast) {
                buf.append(toSeparator);
            } else {
                buf.append(toSeparatorLast);
            }
        }
        buf.append(contact.getDisplayName());
    }

    /**
     * Only internal ids are stored; an empty list writes no key, and loadContacts turns the
     * missing array into an empty list.
     */
    private void saveContacts(Bundle bundle, String key, List<Contact> contacts) {
        if (contacts.size() > 0) {
            String[] c = new String[contacts.size()];
            for (int i = 0; i < contacts.size(); i++) {
                c[i] = contacts.get(i).getInternalId();
            }
            bundle.putStringArray(key, c);
        }
    }

    /**
     * Conversation ids are resolved as participants of conversationThread, others through the
     * contact controller. An id that throws is logged, and an id that resolves to null is skipped,
     * so the restored list can be shorter than the saved one.
     */
    private List<Contact> loadContacts(Bundle bundle, String key, boolean fromConversation, boolean canRemove) {
        List<Contact> contacts = new LinkedList<Contact>();
        String[] c = bundle.getStringArray(key);
        if (c != null) {
            DonkyClient dc = DonkyClient.getInstance();
            ContactController contactController = dc.getContactController();
            MessageController messageController = dc.getMessageController();
            for (int i = 0; i < c.length; i++) {
                Contact contact = null;
                try {
                    if (fromConversation) {
                        contact = messageController.getParticipant(conversationThread, c[i]);
                    } else {
                        contact = contactController.getContact(c[i]);
                    }
                } catch (DonkyException e) {
                    log.error("Error loading contact", e);
                }
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    /**
     * Removes every child whose ContactUITag holds a non-null contact, whichever list the contact
     * belongs to. It collects first and removes afterwards so that indices do not shift during the
     * loop.
     */
    private void removeAdditionalContactViews() {
        if (toListView != null) {
            List<View> viewsToRemove = new ArrayList<View>(toListView.getChildCount());
            for (int i = 0; i < toListView.getChildCount(); i++) {
                View child = toListView.getChildAt(i);
                if (child != null) {
                    ContactUITag tag = (ContactUITag) child.getTag();
                    if (tag != null) {
                        Contact contact = tag.getContact();
                        if (contact != null) {
                            viewsToRemove.add(child);
                        }
                    }
                }
            }
            for (View view : viewsToRemove) {
                toListView.removeView(view);
            }
        }
    }

    /**
     * Compares by internal id and skips null entries; returns -1 for a null or empty list or when
     * there is no match.
     */
    private int indexOf(List<Contact> list, Contact item) {
        int result = -1;
        if (list != null && list.size() > 0) {
            int pos = 0;
            for (Contact c : list) {
                if (c != null && c.getInternalId().equals(item.getInternalId())) {
                    return pos;
                }
                pos++;
            }
        }
        return result;
    }

    private boolean contains(List<Contact> list, Contact item) {
        return indexOf(list, item) >= 0;
    }

    /**
     * The icon shows when add is allowed and the view is either read-only or set to show add when
     * editable. For example, an editable view with showAddWhenNotReadOnly false hides the icon.
     */
    private void setAddVisibility() {
        if (allowAdd && (readOnly || showAddWhenNotReadOnly)) {
            addIcon.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the layout listener from the read-only text before clearing, using the older
     * method name below API 16, so a discarded view stops resizing the summary.
     */
    @TargetApi(16)
    private void removeAllToViews() {
        TextView contactTo = (TextView)toListView.findViewById(R.id.dk_contact_to_read_only);
        if (contactTo != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                contactTo.getViewTreeObserver().removeGlobalOnLayoutListener(readOnlyLayoutListener);
            } else {
                contactTo.getViewTreeObserver().removeOnGlobalLayoutListener(readOnlyLayoutListener);
            }
        }
        toListView.removeAllViews();
    }

    /**
     * Stored as each chip's view tag so click handlers and removal loops can map a view back to
     * its contact.
     */
    private class ContactUITag {
        private Contact contact;
        private ContactUITag(Contact contact, boolean deletable) {
            this.contact = contact;
        }
        public Contact getContact() {
            return contact;
        }
    }

    /**
     * filterContacts receives the contacts to exclude. The second overload also carries the text
     * typed in the input.
     */
    public interface ToContactsListener {
        boolean isShowAddWhenNotReadOnly();
        void showContacts();
        void filterContacts(List<Contact> forbidden, boolean isMulty);
        void filterContacts(List<Contact> forbidden, String filterSuffix, boolean isMulty);
    }

}

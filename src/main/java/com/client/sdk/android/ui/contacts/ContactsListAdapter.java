package com.client.sdk.android.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.core.contacts.ContactController;
import com.client.sdk.android.core.contacts.ContactCursorIterator;
import com.client.sdk.android.internal.database.CursorIterator;
import com.client.sdk.android.ui.DonkyListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A {@link android.widget.BaseAdapter} to provide a list of contacts to a list view. Uses the {@link com.client.sdk.android.core.contacts.ContactController} for data lookups,
 * automatically handles scroll indexing and {@link android.widget.ImageView} assignment.
 */
public class ContactsListAdapter extends DonkyListAdapter<Contact> implements SectionIndexer {
    private ContactController contactController;
    private AssetController assetController;
    private Context context;

    private List<String> excludeContactInternalIds;
    private List<String> newExcludeContactInternalIds;

    private String[] sections;
    private HashMap<String, Integer> alphaIndexer;

    /**
     * Create an adapter for displaying contacts.
     * @param context the context
     * @param contactController an instance of the {@link com.client.sdk.android.core.contacts.ContactController}
     * @param assetController an instance of the {@link AssetController}
     */
    public ContactsListAdapter(Context context, ContactController contactController, AssetController assetController) {
        super();
        this.contactController = contactController;
        this.assetController = assetController;
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CursorIterator<Contact> createCursorIterator() {

        ContactCursorIterator iterator = null;

        // With isRemoveAllContacts set, an iterator with no cursor stands in for an empty list.
        // After a DonkyException the result is null.
        if (!this.isRemoveAllContacts) {
            try {
                iterator = contactController.getContactsForDisplay(filter, false, excludeContactInternalIds, null, excludeStandardContacts, excludeAppIdentities);
                setupScrollIndexSections(iterator, excludeContactInternalIds);
            } catch (DonkyException e) {
                e.printStackTrace();
            }
        } else {
            iterator = new ContactCursorIterator(null, null);
        }

        return iterator;
    }

    /**
     * Get count for non-standard contacts
     *
     * @return the number of non-standard contacts
     */
    public int getNonStandardContactCount() {
        int count = 0;
        try {
            ContactCursorIterator cursor = contactController.getContactsForDisplay(null, false, null, null, true, false);
            count = cursor.getCount();
            cursor.close();
        } catch (DonkyException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Based on the iterator we populate alphaIndexer's key with the string alphabets and
     * the relative position is mapped to its value. We use the excludeStandardContacts & excludeAppIdentities flags
     * to fetch the section specific indices
     */
    @SuppressLint("DefaultLocale")
    public void setupScrollIndexSections(ContactCursorIterator contactIterator, List<String> excludeContactInternalIds) {
        String currentSectionName;
        int currentIndex = 0;

        ContactCursorIterator sectionalContactIterator = null;
        alphaIndexer = new HashMap<>();

        // Finds the first list position of each initial letter by jumping through whole sections.
        // For example, with 3 contacts under "A" starting at 0, the next lookup starts at 3. A
        // section whose count is 0 still advances by 1 so the loop always ends.
        while (currentIndex < contactIterator.getCount()) {
            Contact contact = contactIterator.getForIndex(currentIndex);
            if (TextUtils.isEmpty(contact.getDisplayName())) {
                currentIndex++;
                continue;
            }
            currentSectionName = contact.getDisplayName().substring(0, 1).toUpperCase();
            ArrayList<String> searchContactInternalIds = null;
            // When a search filter is active, the section query is limited to the ids already in
            // the filtered result, so the section counts match the filtered list.
            if (filter != null) {
                searchContactInternalIds = new ArrayList<>(contactIterator.getCount());
                for (int i = 0; i < contactIterator.getCount(); i++) {
                    searchContactInternalIds.add(contactIterator.getForIndex(i).getInternalId());
                }
            }
            sectionalContactIterator = null;
            try {
                sectionalContactIterator = contactController.getContactsForDisplay(currentSectionName, true,
                        excludeContactInternalIds, searchContactInternalIds, excludeStandardContacts, excludeAppIdentities);
            } catch (DonkyException e) {
                e.printStackTrace();
            }

            // The first position seen for a letter wins, which holds even if a later jump lands
            // inside the same letter again.
            if (!alphaIndexer.containsKey(currentSectionName)) {
                alphaIndexer.put(currentSectionName, currentIndex);
            }
            int currentSectionCount = (sectionalContactIterator != null) ? sectionalContactIterator.getCount() : 0;
            if (sectionalContactIterator != null) {
                sectionalContactIterator.close();
            }
            currentIndex += (currentSectionCount == 0) ? 1 : currentSectionCount;
        }
        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // Sections are ordered by plain String order, which is how the scrubber lists letters.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPositionForSection(int section) {
        // An index outside the known sections maps to the top of the list.
        if (section < 0 || section >= sections.length) {
            return 0;
        }

        String sectionName = sections[section];
        Integer sectionIndex = alphaIndexer.get(sectionName);
        return (sectionIndex == null) ? 0 : sectionIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSectionForPosition(int pos) {
        for (int i = sections.length - 1; i >= 0; i--) {
            // Scans from the last section back and takes the first one whose start lies strictly
            // before pos. A position that is exactly the start of a section therefore maps to the
            // section before it.
            if (pos > alphaIndexer.get(sections[i]))
                return i;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Set a search term into the adapter, the adapter will reload its data provider and call notifyDatasetChanged.
     *
     * @param searchFilter the search term
     * @param excludeContacts contacts to leave out of the list
     * @param excludeStandardContacts true to leave out standard contacts
     * @param isRemoveAllContacts true to show no contacts at all
     */
    public void setFilter(String searchFilter, List<Contact> excludeContacts, boolean excludeStandardContacts, boolean isRemoveAllContacts) {
        newFilter = searchFilter;

        this.excludeStandardContacts = excludeStandardContacts;
        this.isRemoveAllContacts = isRemoveAllContacts;

        // An empty or null exclusion list is stored as null, so both compare as no exclusions.
        // Null contacts are skipped.
        if (excludeContacts != null && excludeContacts.size() != 0) {
            newExcludeContactInternalIds = new ArrayList<>(excludeContacts.size());
            for (Contact contact : excludeContacts) {
                if (contact != null) {
                    newExcludeContactInternalIds.add(contact.getInternalId());
                }
            }
        } else {
            newExcludeContactInternalIds = null;
        }

        // reload data based on the new settings
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactSummaryView view;
        if (convertView != null && convertView instanceof ContactSummaryView) {
            view = (ContactSummaryView) convertView;
        } else {
            view = new ContactSummaryView(context);
        }

        Contact contact = getT(position);

        String sectionName = null;
        boolean sectionStart = false;

        if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
            sectionName = contact.getDisplayName().substring(0, 1).toUpperCase();
            if (!TextUtils.isEmpty(sectionName) && alphaIndexer.get(sectionName) != null) {
                // The section header is shown only on the row at the letter's first indexed
                // position.
                sectionStart = (position == alphaIndexer.get(sectionName));
            }
        }

        view.setContact(contact, isSelected(position), assetController, sectionStart, sectionName);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        boolean searchChanged = hasNewFilter();
        boolean excludeContactChanged = hasNewExcludeContacts();

        // Reloads the data only when the filter or the exclusion ids really changed. Otherwise it
        // just redraws through the base notify.
        if (searchChanged || excludeContactChanged) {
            if (searchChanged) {
                filter = newFilter;
            }

            if (excludeContactChanged) {
                excludeContactInternalIds = newExcludeContactInternalIds;
                newExcludeContactInternalIds = excludeContactInternalIds;
            }

            reloadData();
        } else {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Compares the pending ids with the current ones as sets, ignoring order, after checking size.
     * Null and non-null always count as a change, and two nulls as no change.
     */
    private boolean hasNewExcludeContacts() {
        boolean excludeContactChanged = false;

        if (excludeContactInternalIds != null || newExcludeContactInternalIds != null) {

            //this list has data, new list is null
            if (excludeContactInternalIds != null && newExcludeContactInternalIds == null) {
                excludeContactChanged = true;
            } else if (newExcludeContactInternalIds != null && excludeContactInternalIds == null) {
                //this list is null, new list has data
                excludeContactChanged = true;
            } else if (excludeContactInternalIds.size() != newExcludeContactInternalIds.size()) {
                //lists have data with different size.
                excludeContactChanged = true;
            } else {
                //check each item to see if it is in the new list. Don't care about the index as lists are small.
                for (String id : excludeContactInternalIds) {
                    if (!newExcludeContactInternalIds.contains(id)) {
                        excludeContactChanged = true;
                        break;
                    }
                }
            }
        }

        return excludeContactChanged;
    }
}

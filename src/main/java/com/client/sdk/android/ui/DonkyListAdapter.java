/*
 * A paging list adapter that reads its rows from a CursorIterator supplied by the subclass through
 * createCursorIterator. It keeps the current selection as a list of positions. setFilter stages a
 * value in newFilter, and notifyDataSetChanged applies it by rebuilding the cursor, which also
 * empties the selection. reloadData must run before getCount or any selection method, because
 * cursorIterator and selected start as null.
 */
package com.client.sdk.android.ui;

import android.widget.BaseAdapter;

import com.client.sdk.android.internal.database.CursorIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Paging adapter allowing selection. Selection is cleared when changing filter.
 *
 * @param <T> List of object types.
 */
public abstract class DonkyListAdapter<T> extends BaseAdapter {

    /**
     * Use this to make sure we don't show app identities
     */
    protected boolean excludeAppIdentities = true;
    /**
     * Use this to exclude standard contacts
     */
    protected boolean excludeStandardContacts;
    /**
     * Enable removal of all contacts
     */
    protected boolean isRemoveAllContacts;
    /**
     * filter holds the value the current cursor was built with, and newFilter holds the requested
     * one. The two differ only until the next notifyDataSetChanged.
     */
    protected String filter;
    protected String newFilter;
    protected CursorIterator<T> cursorIterator;
    private List<Integer> selected;

    protected DonkyListAdapter() {
    }

    /**
     * A list position is used directly as the cursor index, and getItemId returns that same
     * position.
     */
    public T getT(int i) {
        return cursorIterator.getForIndex(i);
    }

    @Override
    public int getCount() {
        return cursorIterator.getCount();
    }

    @Override
    public Object getItem(int i) {
        return getT(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Items come back in the order their positions were selected, because selection appends to the
     * list.
     */
    public List<T> getSelectedTs() {
        List<Integer> indexes = getSelectedIndexes();
        List<T> contacts = new ArrayList<T>(indexes.size());

        for (Integer index : indexes) {
            contacts.add(getT(index));
        }

        return contacts;
    }

    public void setFilter(String filter) {

        // An empty string is stored as null. Switching between "" and null therefore counts as no
        // filter change and does not reload.
        if ("".equals(filter)) {
            this.newFilter = null;
        } else {
            this.newFilter = filter;
        }

        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    /**
     * Returns The actual indexes that are selected.
     *
     * @return Selected index list
     */
    public List<Integer> getSelectedIndexes() {
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void setSelected(int position, boolean isSelected, boolean withFilter) {

        // Boxing matters because remove(Object) removes the value, while remove(int) removes by
        // index. With selected = [5] and position 5, remove(int) would throw instead of emptying
        // the list.
        final Integer p = position;
        boolean dataSetChanged = false;

        if (isSelected && !selected.contains(p)) {
            selected.add(p);
            dataSetChanged = true;

        } else if (!isSelected && selected.contains(p)) {
            selected.remove(p);

            dataSetChanged = true;
        }

        // withFilter true goes through notifyDataSetChanged, which may apply a pending filter and
        // so clear the selection just made. false only redraws.
        if (dataSetChanged) {
            if (withFilter) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChangedWithoutFilter();
            }
        }
    }

    public void toggleSelected(int position, boolean withFilter) {

        final Integer p = position;

        if (selected.contains(p)) {
            selected.remove(p);
        } else {
            selected.add(p);
        }

        if (withFilter) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChangedWithoutFilter();
        }

    }

    public void deselectAll() {

        // Notifies only when something was actually selected. It goes through the filtering path,
        // so a pending filter is applied here too.
        boolean hadSelections = selected.size() > 0;
        if (hadSelections) {
            selected.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Closes the old cursor before replacing it. A fresh empty selection list is created, so every
     * reload drops the selection. The base notify is called directly, skipping the filter check in
     * the override.
     */
    public void reloadData() {
        if (cursorIterator != null) {
            if (cursorIterator.isOpen()) {
                cursorIterator.close();
            }
        }

        cursorIterator = createCursorIterator();

        this.selected = new ArrayList<Integer>(cursorIterator.getCount());

        super.notifyDataSetChanged();

    }

    public void close() {
        if (cursorIterator != null) {
            if (cursorIterator.isOpen()) {
                cursorIterator.close();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {

        if (hasNewFilter()) {

            // filter is assigned before reloadData, so the rebuilt cursor is made after the change
            // and hasNewFilter() is false afterwards.
            filter = newFilter;
            reloadData();

        } else {
            super.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChangedWithoutFilter() {

        super.notifyDataSetChanged();
    }

    /**
     * True when a filter was cleared or changed. For example: filter "ab" with newFilter null
     * gives true, both null gives false, and both "ab" gives false.
     */
    protected boolean hasNewFilter() {
        return (this.newFilter == null && this.filter != null) ||
                (this.newFilter != null && !this.newFilter.equals(this.filter));
    }

    protected abstract CursorIterator<T> createCursorIterator();

}

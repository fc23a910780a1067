/*
 * A list tab that fills itself from a DonkyListAdapter and offers multi-selection through a
 * support ActionMode. onCreateView creates and loads the adapter, and onViewCreated wires
 * long-press selection. A long press, or a tap while the action mode is open, toggles an item; the
 * action mode title shows the selected count and the mode finishes at zero. When the mode is
 * destroyed, the callback clears both the mode field and the adapter's selection. A single
 * position set through setSelected is kept in tabletSelection and re-applied after refresh. The
 * adapter is closed in onDestroy.
 */
package com.client.sdk.android.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public abstract class DonkyTabFragment<A extends DonkyListAdapter<T>, T> extends ListFragment implements AdapterView.OnItemLongClickListener {

    /**
     * Non-null only while the selection action mode is open. The callback's onDestroyActionMode
     * sets it back to null.
     */
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    /**
     * The list is shown only while this is false. It is stored so onViewCreated can apply a value
     * set before the view existed.
     */
    private boolean runningNotificationExchange;
    /**
     * -1 means no single selection to restore after a refresh.
     */
    private int tabletSelection = -1;

    protected A listAdapter;
    protected String filter;

    protected DonkyTabFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        // createAdapter may return null. The method then sets no adapter and skips the initial
        // load.
        listAdapter = createAdapter();

        if (listAdapter != null) {
            listAdapter.reloadData();
            setListAdapter(listAdapter);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(getNoItemsStringId()));
        setupListActions();
        // Applies a runningNotificationExchange value set earlier through onSelected while the
        // view did not yet exist.
        setListShown(!runningNotificationExchange);
    }

    public boolean isAllowSelection() {
        return true;
    }

    public void onUnselected() {
        finishActionMode();
    }

    public void onSelected(boolean runningNotificationExchange) {
        setRunningNotificationExchange(runningNotificationExchange);
    }

    public void setRunningNotificationExchange(boolean runningNotificationExchange) {
        this.runningNotificationExchange = runningNotificationExchange;
        // getView() is null before onCreateView finishes. In that case only the field is stored,
        // and onViewCreated applies it.
        if (getView() != null) {
            setListShown(!runningNotificationExchange);
        }
    }

    protected void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(getMenuId(), menu);
    }

    public abstract int getMenuId();

    public abstract A createAdapter();

    protected abstract boolean onListItemClickAction(int position);

    protected abstract int getNoItemsStringId();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Ends any action mode and clears the selection, then selects only this position. withFilter
     * false means a pending filter is not applied here; applying it would reload and drop the new
     * selection. A null t leaves nothing selected and tabletSelection at -1.
     */
    public void setSelected(T t, int position) {
        finishActionMode();
        if (listAdapter != null) {
            listAdapter.deselectAll();
        }
        tabletSelection = -1;
        if (t != null) {
            tabletSelection = position;
            listAdapter.setSelected(tabletSelection, true, false);
        }
    }

    /**
     * Returns the earliest selected item, because the adapter keeps positions in selection order.
     * It returns null when nothing is selected or there is no adapter.
     */
    public T getSelected() {

        if (listAdapter != null) {
            List<T> list = listAdapter.getSelectedTs();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }

        return null;
    }

    public int getSelectedPosition() {

        if (listAdapter != null) {
            List<Integer> list = listAdapter.getSelectedIndexes();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }

        return -1;
    }

    /**
     * Skipped while an action mode is open, so a reload does not wipe the user's multi-selection.
     * reloadData empties the selection, so tabletSelection is selected again afterwards.
     */
    public void refresh() {
        if (actionMode == null && listAdapter != null) {
            listAdapter.reloadData();
            listAdapter.notifyDataSetChanged();

            if (tabletSelection > -1) {
                listAdapter.setSelected(tabletSelection, true, false);
            }

        }
    }

    /**
     * The adapter's setFilter notifies straight away. A changed filter therefore reloads the
     * cursor at once and clears the selection.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        notifyAdapterOfFilter();
    }

    protected void notifyAdapterOfFilter() {

        if (listAdapter != null) {
            listAdapter.setFilter(filter);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        toggleSelected(position);
        return true;
    }

    /**
     * With no action mode open, a tap goes to the subclass first. If onListItemClickAction returns
     * false, the tap starts a selection instead.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (actionMode == null) {
            if (!onListItemClickAction(position)) {
                toggleSelected(position);
            }

        } else {
            toggleSelected(position);
        }
    }

    @Override
    public void onDestroy() {
        if (listAdapter != null) {
            listAdapter.close();
        }

        super.onDestroy();
    }

    /**
     * Does nothing when isAllowSelection() is false. With no mode open, it selects the position
     * and starts the action mode with the callback made in setupListActions, then titles it with
     * the count. With a mode open, it toggles the position: a count of zero finishes the mode,
     * whose callback clears the selection; otherwise it updates the title and invalidates the mode
     * so the callback can prepare its menu again.
     */
    private void toggleSelected(final int position) {

        if (isAllowSelection()) {
            DonkyListAdapter<?> listAdapter = (DonkyListAdapter<?>) getListAdapter();

            if (actionMode == null) {

                ActionBarActivity activity = (ActionBarActivity) getActivity();

                listAdapter.setSelected(position, true, false);
                actionMode = activity.startSupportActionMode(actionModeCallback);

                int num = listAdapter.getSelectedCount();
                actionMode.setTitle(Integer.toString(num));

                if (num == 0) {

                    toggleSelected(position);
                }
            } else {

                // withFilter false, so toggling only redraws and never applies a pending filter
                // that would reset the selection.
                listAdapter.toggleSelected(position, false);
                int count = listAdapter.getSelectedCount();
                if (count == 0) {
                    actionMode.finish();
                } else {
                    actionMode.setTitle(Integer.toString(count));
                    actionMode.invalidate();
                }
            }
        }
    }

    /**
     * Runs from onViewCreated. Subclasses that return false from isAllowSelection get no
     * long-press handling and no action-mode callback.
     */
    private void setupListActions() {
        ListView listView = getListView();
        if (isAllowSelection()) {
            actionMode = null;
            actionModeCallback = createActionModeCallback();

            listView.setLongClickable(true);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemLongClickListener(this);
        }
    }

    protected abstract DonkyTabActionModeCallback createActionModeCallback();

    public abstract String getTitle();

    /**
     * An inner class, so it can reach the fragment's actionMode field and adapter. Subclasses
     * supply the create, prepare and item-click parts of ActionMode.Callback.
     */
    public abstract class DonkyTabActionModeCallback implements ActionMode.Callback {

        protected DonkyTabActionModeCallback() {
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing the field lets the next toggle start a new mode and lets refresh() reload
            // again.
            DonkyTabFragment.this.actionMode = null;
            listAdapter.deselectAll();
        }

        /**
         * actionMode here resolves to the enclosing fragment's field, so this ends the fragment's
         * current mode if one is open.
         */
        protected void finish() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }
}

/*
 * Shows the user's tags as a checkable list and saves any changes when the fragment pauses.
 * onCreateView shows the progress view and asks the configuration controller for the tags through
 * a callback listener. On success the list is stored in tagOptionList and either bound to a
 * TagsListAdapter with a footer, or replaced by the no-items overlay when it is empty. Row clicks
 * and checkbox changes flip the selected flag on those same TagOption objects, and onPause sends
 * the whole list back through setTagsList. Load and save failures all go through onError, which
 * logs them and shows a toast.
 */
package com.client.sdk.android.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.TagOption;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays settings options for Tags and handles the events of those settings being changed (by entering or dismissing the fragment)
 */
public class TagsFragment extends ListFragment implements SettingsActivity.TitleFragment {
    /**
     * Stays null until the tag request succeeds, so onPause saves nothing if the fragment is left
     * before loading finishes. The adapter reads and changes this same list.
     */
    private List<TagOption> tagOptionList;
    private ConfigurationController configurationController;
    /**
     * Created on first use by getConfigurationListener and then reused on every later pause.
     */
    private ConfigurationController.ConfigurationListener setConfigurationListener;
    private final Logger log = LoggerFactory.getLogger(TagsFragment.class);
    private ListView listView;
    private View footerView;
    private View progressView;
    private View noItemView;

    private TagsListAdapter tagsListAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*initialise view content*/
        View view = inflater.inflate(R.layout.dk_settings_tags_fragment, container, false);
        // The same controller loads the tags here and saves them in onPause.
        configurationController = DonkyClient.getInstance().getConfigurationController();
        setHasOptionsMenu(true);

        listView = (ListView)view.findViewById(android.R.id.list);
        // Inflated without a parent and added to the list only when at least one tag comes back.
        footerView = inflater.inflate(R.layout.dk_settings_tags_footer, null);
        progressView = view.findViewById(android.R.id.progress);

        progressView.setVisibility(View.VISIBLE);
        noItemView = view.findViewById(R.id.dk_no_items_overlay_view);

        try {
            // Results arrive through the listener's callbacks. Anything thrown synchronously by
            // the call is caught below and reported like an asynchronous failure.
            configurationController.getTagsList(getConfigurationTagList());
        } catch (Exception e) {
            onError("Error getting tags", e);
        }

        return view;
    }

    /**
     * Initialize the list of tag
     * @return getTagListener return the list of tags, else display a message of no tags
     */
    private ConfigurationController.GetTagListener getConfigurationTagList(){
        ConfigurationController.GetTagListener getTagListener = new ConfigurationController.GetTagListener() {

            @Override
            public void success(List<TagOption> returnTagOptionList) {
                // Assigned before the adapter is built, because the TagsListAdapter constructor
                // reads this field.
                tagOptionList = returnTagOptionList;
                progressView.setVisibility(View.GONE);
                if(tagOptionList.size()!=0){
                    // The footer becomes the row after the last tag, at position
                    // tagOptionList.size(). It is added before setListAdapter, the order older
                    // ListView versions require.
                    listView.addFooterView(footerView);
                    tagsListAdapter = new TagsListAdapter(getActivity(), progressView);

                    setListAdapter(tagsListAdapter);
                }
                else{
                    noItemView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void serviceError(List<ValidationFailure> failures) {
                // No exception is available here, so only the message is logged.
                onError("Error getting tags", null);
            }

            @Override
            public void error(DonkyException exception) {
                onError("Error getting tags", exception);
            }
        };

        return getTagListener;
    }


    /**
     * Override the on pause lifecycle method to save any changes made during this 'session'
     */
    @Override
    public void onPause() {
        super.onPause();

        if(tagOptionList!=null) {
            try {
                // The full list is sent on every pause, not just the tags that changed. The
                // outcome goes to the cached listener.
                configurationController.setTagsList(tagOptionList, getConfigurationListener());
            } catch (Exception e) {
                onError("Error updating tags", e);
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Ignores the footer row. For example, with 3 tags positions 0 to 2 toggle a tag, while
        // position 3 is the footer and is skipped.
        if (position < tagOptionList.size()) {
            // Toggle the selection of the clicked tag
            tagOptionList.get(position).setSelected(!tagOptionList.get(position).isSelected());
            // Rebinds the rows so each checkbox shows the flipped flag.
            tagsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Override the getTitle of fragment
     *
     * @return the title for this fragment as a {@link String}, or an empty string if none is set
     */
    @Override
    public String getTitle() {
        String s = DonkyClient.getInstance().getConfigurationController().getTagTitle();
        // A null title becomes "", so callers never receive null.
        return (s == null) ? "" : s;
    }

    /**
     * Initialisation of the listener for tag configuration updates
     * @return the listener for updating tags
     */
    private ConfigurationController.ConfigurationListener getConfigurationListener() {
        // Built lazily once, so repeated pauses don't allocate new listeners.
        if (setConfigurationListener == null) {
            setConfigurationListener = new ConfigurationController.ConfigurationListener() {
                @Override
                public void success() {
                    // Do nothing on success...
                }

                @Override
                public void serviceError(List<ValidationFailure> failures) {
                    onError("Error updating tags", null);
                }

                @Override
                public void error(DonkyException exception) {
                    onError("Error updating tags", exception);
                }
            };
        }
        return setConfigurationListener;
    }

    /**
     * Logs the error and shows an error toast
     * @param error the message to log
     * @param exception the cause, may be null
     */
    private void onError(String error, Exception exception) {
        // The toast always shows a fixed string resource, so the message text only reaches the
        // log.
        log.error(error, exception);
        Context context = getActivity();
        // getActivity() is null once the fragment is detached, for example when a callback arrives
        // after the user has left. In that case the toast is skipped and only the log entry
        // remains.
        if (context != null) {
            Toast.makeText(context, R.string.dk_settings_tags_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class that reads the enclosing fragment's tagOptionList directly for its count, items
     * and selection state.
     */
    public class TagsListAdapter extends BaseAdapter {

        private Context context;
        private List<String> settingTitles;
        private CompoundButton.OnCheckedChangeListener enableTagListener;

        public TagsListAdapter(Context context, View progressIcon) {

            this.context = context;
            // Titles are copied from getValue() once, at construction. Selection state, by
            // contrast, is read fresh from tagOptionList on each getView.
            settingTitles = new ArrayList<String>(tagOptionList.size());
            for (int i=0; i < tagOptionList.size(); i++){
                settingTitles.add(tagOptionList.get(i).getValue());
            }
        }

        @Override
        public int getCount() {
            return tagOptionList.size();
        }

        @Override
        public Object getItem(int i) {
            return tagOptionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            SettingSummaryView settingView;

            // A recycled view is reused only when it is a SettingSummaryView. Any other kind is
            // replaced with a new one.
            if (view == null || !(view instanceof SettingSummaryView)) {
                try {
                    settingView = new SettingSummaryView(context);
                } catch (NullPointerException e){
                    try {
                        settingView = new SettingSummaryView(getActivity());
                    } catch (NullPointerException f){
                        return null;
                    }
                }
            } else {
                settingView = (SettingSummaryView)view;
            }

            // A new listener is made on each bind and captures this position. A recycled row
            // therefore writes its checked state to the tag it was last bound to. The field only
            // ever keeps the most recent listener.
            enableTagListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    tagOptionList.get(position).setSelected(b);
                    TagsListAdapter.this.notifyDataSetChanged();
                }
            };

            settingView.setSetting(settingTitles.get(position), null, null, tagOptionList.get(position).isSelected(), enableTagListener);

            return settingView;
        }

    }


}

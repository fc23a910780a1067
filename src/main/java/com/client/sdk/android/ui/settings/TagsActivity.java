/*
 * Shows the tags screen on its own, inside the primary container of the settings layout. onCreate
 * reuses a TagsFragment that the fragment manager already holds under its tag, and adds one only
 * on a fresh start. After a configuration change, the fragment manager has already restored it.
 * The action bar title is taken from that fragment.
 */
package com.client.sdk.android.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.R;

public class TagsActivity extends DonkyBaseActivity {

    /**
     * Serves as the fragment-manager tag that lets a recreated activity find its existing
     * fragment.
     */
    private static final String TAG_TAGS = "tags";

    private TagsFragment tagsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dk_settings_activity);

        FragmentManager fm = getSupportFragmentManager();
        // NOTE: need this to work out if fragments have been created already after orientation change
        // and configuration changes in this activity.
        tagsFragment = loadFragment(fm, TAG_TAGS, new TagsFragment());

        // On recreation the manager already holds the fragment, so replacing it again is skipped.
        if (savedInstanceState == null) {
            // Only add if not recreated
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.dk_content, tagsFragment, TAG_TAGS);
            t.commit();
        }

        // The commit above is not executed immediately, so the fragment may not yet be attached
        // when its title is read.
        setTitle(tagsFragment.getTitle());
    }

    /**
     * Returns the fragment already registered under tag, otherwise newInstance, cast unchecked to
     * the caller's type.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T loadFragment(FragmentManager fm, String tag, T newInstance) {
        Fragment f = fm.findFragmentByTag(tag);
        return f != null ? (T)f : newInstance;
    }

    /**
     * Empty override, so no progress is shown while the client initialises.
     */
    @Override
    protected void showProgressForInitialisation(DonkyClient.State state, boolean show) {
    }
}

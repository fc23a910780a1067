/*
 * Hosts the settings screen in a one-pane or two-pane form, chosen by which containers the
 * inflated layout provides: the primary container (dk_content) holds a settings list, and the
 * secondary container (dk_content_secondary) holds the list or a section. onCreate reuses
 * fragments that the fragment manager already holds under their tags, puts the list in the primary
 * pane when there is one, and then shows or restores a section in the secondary pane.
 * SettingsFragment reports list taps through the SettingsListListener methods, which route into
 * showFragment. That method keeps currentFragmentStr and the action bar title in step with the
 * shown fragment. Back-stack changes update the same state through findCurrentFragment.
 * currentFragmentStr and previousFragmentStr are written to the instance state so a configuration
 * change can restore the same section.
 */
package com.client.sdk.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.R;

/**
 * Displays the settings screen. Shows a list of the settings sections by default. When a category of
 * settings is selected, the corresponding fragment is shown.
 */
public class SettingsActivity extends DonkyBaseActivity implements SettingsListListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Instance-state keys that onSaveInstanceState writes and onCreate reads back after
     * recreation.
     */
    private static final String KEY_CURRENT_FRAGMENT = "current_fragment";
    private static final String KEY_PREVIOUS_FRAGMENT = "previous_fragment";
    /**
     * These tags name fragments in the fragment manager and are also passed to addToBackStack, so
     * a back-stack entry name can be looked up again with findFragmentByTag.
     */
    private static final String TAG_NOTIFICATION_SOUNDS = "notification_sounds";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_NOTIFICATIONS = "notifications";
    private static final String TAG_TAGS = "tags";
    /**
     * This tag differs from TAG_SETTINGS, so the list in the primary pane and the list that can
     * appear in the secondary pane are separate fragment instances.
     */
    private static final String TAG_SETTINGS_PRIMARY = "settings_primary";

    /**
     * Holds the tag of the fragment last shown in the secondary pane. It stays null until
     * showFragment or findCurrentFragment sets it.
     */
    private String currentFragmentStr;
    /**
     * Holds the tag of the last section chosen through showFragment(Fragment, String). On one-pane
     * layouts, onSaveInstanceState overwrites it with the current tag, and onCreate then prefers
     * it when restoring.
     */
    private String previousFragmentStr;
    /**
     * Either container field is null when the layout has no such view, and those nulls are what
     * select one-pane or two-pane behaviour.
     */
    private ViewGroup tabletSecondaryLayout;
    private ViewGroup primaryLayout;
    /**
     * Holds the list shown in the primary pane. It is set only in onCreate when a primary layout
     * exists, or in onResume.
     */
    private SettingsFragment primarySettingsFragment;
    /**
     * Holds the section fragments, which are found by tag or freshly made in onCreate, so that
     * recreated instances are reused instead of being duplicated.
     */
    private SettingsFragment settingsFragment;
    private ProfileFragment profileFragment;
    private NotificationsFragment notificationsFragment;
    private NotificationSoundsFragment notificationSoundsFragment;
    private TagsFragment tagsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout resource picked for the current configuration decides which of the two
        // containers exist.
        setContentView(R.layout.dk_settings_activity);
        setTitle(R.string.dk_settings_title);

        // findViewById returns null when the layout lacks the view, which drives
        // hasSecondaryLayout and hasPrimaryLayout.
        tabletSecondaryLayout = (ViewGroup)findViewById(R.id.dk_content_secondary);
        primaryLayout = (ViewGroup)findViewById(R.id.dk_content);

        FragmentManager fm = getSupportFragmentManager();
        // NOTE: need this to work out if fragments have been created already after orientation change
        // and configuration changes in this activity.
        settingsFragment = loadFragment(fm, TAG_SETTINGS, new SettingsFragment());
        // A new instance is built on every call, but loadFragment discards it when the manager
        // already holds a fragment with that tag.
        notificationsFragment = loadFragment(fm, TAG_NOTIFICATIONS, new NotificationsFragment());
        profileFragment = loadFragment(fm, TAG_PROFILE, new ProfileFragment());
        notificationSoundsFragment = loadFragment(fm, TAG_NOTIFICATION_SOUNDS, new NotificationSoundsFragment());
        tagsFragment = loadFragment(fm, TAG_TAGS, new TagsFragment());

        // Primary layout
        if (hasPrimaryLayout()) {
            // After recreation, the manager may still hold the primary list under its tag, so that
            // instance is reused instead of creating another.
            primarySettingsFragment = (SettingsFragment)fm.findFragmentByTag(TAG_SETTINGS_PRIMARY);
            if (primarySettingsFragment == null) {
                primarySettingsFragment = new SettingsFragment();
            }

            // Firstly show settings sections in primary layout
            FragmentTransaction primaryTransaction = fm.beginTransaction();
            primaryTransaction.replace(R.id.dk_content, primarySettingsFragment, TAG_SETTINGS_PRIMARY);
            primaryTransaction.commit();
            // Runs the commit now rather than later on the main thread, so the list is attached
            // before the secondary pane transaction below.
            fm.executePendingTransactions();
        }

        // From here on, each back-stack change runs findCurrentFragment to refresh
        // currentFragmentStr and the title.
        fm.addOnBackStackChangedListener(this);

        // previousFragmentStr is null on a fresh start or when no previous value was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PREVIOUS_FRAGMENT)) {
            previousFragmentStr = savedInstanceState.getString(KEY_PREVIOUS_FRAGMENT);
        } else {
            previousFragmentStr = null;
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_FRAGMENT)) {
            // Orientation/config changed
            String curFragment;
            // On one-pane layouts the saved previous tag wins. For example, with profile open,
            // onSaveInstanceState copied "profile" into previous, so curFragment becomes
            // "profile". On tablets, only the saved current tag is used.
            if (previousFragmentStr != null && !isTabletLayout()) {
                curFragment = previousFragmentStr;
            } else {
                curFragment = savedInstanceState.getString(KEY_CURRENT_FRAGMENT);
            }
            TitleFragment fragment;
            // The list is restored into the secondary pane only on non-tablet layouts. On a
            // tablet, a saved "settings" tag falls through to the profile default, because the
            // primary pane already shows the list.
            if (TAG_SETTINGS.equals(curFragment) && !isTabletLayout()) {
                fragment = settingsFragment;
            } else if (TAG_PROFILE.equals(curFragment)) {
                fragment = profileFragment;
            } else if (TAG_NOTIFICATIONS.equals(curFragment)) {
                fragment = notificationsFragment;
            } else if (TAG_NOTIFICATION_SOUNDS.equals(curFragment)) {
                fragment = notificationSoundsFragment;
            } else if (TAG_TAGS.equals(curFragment)) {
                fragment = tagsFragment;
            } else {
                // An unknown or null saved tag falls back to profile, and curFragment is rewritten
                // so the tag matches the chosen fragment.
                fragment = profileFragment;
                curFragment = TAG_PROFILE;
            }
            if (fragment != null) {
                // Restore active fragment
                if (hasSecondaryLayout()) {
                    // Restores the fragment without adding a back-stack entry.
                    showFragment((Fragment)fragment, curFragment, false);
                }
                setTitle(fragment.getTitle());
            }

            // Hides the keyboard after restoring the list, tags or notifications screen.
            if ((!isTabletLayout() && TAG_SETTINGS.equals(curFragment)) ||
                    TAG_TAGS.equals(curFragment) || TAG_NOTIFICATIONS.equals(curFragment)) {
                hideSoftKeyboard();
            }

        } else {
            // On a fresh start, tablets show the profile section beside the list, while other
            // layouts show the list itself in the secondary container.
            TitleFragment fragment;
            String tag;
            if (isTabletLayout()) {
                fragment = profileFragment;
                tag = TAG_PROFILE;
            } else {
                fragment = settingsFragment;
                tag = TAG_SETTINGS;
            }
            if (fragment != null) {
                if (hasSecondaryLayout()) {
                    showFragment((Fragment)fragment, tag, false);
                }
                setTitle(fragment.getTitle());
            }
        }
        // Show/Hide the home "up" button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FragmentManager fm = getSupportFragmentManager();
        // primarySettingsFragment is null here when onCreate found no primary layout. It is then
        // looked up or created, but it is added only if a primary container exists.
        if (primarySettingsFragment == null) {
            // Re-create fragment lost from orientation change
            primarySettingsFragment = (SettingsFragment)fm.findFragmentByTag(TAG_SETTINGS_PRIMARY);
            if (primarySettingsFragment == null) {
                primarySettingsFragment = new SettingsFragment();
            }
        }
        // The isAdded check stops an already attached list from being replaced again on every
        // resume.
        if (primarySettingsFragment != null && !primarySettingsFragment.isAdded() && hasPrimaryLayout()) {
            // Firstly show settings sections in primary layout
            FragmentTransaction primaryTransaction = fm.beginTransaction();
            primaryTransaction.replace(R.id.dk_content, primarySettingsFragment, TAG_SETTINGS_PRIMARY);
            primaryTransaction.commit();
            fm.executePendingTransactions();
        }
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing is done when no view has focus.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T loadFragment(FragmentManager fm, String tag, T newInstance) {
        Fragment f = fm.findFragmentByTag(tag);
        return f != null ? (T)f : newInstance;
    }

    /**
     * Empty override, so this activity shows no progress while the client initialises.
     */
    @Override
    protected void showProgressForInitialisation(DonkyClient.State state, boolean show) {
    }

    /**
     * Interface to implement by the different settings fragments to set the title of them in the
     * action bar.
     */
    public interface TitleFragment {

        /**
         * @return The title to display in the action bar.
         */
        String getTitle();
    }

    public boolean hasSecondaryLayout() {
        return tabletSecondaryLayout != null;
    }

    /**
     * Two-pane mode requires both containers. Any other combination counts as one-pane.
     */
    public boolean isTabletLayout() {
        return hasPrimaryLayout() && hasSecondaryLayout();
    }

    private boolean hasPrimaryLayout() {
        return primaryLayout != null;
    }

    /**
     * On one-pane layouts, popping the stack fires onBackStackChanged, which updates
     * currentFragmentStr and the title. On tablets nothing happens, because sections are never
     * stacked there.
     */
    public void goBack() {
        if (!isTabletLayout()) {
            // Will trigger fragment reloading
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void showUserProfileSettings() {
        // The two-argument showFragment stacks the section only on one-pane layouts and records
        // its tag as previousFragmentStr.
        showFragment(profileFragment, TAG_PROFILE);
    }

    @Override
    public void showNotificationsSettings() {
        showFragment(notificationsFragment, TAG_NOTIFICATIONS);
    }

    @Override
    public void showNotificationsSounds() {
        showFragment(notificationSoundsFragment, TAG_NOTIFICATION_SOUNDS);
    }

    @Override
    public void showTags() {
        showFragment(tagsFragment, TAG_TAGS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // currentFragmentStr may be null here if nothing has been shown yet.
        outState.putString(KEY_CURRENT_FRAGMENT, currentFragmentStr);
        // Copying current into previous on one-pane layouts makes onCreate restore the section
        // open at save time.
        if (!isTabletLayout()) {
            previousFragmentStr = currentFragmentStr;
        }
        outState.putString(KEY_PREVIOUS_FRAGMENT, previousFragmentStr);
    }

    @Override
    public void onBackStackChanged() {
        findCurrentFragment();
    }

    /**
     * Forwards only to settingsFragment, the list instance used in the secondary container.
     */
    public void updateDisplayName() {
        if (settingsFragment != null) {
            settingsFragment.updateDisplayName();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                hideSoftKeyboard();
                // Up leaves the activity from the list, and always on tablets. Elsewhere it
                // returns to the list in the secondary pane.
                if (TAG_SETTINGS.equals(currentFragmentStr) || isTabletLayout()) {
                    // Go to main screen
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    // Copies the int extra "tab" from the launching intent onto the up intent when
                    // present.
                    Bundle extras = getIntent().getExtras();
                    if (extras != null && extras.containsKey("tab")) {
                        int tab = extras.getInt("tab");
                        upIntent.putExtra("tab", tab);
                    }
                    NavUtils.navigateUpTo(this, upIntent);
                } else {
                    // On one-pane layouts this adds the list to the back stack as a new entry
                    // under TAG_SETTINGS.
                    showFragment(settingsFragment, TAG_SETTINGS);
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void findCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The top entry's name is the tag given to addToBackStack in showFragment, so it matches a
        // fragment tag.
        if (fm.getBackStackEntryCount() > 0) {
            currentFragmentStr = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        } else {
            // On two-pane layouts an empty back stack means there is nothing left to go back to,
            // so the activity closes.
            if (isTabletLayout()) {
                // This is the primary screen
                finish();
            } else {
                // An empty stack on one-pane layouts means the list itself is showing.
                currentFragmentStr = TAG_SETTINGS;
            }
        }
        // Looks up the fragment by the resolved tag, so the title follows whatever is now on
        // screen.
        Fragment f = fm.findFragmentByTag(currentFragmentStr);
        if (f instanceof TitleFragment) {
            setTitle(((TitleFragment)f).getTitle());
        }
    }

    /**
     * Also records the tag as previousFragmentStr, for restoring after a configuration change on
     * one-pane layouts.
     */
    private void showFragment(Fragment fragment, String tag) {
        showFragment(fragment, tag, !isTabletLayout());
        previousFragmentStr = tag;
    }

    private void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // The listener is detached while the transaction runs, so findCurrentFragment does not run
        // in the middle of this update. This method sets the tag and title itself below.
        fm.removeOnBackStackChangedListener(this);

        FragmentTransaction t = fm.beginTransaction();
        // Always targets the secondary container, whatever the layout.
        t.replace(R.id.dk_content_secondary, fragment, tag);
        if (addToBackStack) {
            t.addToBackStack(tag);
        }
        t.commit();
        // Executing now attaches the fragment before getTitle is called. SettingsFragment.getTitle
        // returns null while it is not added.
        fm.executePendingTransactions();

        currentFragmentStr = tag;
        if (fragment instanceof TitleFragment) {
            setTitle(((TitleFragment)fragment).getTitle());
        }
        fm.addOnBackStackChangedListener(this);
    }
}

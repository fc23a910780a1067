/*
 * Gates subclass resume work on the Donky client's state, runs a Google Play services check, and
 * shows stored and live new-device registrations as dialogs. onResume adds the activity as a
 * new-device listener and onPause removes it, so live registrations reach it only between those
 * two calls. Each onPostResume checks the client state first, then Play services, then replays
 * stored registrations. The client state check either waits for initialisation or registration
 * through callbacks, or decides at once. When the client can run it calls onResumeInitalised;
 * otherwise it calls finishAsNotInitilised. The nested dialog fragment saves its title, text and
 * id, and its OK button deletes the registration with that id.
 */
package com.client.sdk.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.newdevices.NewDevice;
import com.client.sdk.android.core.newdevices.NewDeviceListener;
import com.client.sdk.android.core.newdevices.NewDevicesCursorIterator;
import com.client.sdk.android.core.registration.RegistrationListener;
import com.client.sdk.android.internal.DonkyController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p/>
 * Base Activity that provides default initialisation behavior and Google play services error handing Subclasses the
 * resume without having to check the Donky Client state The activity will finish if errors are encountered.
 */
public abstract class DonkyBaseActivity extends ActionBarActivity implements NewDeviceListener {

    /**
     * Request code for Google Play services errors.
     */
    public static final int REQUEST_PLAY_SERVICES = 1000;
    /**
     * Static, so one flag is shared by every subclass activity in the process. Once any activity
     * has run the Play services check, later resumes of any activity skip it.
     */
    private static AtomicBoolean checkedGooglePlayServices = new AtomicBoolean(false);

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the removal in onPause, so newDeviceRegistered is called for live
        // registrations only while this activity is resumed.
        DonkyClient.getInstance().getNewDeviceListeners().add(this);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // These checks run in this order after every resume. Only checkGooglePlayServices is
        // limited to once per process by the static flag.
        checkForLoggedIn();
        checkGooglePlayServices();
        checkForNewDevicesRegistrations();

    }

    @Override
    protected void onPause() {
        super.onPause();
        DonkyClient.getInstance().getNewDeviceListeners().remove(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setTitle(int)
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        getSupportActionBar().setTitle(titleId);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getSupportActionBar().setTitle(title);
    }

    /**
     * There are four outcomes. Initialising shows progress and asks for the instance with a
     * callback, which hides progress and calls onResumeInitalised. Registering shows progress and
     * adds a registration listener: success hides progress and calls onResumeInitalised, and
     * either error calls finishAsNotInitilised. Any other state calls onResumeInitalised if
     * canRun() is true and finishAsNotInitilised if not.
     */
    public void checkForLoggedIn() {
        DonkyClient.State state = DonkyClient.getState();

        if (DonkyClient.State.Initialising.equals(state)) {
            showProgressForInitialisation(DonkyClient.State.Initialising, true);
            // Progress is shown before the callback is requested, so the matching hide call inside
            // onInitialised comes after it.
            DonkyClient.getInstance(new GetDonky() {
                @Override
                public void onInitialised(DonkyClient donky) {
                    showProgressForInitialisation(DonkyClient.State.Initialising, false);
                    onResumeInitalised(donky);
                }
            });
        } else {

            final DonkyClient donkyClient = DonkyClient.getInstance();

            if (DonkyClient.State.Registering.equals(state)) {
                showProgressForInitialisation(DonkyClient.State.Registering, true);

                // Each error callback finishes with the Registering state and does not call
                // onResumeInitalised.
                donkyClient.getRegistrationController().getRegistrationListeners().add(new RegistrationListener() {
                    @Override
                    public void registrationSuccess() {
                        showProgressForInitialisation(DonkyClient.State.Registering, false);
                        onResumeInitalised(donkyClient);
                    }

                    @Override
                    public void registrationServiceError(List<ValidationFailure> validationFailures) {
                        finishAsNotInitilised(DonkyClient.State.Registering);
                    }

                    @Override
                    public void registrationError(DonkyException e) {
                        finishAsNotInitilised(DonkyClient.State.Registering);
                    }

                });
            } else {

                if (state.canRun()) {
                    onResumeInitalised(donkyClient);
                } else {
                    finishAsNotInitilised(state);
                }
            }
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * The shared flag is set before the check runs, so a later resume does not repeat the check
     * even if the user dismissed the dialog.
     */
    private void checkGooglePlayServices() {
        if (!isCheckedGooglePlayServices()) {
            setCheckedGooglePlayServices(true);
            googlePlayServicesNotAvailable();
        }
    }

    /**
     * Despite the name, this method performs the whole check. SUCCESS does nothing. A
     * user-recoverable status shows the Play services error dialog, tagged with
     * REQUEST_PLAY_SERVICES so its result returns with that request code. Any other failure shows
     * a non-cancelable alert whose OK button only dismisses it.
     */
    public void googlePlayServicesNotAvailable() {

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_PLAY_SERVICES);
                dialog.show();
            } else {

                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setMessage(getString(R.string.dk_google_play_services_not_available));
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });

                b.setCancelable(false);
                b.create().show();
            }
        }
    }

    /**
     * Passes every stored registration to newDeviceRegistered, the same path live notifications
     * take. A DonkyException is swallowed, so a failed lookup just shows no dialogs.
     */
    private void checkForNewDevicesRegistrations() {

        try {
            DonkyClient donkyClient = DonkyClient.getInstance();

            NewDevicesCursorIterator iterator = donkyClient.getNewDeviceRegistrations();

            // Walks the cursor by index from 0 to getCount()-1. An empty cursor runs the loop zero
            // times.
            for (int i = 0; i < iterator.getCount(); i++) {
                NewDevice item = iterator.getForIndex(i);
                newDeviceRegistered(item);
            }

            if (iterator != null && iterator.isOpen()) {
                iterator.close();
            }
        } catch (final DonkyException ignore) {
        }
    }

    /**
     * Dialog creation is posted through runOnUiThread, so this can be called from any thread. The
     * fragment-manager lookup below it runs on the calling thread.
     */
    @Override
    public void newDeviceRegistered(final NewDevice newDevice) {

        String model = newDevice.getDeviceModel();
        String operatingSystem = newDevice.getDeviceOperatingSystem();

        final String id = newDevice.getNotificationID();

        // The notification id doubles as the fragment tag. If a live notification and the stored
        // replay report the same registration, only one dialog is shown.
        DonkyNewDeviceRegistrationDialogFragment tmp = (DonkyNewDeviceRegistrationDialogFragment) getSupportFragmentManager().findFragmentByTag(id);

        if (tmp == null) {

            // [{] and [}] match literal braces in the regex. For example, the template "New
            // {DeviceModel} on {DeviceOperatingSystem}" with model "X1" and OS "Android" becomes
            // "New X1 on Android".
            String message = DonkyController.getInstance().getConfigurationController().getClientSettings().getNewDeviceMessage().replaceAll("[{]DeviceModel[}]", model);
            final String messageReplaced = message.replaceAll("[{]DeviceOperatingSystem[}]", operatingSystem);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DonkyNewDeviceRegistrationDialogFragment dialogBox = new DonkyNewDeviceRegistrationDialogFragment();
                    dialogBox.setTitle(DonkyController.getInstance().getConfigurationController().getClientSettings().getNewDeviceTitle());
                    dialogBox.setText(messageReplaced);
                    dialogBox.setID(id);
                    dialogBox.show(getSupportFragmentManager(), id);
                }
            });
        }
    }

    /**
     * Reads the process-wide static flag, not per-instance state.
     */
    public boolean isCheckedGooglePlayServices() {
        return checkedGooglePlayServices.get();
    }

    /**
     * Writes the static flag, so this affects every DonkyBaseActivity subclass in the process.
     */
    public void setCheckedGooglePlayServices(boolean checkedGooglePlayServices) {
        DonkyBaseActivity.checkedGooglePlayServices.set(checkedGooglePlayServices);
    }

    /**
     * Called from onPostResume once the Donky client can run. Subclasses override this instead of onResume.
     */
    protected void onResumeInitalised(DonkyClient donky) {
    }

    /**
     * @param state the state the Donky client was in that is preventing us from opening
     */
    protected void finishAsNotInitilised(DonkyClient.State state) {
        // The default just closes the activity. Subclasses can override this to react to the
        // specific blocking state.
        finish();
    }

    /**
     * Called with show true before waiting on initialisation or registration, and with false when
     * that wait succeeds.
     */
    protected abstract void showProgressForInitialisation(DonkyClient.State state, boolean show);

    /**
     * The fields are filled through setters before show(). They are carried across recreation
     * through the saved instance state.
     */
    public static class DonkyNewDeviceRegistrationDialogFragment extends DialogFragment {

        private String title = null;
        private String text = null;
        /**
         * Package-private, unlike title and text. It names the registration that the OK button
         * deletes.
         */
        String id = null;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // The fields are set through setters and not arguments, so a recreated fragment would
            // lose them. Saving them here lets onCreateDialog rebuild the same dialog.
            super.onSaveInstanceState(savedInstanceState);

            savedInstanceState.putString("title", title);
            savedInstanceState.putString("text", text);
            savedInstanceState.putString("id", id);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (savedInstanceState != null) {

                title = savedInstanceState.getString("title");
                text = savedInstanceState.getString("text");
                id = savedInstanceState.getString("id");

                //Don't restore if we have already dismissed.
                try {

                    // If the client no longer has a registration for this id, for instance because
                    // OK was already pressed, this returns null instead of a dialog. A
                    // DonkyException is only printed, and the dialog is then rebuilt anyway.
                    if (DonkyClient.getInstance().getNewDeviceRegistartion(id) == null) {
                        return null;
                    }

                } catch (DonkyException e) {
                    e.printStackTrace();
                }
            }

            // Tapping OK dismisses the dialog and asks the client to delete the registration with
            // this id, the same id the restore check above looks up. A delete failure is ignored.
            return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dismiss();
                    try {
                        DonkyClient.getInstance().deleteNewDeviceRegistration(id);
                    } catch (DonkyException ignore) {
                    }
                }
            }).create();
        }

        public void setID(String id) {
            this.id = id;
        }
    }

}

/*
 * Holds the SDK's single controller, which builds every internal controller on a background thread
 * and lets callers block, or be called back, until that build ends. initialise creates the
 * instance once and starts init; getInstance() and GetDonkyAsyncTask both wait on the initilsed
 * flag, which the build thread sets and notifies after construction, and any stored exception is
 * then rethrown to them. Most getters are guarded by serviceController having been assigned. The
 * activity callbacks track foreground state with a five-second timer and record in shared
 * preferences whether the app was opened from a notification banner. Errors fan out to an intent
 * broadcast and to registered listeners.
 */
package com.client.sdk.android.internal;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyForbiddenException;
import com.client.sdk.android.core.common.DonkyRuntimeException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.OnErrorListener;
import com.client.sdk.android.core.notification.ClientNotificationUI;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.configuration.NotificationExchangeHandler;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.message.MessageControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.gcm.GCMControllerInternal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DonkyController {

    /**
     * Intent extra read by donkyActivityOnCreate; a true value marks the app as opened from a
     * notification.
     */
    public static final String EXTRA_KEY_IS_APP_OPENED_FROM_NOTIFICATION = "isAppOpenedFromNotificationBanner";
    /**
     * Shared-preferences key, inside PREFS_NAME, under which the opened-from-notification flag is
     * stored.
     */
    private static final String IS_STARTED_FROM_NOTIFICATION = "isStartedFromNotification";
    private static final Logger log = LoggerFactory.getLogger(DonkyController.class);

    /**
     * Set once by initialise. Until then getInstance() throws, and isInitialised and
     * isInitialising both return false.
     */
    private static DonkyController instance;
    /**
     * Static and assigned only on the build thread in init, so the preference and notification
     * methods depend on that thread having run.
     */
    private static Application application;

    /**
     * Typed as DonkyClientWrapper rather than DonkyClient so this class can reach the protected
     * init method.
     */
    private DonkyClientWrapper donkyClient;

    private ServiceController serviceController;
    /**
     * Holds any exception thrown while building the controllers; waitForInit rethrows it wrapped
     * in a DonkyException.
     */
    protected Exception initException;

    private ConfigurationControllerInternal configurationController;
    private ContactControllerInternal contactController;
    private DatabaseController databaseController;
    private GCMControllerInternal gcmController;
    private AssetController assetController;
    private AssetControllerInternal assetControllerInternal;

    private RichMessageControllerInternal richMessageController;
    private MessageControllerInternal messageController;
    private NewDeviceRegistrationsControllerInternal newDeviceRegistrationsController;
    /**
     * Created on the build thread. Until then register and unregister calls are ignored and
     * notifyErrorListeners reaches no listener.
     */
    private ArrayList<OnErrorListener> errorListeners;
    private TriggerControllerInternal triggerControllerInternal;

    private LoggingController loggingController;

    /**
     * Recreated on every pause and cancelled on resume; see startActivityTransitionTimer.
     */
    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;
    /**
     * Starts true so the first donkyActivityOnResume reports the app as started.
     */
    public boolean wasInBackground = true;

    /**
     * Gap after a pause within which a resume counts as moving between activities rather than
     * returning from the background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 5000L;

    protected static final String PREFS_NAME = "DonkyPrefsFile";

    /**
     * Consumed once by GetDonkyAsyncTask, which clears it and logs in.
     */
    private boolean shouldAutoLogin = false;

    /**
     * Marks that the build thread has finished. It is also the monitor shared by init, the build
     * thread and waitForInit.
     */
    private AtomicBoolean initilsed = new AtomicBoolean(false);

    private DonkyController() {
    }

    /**
     * Creates the instance with auto-login left false. Once an instance exists, later calls do
     * nothing.
     */
    @Deprecated
    public static void initialise(Application application, ClientNotificationUI notificationUI) {
        if (instance == null) {
            instance = new DonkyController();
            instance.donkyClient = instance.new DonkyClientWrapper();
            instance.init(application, notificationUI);
        }
    }

    /**
     * The auto-login flag is set before init starts so GetDonkyAsyncTask can see it. Calls after
     * the first are ignored, including ones with a different flag value.
     */
    public static void initialise(Application application, ClientNotificationUI notificationUI, boolean shouldAutoLogin) {
        if (instance == null) {
            instance = new DonkyController();
            instance.setShouldAutoLogin(shouldAutoLogin);
            instance.donkyClient = instance.new DonkyClientWrapper();
            instance.init(application, notificationUI);
        }
    }

    /**
     * Returns at once; the callback runs on the main thread after initialisation has finished or
     * failed.
     */
    public static void getInstance(GetDonky getDonky) {
        new GetDonkyAsyncTask(getDonky).execute((Void)null);
    }

    /**
     * Blocks the calling thread until the build thread finishes. If initialisation failed, the
     * error is logged and the instance is still returned, holding whichever controllers were built
     * before the failure.
     */
    public static DonkyController getInstance() {
        if (instance == null) {
            throw new DonkyRuntimeException("DonkyController has not been initilised.");
        }
        try {
            instance.waitForInit();
        } catch (DonkyException e) {
            log.error("Error initialising DonkyController.", e);
        }
        return instance;
    }

    public static boolean isInitialised() {
        return instance == null ? false : instance.initilsed.get();
    }

    /**
     * True from the moment an instance exists until the build thread sets the flag, including the
     * fixed delay at the end of init.
     */
    public static boolean isInitialising() {
        return instance == null ? false : !instance.initilsed.get();
    }

    /**
     * Unlike the guarded getters, this does not call checkInitilised.
     */
    public DonkyClient getDonkyClient() {
        return donkyClient;
    }

    public ServiceController getServiceController() {
        checkInitilised();
        return serviceController;
    }

    public ConfigurationControllerInternal getConfigurationController() {
        checkInitilised();
        return configurationController;
    }

    public DatabaseController getDatabaseController() {
        checkInitilised();
        return databaseController;
    }

    public AssetControllerInternal getAssetController() {
        checkInitilised();
        return assetControllerInternal;
    }

    /**
     * Also skips checkInitilised, so it returns null before the build thread has created the asset
     * controller.
     */
    public AssetController getAssetControllerSDK() {
        return assetController;
    }

    public RichMessageControllerInternal getRichMessageController() {
        checkInitilised();
        return richMessageController;
    }

    public GCMControllerInternal getGcmController() {
        checkInitilised();
        return gcmController;
    }

    public LoggingController getLoggingController() {
        checkInitilised();
        return loggingController;
    }

    public ContactControllerInternal getContactController() {
        checkInitilised();
        return contactController;
    }

    public MessageControllerInternal getMessageController() {
        checkInitilised();
        return messageController;
    }

    public NewDeviceRegistrationsControllerInternal getNewDeviceRegistrationsController() {
        checkInitilised();
        return newDeviceRegistrationsController;
    }

    public TriggerControllerInternal getTriggerController() {
        checkInitilised();
        return triggerControllerInternal;
    }

    /**
     * Passes whatever the fields hold at call time; before init has built them, the handler
     * receives nulls.
     */
    public void setNotificationExchangeHandlerControllers(NotificationExchangeHandler handler) {
        handler.setControllers(richMessageController, contactController, messageController, configurationController);
    }

    /**
     * Throws unless the client state can run. A Forbidden state first starts a login attempt and
     * then still throws, so the current operation fails while login proceeds.
     */
    public static void checkSDKState() throws DonkyException {
        DonkyClient.State state = DonkyClient.getState();
        if (DonkyClient.State.Forbidden.equals(state)) {
            DonkyClient.getInstance().login();
            throw new DonkyForbiddenException("The user has been suspended. Trying to login back.");
        }
        if (!state.canRun()) {
            if (log.isDebugEnabled()) {
                log.debug("SDK is in: " + state.toString() + " state");
            }
            throw new DonkyException("The SDK is not in a ready state.");
        }
    }

    /**
     * Called on pause. If no resume cancels it within MAX_ACTIVITY_TRANSITION_TIME_MS, the task
     * runs on the timer's thread. For example, pause at 0 ms and resume at 3000 ms cancels it and
     * nothing is reported; resume at 7000 ms finds wasInBackground true because the task ran at
     * 5000 ms.
     */
    private void startActivityTransitionTimer() {
        activityTransitionTimer = new Timer();
        activityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Marks the app as backgrounded, tells the service controller, and clears the
                // notification flag so a later plain launch is not seen as opened from a banner.
                wasInBackground = true;
                serviceController.notifyAppStoped();
                setIsAppOpenedFromNotificationBanner(false);
            }
        };
        activityTransitionTimer.schedule(activityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Cancelling the Timer as well as the task ends the timer's thread. Both may be null if no
     * pause has happened yet.
     */
    private void stopActivityTransitionTimer() {
        if (activityTransitionTimerTask != null) {
            activityTransitionTimerTask.cancel();
        }
        if (activityTransitionTimer != null) {
            activityTransitionTimer.cancel();
        }

        // Cleared after cancelling, so a task that already ran does not leave the app marked as
        // backgrounded.
        wasInBackground = false;
    }

    private void setIsAppOpenedFromNotificationBanner(boolean isFromNotification) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = application.getSharedPreferences(getPrefsFileName(), 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(IS_STARTED_FROM_NOTIFICATION, isFromNotification);

        // commit writes synchronously; the timer path also calls this from the timer thread.
        editor.commit();
    }

    /**
     * @return true if the app has been opened from a notification in a notification bar or false
     *         otherwise (for example if the user navigated to the app directly using the app icon or any other means).
     */
    public boolean isAppOpenedFromNotificationBanner() {
        return application.getSharedPreferences(getPrefsFileName(), 0)
                .getBoolean(IS_STARTED_FROM_NOTIFICATION, false);
    }

    /**
     * Does nothing when the intent has no extras. If the extra is present, only a true value
     * changes the flag and a false value leaves the stored flag as it was; if the extra is
     * missing, the flag is reset to false.
     */
    public void donkyActivityOnCreate(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // set if app was opened from the notificiation
            if (bundle
                    .containsKey(DonkyController.EXTRA_KEY_IS_APP_OPENED_FROM_NOTIFICATION)) {
                final boolean isStartedFromNotification = bundle.getBoolean(
                        DonkyController.EXTRA_KEY_IS_APP_OPENED_FROM_NOTIFICATION, false);
                if (isStartedFromNotification) {
                    setIsAppOpenedFromNotificationBanner(true);
                }
            } else { // not started from notification
                setIsAppOpenedFromNotificationBanner(false);
            }

            // Reported only for a registered client, for every intent that has extras.
            if (donkyClient.isRegistered()) {
                donkyClient.reportPushNotificationClicked(intent);
            }

            // remove notification from notification bar
            if (bundle.containsKey("EXTRAS_KEY_NOTIFICATION_ID")) {
                // An id of 0, whether stored or the default when the extra is absent, is treated
                // as no notification to cancel.
                final int notificationId = intent.getIntExtra(
                        "EXTRAS_KEY_NOTIFICATION_ID", 0);
                final NotificationManager notificationManager = (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if ((notificationManager != null) && (notificationId != 0)) {
                    notificationManager.cancel(notificationId);
                }
            }
        }
    }

    /**
     * Reports a start only after a real background period, then cancels the pending pause timer.
     * Relies on serviceController already being built.
     */
    public void donkyActivityOnResume() {
        if (wasInBackground) {
            serviceController.notifyAppStarted();
        }
        stopActivityTransitionTimer();
    }

    /**
     * Each pause schedules a fresh timer, and a resume within five seconds cancels it.
     */
    public void donkyActivityOnPause() {
        startActivityTransitionTimer();
    }

    public String getPrefsFileName() {
        return PREFS_NAME;
    }

    public void registerForErrors(OnErrorListener errorListener) {
        if (errorListeners != null) {
            errorListeners.add(errorListener);
        }
    }

    public void unregisterForErrors(OnErrorListener errorListener) {
        if (errorListeners != null) {
            errorListeners.remove(errorListener);
        }
    }

    /**
     * Sends the broadcast first and then calls the direct listeners, each in its own guard so that
     * a failure in one does not stop the rest.
     */
    public void notifyErrorListeners(OnError errorWrapper) {
        // Always attempt to notify intents. Protect against any issues in this block.
        try {
            // getConfigurationController throws before init has built the controllers; the catch
            // below absorbs that, and the listeners are still notified.
            if (getConfigurationController().getClientSettings().isOnErrorIntentsEnabled()
                    && errorWrapper.getException() != null) {
                Intent broadcast = new Intent(
                        "com.client.sdk.android.core.ON_ERROR");
                broadcast.putExtra("ON_ERROR_MESSAGE", errorWrapper.getException().getLocalizedMessage());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                errorWrapper.getException().printStackTrace(pw);
                String exceptionAsString = sw.toString();
                broadcast.putExtra("ON_ERROR_STACK_TRACE", exceptionAsString);
                // Limiting the broadcast to the app's own package keeps it from reaching receivers
                // in other apps.
                broadcast.setPackage(application.getPackageName());
                application.sendBroadcast(broadcast);
            }
        } catch (Throwable ex) {
            log.warn("Error sending onError broadcast.", ex);
        }

        // This can never throw.
        if (errorListeners != null) {
            for (OnErrorListener errorListener : errorListeners) {
                try {
                    errorListener.onError(errorWrapper);
                } catch (Throwable t) {
                    log.warn("Error notifing error listeners", t);
                }
            }
        }
    }

    /**
     * Runs the whole build on a new thread that holds the initilsed monitor, so waitForInit
     * callers stay blocked until it ends. The outer check only stops another build thread from
     * being started once the flag is set.
     */
    private void init(final Application application, final ClientNotificationUI clientNotificationUI) {
        synchronized (initilsed) {
            if (!initilsed.get()) {

                new Thread() {

                    @Override
                    public void run() {
                        synchronized (initilsed) {

                            try {
                                // Assigned first because other methods read the static application
                                // field.
                                DonkyController.application = application;

                                errorListeners = new ArrayList<OnErrorListener>();

                                // Each controller below is constructed from ones already built
                                // above it, so reordering the steps would pass nulls. For example,
                                // configurationController.initialise needs the message and asset
                                // controllers.
                                databaseController = new DatabaseController(application);

                                configurationController = new ConfigurationControllerInternal(
                                        application);

                                // minimal setup databaseController by configurationController
                                databaseController
                                        .initialise(configurationController.getClientSettings());
                                // Built from the service URL in the client settings. Once it is
                                // assigned, checkInitilised passes even though later controllers
                                // are still being built.
                                serviceController = new ServiceController(
                                        application,
                                        configurationController.getClientSettings()
                                                .getServiceUrl()
                                );
                                configurationController.setServiceController(serviceController);
                                loggingController = new LoggingController(
                                        configurationController.isDebugMode(),
                                        application);
                                loggingController.setServiceController(serviceController);
                                gcmController = new GCMControllerInternal(
                                        application,
                                        configurationController);

                                assetControllerInternal = new AssetControllerInternal(
                                        configurationController
                                );

                                assetController = new AssetController(
                                        application,
                                        assetControllerInternal,
                                        configurationController,
                                        serviceController,
                                        databaseController
                                );

                                // Needs the contact DAO, which is only available after
                                // databaseController.initialise.
                                contactController = new ContactControllerInternal(
                                        databaseController.getContactDao(),
                                        serviceController,
                                        configurationController);

                                messageController = new MessageControllerInternal(
                                        application,
                                        serviceController,
                                        databaseController,
                                        configurationController,
                                        contactController,
                                        assetController);

                                richMessageController = new RichMessageControllerInternal(
                                        messageController,
                                        databaseController,
                                        configurationController,
                                        serviceController,
                                        contactController,
                                        assetController
                                );

                                configurationController.initialise(
                                        databaseController,
                                        messageController,
                                        assetController);
                                configurationController.getClientNotificationController()
                                        .setClientNotificationUI(clientNotificationUI);
                                // Wires these controllers back into the service controller after
                                // they exist, since they were built with it as an argument.
                                serviceController.setControllers(
                                        configurationController,
                                        gcmController,
                                        contactController
                                );
                                newDeviceRegistrationsController = new NewDeviceRegistrationsControllerInternal(
                                        databaseController
                                );
                                triggerControllerInternal = new TriggerControllerInternal(
                                        databaseController.getTriggerThirdPartyDao(),
                                        serviceController
                                );

                                // Goes through DonkyClientWrapper, passing this controller.
                                donkyClient.init(application, DonkyController.this);

                                // Fixed delay before initialisation is reported as complete.
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                log.warn("Exception thrown durring initialisation.");
                                // Kept for waitForInit; the controllers built before the failure
                                // stay assigned.
                                initException = e;
                            }
                            // Marked as done even on failure; waiters see initException.
                            initilsed.set(true);
                            initilsed.notifyAll();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Passes as soon as serviceController is set, which happens early in the build; every guarded
     * getter relies on it.
     */
    private void checkInitilised() {
        if (serviceController == null) {
            log.error("Donky is not initilised");
            throw new DonkyRuntimeException("Donky is not initilised");
        }
    }

    /**
     * Waits in a loop so that a wake-up before the flag is set goes back to waiting.
     */
    private void waitForInit() throws DonkyException {
        synchronized (initilsed) {
            while (!initilsed.get()) {
                try {
                    initilsed.wait();
                } catch (InterruptedException e) {
                }
            }
            // Checked on every call, so each waiter sees the same failure.
            if (initException != null) {
                throw new DonkyException("Error initilising", initException);
            }
        }
    }

    /**
     * Overriding the protected init in a nested class makes it callable from DonkyController,
     * which sits in a different package from DonkyClient.
     */
    private class DonkyClientWrapper extends DonkyClient {

        @Override
        protected void init(Application application, DonkyController donkyController) {
            super.init(application, donkyController);
        }
    }

    public boolean isShouldAutoLogin() {
        return shouldAutoLogin;
    }

    public void setShouldAutoLogin(boolean shouldAutoLogin) {
        this.shouldAutoLogin = shouldAutoLogin;
    }

    /**
     * Runs waitForInit off the main thread and delivers the result on the main thread.
     */
    private static class GetDonkyAsyncTask extends AsyncTask<Void, Void, DonkyClient> {

        private GetDonky getDonky;
        private DonkyException initiliseException;

        private GetDonkyAsyncTask(GetDonky getDonky) {
            this.getDonky = getDonky;
        }

        @Override
        protected DonkyClient doInBackground(Void... params) {
            DonkyClient client = null;
            try {
                if (instance != null) {
                    instance.waitForInit();
                    client = instance.getDonkyClient();
                } else {
                    throw new DonkyException("DonkyController has not been initilised.");
                }
            } catch (DonkyException e) {
                // Kept so onPostExecute can pass the cause to errorInitialising when no client is
                // returned.
                initiliseException = e;
            }
            return client;
        }

        @Override
        protected void onPostExecute(DonkyClient donkyClient) {
            if (donkyClient != null) {
                getDonky.onInitialised(donkyClient);
                // getInstance() does not block here because initialisation has already finished.
                boolean shouldAutoLogin = DonkyController.getInstance().isShouldAutoLogin();
                if (shouldAutoLogin) {
                    // Cleared before login so only the first successful callback triggers an
                    // automatic login.
                    DonkyController.getInstance().setShouldAutoLogin(false);
                    donkyClient.login();
                }
            } else {
                getDonky.errorInitialising(initiliseException);
            }
        }
    }
}

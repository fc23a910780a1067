/*
 * Builds the configuration controller and its database by hand, without the app, and checks the
 * session state that registration results leave. Registration, configuration, login and device
 * register results are fed in as Gson-parsed responses, and RegistrationController reads whether
 * the device is registered and logged in. A restart closes the database and builds a new
 * controller over the same stored settings, which must restore the device, user and configuration.
 * Further tests check that re-registration clears the session and queued notifications but keeps
 * the credentials, and that a change of push state is owed to the server until a device register
 * settles it.
 */
package com.client.sdk.android.internal.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.client.sdk.android.core.User;
import com.client.sdk.android.core.registration.RegistrationController;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.service.internal.device.ConfigurationResponse;
import com.client.sdk.android.internal.service.internal.device.RegisterResponse;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountAndDeviceResponse;
import com.client.sdk.android.internal.service.register.login.LoginResponse;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session state that register, configuration, login and device register results leave, as
 * RegistrationController reads it, kept in the Setting table across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // builds the controllers itself: the app must not start the SDK too
public class ConfigurationControllerInternalTest {

    private final Gson gson = new Gson();
    private Application app;
    /**
     * Reassigned by every start(); tearDown closes only the last one, so a test that restarts
     * closes the earlier one itself.
     */
    private DatabaseController db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /** What DonkyController.init does for this controller: database, then initialise. */
    private ConfigurationControllerInternal start() throws Exception {
        // Order matters: the controller exists first, its client settings initialise the database,
        // and the controller is then initialised over that database.
        ConfigurationControllerInternal cc = new ConfigurationControllerInternal(app);
        db = new DatabaseController(app);
        db.initialise(cc.getClientSettings());
        cc.initialise(db, null, null);
        return cc;
    }

    private String token(long expiresOnSeconds) {
        // A token in query-string form whose expiry is in epoch seconds.
        return "UserId=int-1&DeviceId=d&ExpiresOn=" + expiresOnSeconds;
    }

    private void registerAndConfigure(ConfigurationControllerInternal cc) {
        User user = new User();
        user.setDisplayName("Ann");
        user.setCountryCode("GBR");
        // Expiry one hour ahead in seconds, so the token is valid throughout the test.
        long inAnHour = System.currentTimeMillis() / 1000L + 3600L;
        cc.updateFromCreateMobileAccountAndDeviceResult(gson.fromJson("{\"RequestStatus\":1,\"AuthenticationToken\":\"" + token(inAnHour)
                + "\",\"ServiceRootUrl\":\"http://localhost:1/api\",\"InternalUserId\":\"int-1\",\"ExternalUserId\":\"ann\"}",
                CreateMobileAccountAndDeviceResponse.class), user);
    }

    @Test
    public void registrationAndConfigurationLogInAndSurviveARestart() throws Exception {
        ConfigurationControllerInternal cc = start();
        RegistrationController rc = new RegistrationController(cc, null);
        // The device id exists before registration and must survive the restart (checked after
        // it).
        String deviceId = cc.getDeviceId();
        assertFalse(rc.isRegistered());

        registerAndConfigure(cc);
        assertTrue(rc.isRegistered());
        // the configuration is still to come
        assertFalse(rc.isLoggedIn());
        // With no configuration received yet, the controller reads 5 for MaxAttachments.
        assertEquals(5, cc.getMaxAttachments());

        // The value "high" is not a number, and the quality still reads 80 below.
        cc.updateFromGetConfigurationResult(gson.fromJson("{\"Settings\":[{\"Key\":\"MaxAttachments\",\"Value\":\"7\"},"
                + "{\"Key\":\"UploadImageJpegQuality\",\"Value\":\"high\"}]}", ConfigurationResponse.class));
        assertTrue(rc.isLoggedIn());
        assertEquals(7, cc.getMaxAttachments());
        assertEquals(80, cc.getUploadImageJpegQuality());
        // The asset URL format is built from the service root URL of the registration result.
        assertEquals("http://localhost:1/api/asset/{0}", cc.getAssetDownloadUrlFormat());

        db.close();
        // A new controller over the same database file stands for an app restart.
        cc = start();
        rc = new RegistrationController(cc, null);
        assertTrue(rc.isLoggedIn());
        assertEquals(deviceId, cc.getDeviceId());
        assertEquals("int-1", cc.getUser().getInternalId());
        assertEquals("Ann", cc.getUser().getDisplayName());
        assertEquals("GBR", cc.getUserCountryCode());
        assertEquals(7, cc.getMaxAttachments());

        // a new token counts only once the device has registered with it
        long inTwoHours = System.currentTimeMillis() / 1000L + 7200L;
        cc.updateFromLoginResult(gson.fromJson("{\"RequestStatus\":1,\"AuthenticationToken\":\"" + token(inTwoHours) + "\"}", LoginResponse.class));
        assertFalse(rc.isLoggedIn());
        cc.updateFromDeviceRegisterResult(new RegisterResponse());
        assertTrue(rc.isLoggedIn());
        // The raw token is the one from the login, and the service root URL is still the one from
        // registration.
        assertEquals(token(inTwoHours), cc.getAuthenticationTokenRaw());
        assertEquals("http://localhost:1/api", cc.getServiceRootUrl());
    }

    @Test
    public void reregistrationEndsTheSessionAndDropsPendingClientNotifications() throws Exception {
        ConfigurationControllerInternal cc = start();
        registerAndConfigure(cc);
        cc.updateFromGetConfigurationResult(gson.fromJson("{}", ConfigurationResponse.class));
        // Queues one client notification so the clearing below has something to drop.
        db.getClientNotificationDao().create(ClientNotification.forAppStart(System.currentTimeMillis(), ClientNotification.AppStartTriggerType.None));
        assertEquals(1, cc.getClientNotificationsForExchange().size());
        String password = cc.getDevicePassword();
        RegistrationController rc = new RegistrationController(cc, null);

        // Clears the session data ahead of a new registration.
        cc.deleteDeviceDataBeforeReregistration();
        assertFalse(rc.isLoggedIn());
        assertFalse(cc.getAuthenticationToken().isValid());
        assertTrue(cc.getClientNotificationsForExchange().isEmpty());
        // the device keeps its credentials and the old account goes with the request
        assertEquals(password, cc.getDevicePassword());
        assertEquals("int-1", cc.getInternalUserId());
    }

    @Test
    public void pushStateIsOwedToTheServerUntilADeviceRegisterCarriesIt() throws Exception {
        ConfigurationControllerInternal cc = start();
        // A fresh device owes the server its push state.
        assertTrue(cc.isGCMRegisterRequired());
        // a device register before GCM gave an id settles nothing
        cc.updateFromDeviceRegisterResult(new RegisterResponse());
        assertTrue(cc.isGCMRegisterRequired());
        cc.setGCMRegistrationId("reg-1");
        cc.updateFromDeviceRegisterResult(new RegisterResponse());
        assertFalse(cc.isGCMRegisterRequired());

        // Turning GCM off clears the id and owes the server again; the next device register
        // settles it without an id.
        cc.setGCMOn(false);
        assertNull(cc.getGCMRegistrationId());
        assertTrue(cc.isGCMRegisterRequired());
        cc.updateFromDeviceRegisterResult(new RegisterResponse());
        assertFalse(cc.isGCMRegisterRequired());
    }
}

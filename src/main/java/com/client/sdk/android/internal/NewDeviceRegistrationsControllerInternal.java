/*
 * Stores new-device registration records that arrive as server notifications, serves them back for
 * reading and deletion, and tells registered listeners about each new one. On the notification
 * path, newDeviceDetailsFromNotificationExchange parses the notification data into DeviceDetails
 * and builds a database NewDevice keyed by the notification id. It saves that record through
 * raportNewDeviceRegistartion, passes its API form to notifyNewDevicesRegistered, and appends it
 * to the caller's list. The read, delete and save methods all go through the shared NewDeviceDao,
 * and each logs an SQLException before rethrowing it as a DonkyException.
 */
package com.client.sdk.android.internal;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.newdevices.NewDevice;
import com.client.sdk.android.core.newdevices.NewDeviceListener;
import com.client.sdk.android.core.newdevices.NewDevicesCursorIterator;
import com.client.sdk.android.internal.database.DatabaseController;
import com.client.sdk.android.internal.database.NewDeviceDao;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.utils.Listeners;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewDeviceRegistrationsControllerInternal
{
    private final Logger log = LoggerFactory.getLogger(NewDeviceRegistrationsControllerInternal.class);

    /**
     * Taken from the DatabaseController once at construction; all persistence in this class goes
     * through this DAO.
     */
    protected NewDeviceDao newDeviceDao;

    public NewDeviceRegistrationsControllerInternal(DatabaseController databaseController)
    {
        this.newDeviceDao = databaseController.getNewDeviceDao();
    }

    /**
     * Hands back the DAO's cursor iterator over all stored registrations; an SQL failure is logged
     * and rethrown as a DonkyException.
     */
    public NewDevicesCursorIterator getNewDeviceRegistartions() throws DonkyException
    {
        try
        {
            if (log.isDebugEnabled()) {
                log.debug("Retrieving all all new device registrations");
            }
            return newDeviceDao.getNewDevices();
        } catch (SQLException e) {
            log.error("Error retrieving all new device registartions", e);
            throw new DonkyException(e);
        }
    }

    public NewDevice getNewDeviceRegistartion(String notificationId) throws DonkyException{
        try
        {
            if (log.isDebugEnabled()) {
                log.debug("Retrieving all all new device registrations");
            }
            // An unknown notification id, such as one already dismissed, returns null.
            com.client.sdk.android.internal.database.NewDevice device = newDeviceDao.queryForId(notificationId);
            // Converts the database entity to the public API NewDevice that callers outside the
            // internal package receive.
            return device == null ? null : device.toAPI();
        } catch (SQLException e) {
            log.error("Error retrieving all new device registartions", e);
            throw new DonkyException(e);
        }
    }

    /**
     * Removes every stored registration in one DAO call; failures surface as DonkyException.
     */
    public void deleteNewDeviceRegistrations() throws DonkyException
    {
        try
        {
            if (log.isDebugEnabled()) {
                log.debug("Deleting all new device registrations");
            }
            newDeviceDao.deleteAllNewDeviceRegistartions();
        } catch (SQLException e) {
            log.error("Error deleting all new device registartions", e);
            throw new DonkyException(e);
        }
    }

    /**
     * Deletes the single registration whose notification id matches, the same id used as the key
     * by getNewDeviceRegistartion.
     */
    public void deleteNewDeviceRegistration(String NotificationId) throws DonkyException
    {
        try
        {
            if (log.isDebugEnabled()) {
                log.debug("Deleting new device registration with id: "+NotificationId);
            }
            newDeviceDao.deleteNewDeviceRegistartion(NotificationId);
        } catch (SQLException e) {
            log.error("Error deleting new device registartion with id: "+NotificationId, e);
            throw new DonkyException(e);
        }
    }

    /**
     * Saves one registration through createOrUpdate, keyed by the entity's id; an SQL failure is
     * logged and rethrown as DonkyException.
     */
    public void raportNewDeviceRegistartion(com.client.sdk.android.internal.database.NewDevice deviceToDatabase) throws DonkyException{
        try
        {
            if (log.isDebugEnabled()) {
                log.debug("Adding new device registration");
            }
            newDeviceDao.createOrUpdate(deviceToDatabase);
        } catch (SQLException e) {
            log.error("Error adding new device registration", e);
            throw new DonkyException(e);
        }
    }

    /**
     * Fetches the listener collection from the DonkyClient singleton and skips null entries. A
     * failure in one listener is logged and forwarded to the error listeners, so the remaining
     * listeners are still called and nothing is thrown to the caller.
     */
    public void notifyNewDevicesRegistered(NewDevice newDevice) {
        Listeners<NewDeviceListener> newDeviceListeners = DonkyClient.getInstance().getNewDeviceListeners();
        for (NewDeviceListener listener : newDeviceListeners) {
            if (listener != null) {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("Notifying listener of new device registration");
                    }
                    log.warn("Notifying listener of new device registration");
                    listener.newDeviceRegistered(newDevice);
                } catch (Throwable t) {
                    // Don't let these errors bubble up
                    log.warn("Error notifying listener about new device registered", t);
                    DonkyController.getInstance().notifyErrorListeners(new OnError(t));
                }
            }
        }
    }

    /**
     * Handles one server notification. Any failure reaches the caller as a DonkyException. The two
     * explicit checks below also throw DonkyException, but the Throwable clause catches them and
     * rethrows them wrapped under the general message.
     */
    public void newDeviceDetailsFromNotificationExchange(NotificationResponse.ServerNotification notification, List<com.client.sdk.android.internal.database.NewDevice> newDevicesRegistered) throws DonkyException {
        if (log.isDebugEnabled()) {
            log.debug("Upserting contact from server notification: " + notification.getNotificationId());
        }

        try
        {

            Gson gson = new GsonBuilder().create();
            // Gson returns null when there is nothing to parse, and the check below turns that
            // into an error instead of a NullPointerException further on.
            DeviceDetails newDevice = gson.fromJson(notification.getData(), DeviceDetails.class);
            if (newDevice == null) {
                throw new DonkyException("Error parsing contact data from server notification");
            }

            if (log.isDebugEnabled()) {
                log.debug("Got new device from server notification: " + newDevice.getModel()+" "+newDevice.getSystem());
            }
                com.client.sdk.android.internal.database.NewDevice deviceToDatabase = new com.client.sdk.android.internal.database.NewDevice();
                String deviceNotificationId = notification.getNotificationId();
                String receivedTimeStamp = notification.getCreatedOn();
                // The notification id is required because it becomes the record's key, the id that
                // lookups and single deletes use.
                if(deviceNotificationId == null){
                    throw new DonkyException("Error parsing notification id from server notification");
                }
                deviceToDatabase.setNotificationID(deviceNotificationId);
                deviceToDatabase.setDeviceModel(newDevice.getModel());
                deviceToDatabase.setDeviceOperatingSystem(newDevice.getSystem());
                // The received time is set only when the server supplied one; otherwise the entity
                // keeps whatever default it has.
                if(receivedTimeStamp != null){
                    deviceToDatabase.setReceivedTimestamp(notification.getCreatedOn());
                }
                // Order matters: the record is saved first, so a failed save stops the method
                // before any listener is told and before the caller's list grows. Listener errors
                // are swallowed inside notifyNewDevicesRegistered, so they never prevent the
                // append.
                raportNewDeviceRegistartion(deviceToDatabase);
                notifyNewDevicesRegistered(deviceToDatabase.toAPI());
                newDevicesRegistered.add(deviceToDatabase);
        } catch (JsonSyntaxException e) {
            throw new DonkyException("Error obtaining new device data from server notification", e);
        } catch (Throwable e) {
            throw new DonkyException("Unknown error obtaining new device data from server notification", e);
        }
    }

    /**
     * Gson target for the notification data; only the Model and OperatingSystem JSON keys are
     * read.
     */
    private class DeviceDetails {
        @SerializedName("Model")
        private String model;
        @SerializedName("OperatingSystem")
        private String operatingSystem;

        public String getSystem()
        {
            return operatingSystem;
        }

        public String getModel()
        {
            return model;
        }
    }
}

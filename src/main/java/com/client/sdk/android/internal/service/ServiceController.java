/*
 * Runs the SDK's network calls through two RoboSpice managers. One manager for registration calls
 * starts in the constructor. The other, for internal calls, starts once a service root URL is
 * known, either from stored settings in setControllers or from a create-account or login result.
 * Login and registration chain in a fixed order: register-side call, store result, start the
 * internal manager, register the device, optionally fetch configuration, then run a notification
 * exchange. Nested listener classes turn RoboSpice callbacks into SDK listener calls, log in again
 * once when a request is unauthorised, and hold messages when the message-rate limit is hit. App
 * start, app stop and user-action events are written as client notifications to the database.
 */
package com.client.sdk.android.internal.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.User;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyForbiddenException;
import com.client.sdk.android.core.common.DonkyMessageRateException;
import com.client.sdk.android.core.common.DonkyUnauthorisedException;
import com.client.sdk.android.core.common.KeyValuePair;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.TagOption;
import com.client.sdk.android.core.common.UserDetailsUpdate;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.service.InternalService;
import com.client.sdk.android.core.service.RegisterService;
import com.client.sdk.android.internal.ContactControllerInternal;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.AuthenticationToken;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.ClientNotificationDao;
import com.client.sdk.android.internal.service.gcm.GCMControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.client.sdk.android.internal.service.internal.account.ChangeDisplayNameRequest;
import com.client.sdk.android.internal.service.internal.account.ChangeDisplayNameResponse;
import com.client.sdk.android.internal.service.internal.account.GetTagOptionsRequest;
import com.client.sdk.android.internal.service.internal.account.GetTagOptionsResponse;
import com.client.sdk.android.internal.service.internal.account.RemoveAvatarRequest;
import com.client.sdk.android.internal.service.internal.account.RemoveAvatarResponse;
import com.client.sdk.android.internal.service.internal.account.SetAvatarRequest;
import com.client.sdk.android.internal.service.internal.account.SetAvatarResponse;
import com.client.sdk.android.internal.service.internal.account.SetTagsRequest;
import com.client.sdk.android.internal.service.internal.account.SetTagsResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateAdditionalPropertiesRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateAdditionalPropertiesResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateContactDetailsRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateContactDetailsResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateExternalUserIdRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateExternalUserIdResponse;
import com.client.sdk.android.internal.service.internal.account.UpdateUserDetailsRequest;
import com.client.sdk.android.internal.service.internal.account.UpdateUserDetailsResponse;
import com.client.sdk.android.internal.service.internal.asset.UploadRequest;
import com.client.sdk.android.internal.service.internal.asset.UploadResponse;
import com.client.sdk.android.internal.service.internal.contact.GetContactRequest;
import com.client.sdk.android.internal.service.internal.contact.GetContactResponse;
import com.client.sdk.android.internal.service.internal.contact.GetUsersRequest;
import com.client.sdk.android.internal.service.internal.contact.GetUsersResponse;
import com.client.sdk.android.internal.service.internal.device.ConfigurationRequest;
import com.client.sdk.android.internal.service.internal.device.ConfigurationResponse;
import com.client.sdk.android.internal.service.internal.device.RegisterRequest;
import com.client.sdk.android.internal.service.internal.device.RegisterResponse;
import com.client.sdk.android.internal.service.internal.device.UploadDebugLogRequest;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.AddToGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.CreateGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.CreateGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.ForwardRichMessageRequest;
import com.client.sdk.android.internal.service.internal.messaging.ForwardRichMessageResponse;
import com.client.sdk.android.internal.service.internal.messaging.MessagingResponse;
import com.client.sdk.android.internal.service.internal.messaging.RemoveFromGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.RemoveFromGroupResponse;
import com.client.sdk.android.internal.service.internal.messaging.SendMessageRequest;
import com.client.sdk.android.internal.service.internal.messaging.SendMessageResponse;
import com.client.sdk.android.internal.service.internal.messaging.SendToGroupRequest;
import com.client.sdk.android.internal.service.internal.messaging.SendToGroupResponse;
import com.client.sdk.android.internal.service.internal.notification.NotificationRequest;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.service.register.RegisterRequestCommon;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountAndDeviceRequest;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountAndDeviceResponse;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountRequest;
import com.client.sdk.android.internal.service.register.createmobileaccount.CreateMobileAccountResponse;
import com.client.sdk.android.internal.service.register.login.LoginRequest;
import com.client.sdk.android.internal.service.register.login.LoginResponse;
import com.client.sdk.android.internal.utils.DonkyListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for handling background task requests using RoboSpice
 */
public class ServiceController {

	/**
	 * Action of the broadcast Intent that the relogin alarm fires. Because the alarm always uses
	 * this action and LOGIN_ALARM_ID with FLAG_UPDATE_CURRENT, each new alarm replaces the
	 * previous pending one rather than adding another.
	 */
	public final static String ACTION_LOGIN_DONKY_SDK = "com.client.sdk.android.internal.service.ACTION_LOGIN_DONKY_SDK";

	private final Logger log = LoggerFactory.getLogger(ServiceController.class);

	/**
	 * The constructor sets both URLs to the register URL. INTERNAL_URL is replaced only by the
	 * first startInternalService call that actually creates the internal manager.
	 */
	public static String REGISTER_URL;
	public static String INTERNAL_URL;
	private static final String MIME_TYPE_PNG = "image/png";
	/**
	 * A client notification that keeps failing server validation is retried until its send count
	 * reaches this value, then deleted from the database.
	 */
	private static final int MAX_VALIDATION_FAILURES_RETRIES = 10;
	/**
	 * Request code of the relogin PendingIntent; it must stay the same across calls so that a new
	 * alarm replaces the old one.
	 */
	protected static final int LOGIN_ALARM_ID = 3429;
	/**
	 * 3 minutes before token expires.
	 */
	protected static final long RELOGIN_TIME_PERIOD_BEFORE_TOKEN_EXPIRES = 1000L * 60L * 3L;
	/**
	 * A null notification-exchange response triggers a login at most this many times in a row; any
	 * non-null response resets the count to zero.
	 */
	private static final int MAX_LOGIN_RETRIES = 3;
	/**
	 * Default timeout for one location fix, returned by ServiceLocationListener.getTimeoutMillis.
	 */
	private static final long LOCATION_TIMEOUT_MS = 10000;
	private Context context;
	private SpiceManager registerServiceManager;
	private SpiceManager internalServiceManager;
	/**
	 * The notification request in flight, kept so cancelNotificationExchange can cancel it. Every
	 * completion path of doNotificationExchange sets it back to null.
	 */
	private NotificationRequest notificationRequest;
	private ConfigurationControllerInternal configurationController;
	private GCMControllerInternal gcmController;
	private ContactControllerInternal contactController;
	/**
	 * Last register-side request of the current login or registration chain, kept only so
	 * cancelCurrentLoginRegisterRequest can cancel it.
	 */
	private RegisterRequestCommon<?> currentLoginRegisterRequest;
	/**
	 * Last internal-side request of the login chain (device registration or configuration fetch),
	 * kept for the same cancellation.
	 */
	private InternalRequestCommon<?> currentLoginInternalRequest;
	/**
	 * True from the start of doNotificationExchange until its request fails, succeeds or is
	 * cancelled. While it is set, further exchange calls return at once.
	 */
	private boolean runningNotificationExchange;
	/**
	 * Count of consecutive null notification-exchange responses that have already triggered a
	 * login.
	 */
	private int loginRetries = 0;
	/**
	 * SharedPreferences keys. The start time written by notifyAppStarted is read and zeroed by
	 * notifyAppStoped.
	 */
	protected static final String DONKY_START_TIME = "DonkyStartTime";
	protected static final String DONKY_STOP_TIME = "DonkyStopTime";
	/**
	 * Most recent location fix, null until the first one arrives. Registration and notification
	 * exchange send this cached value and do not wait for a new fix.
	 */
	Location lastKnownlocation;
	/**
	 * Wall-clock time of the last fix, in ms. With 0 the throttle in updateLocation lets the first
	 * request through.
	 */
	long lastLocationUpdateTimestamp = 0L;
	/**
	 * Built on the first requestLocation call; later calls only reconnect it.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * True while a setTags request is in flight. During that time getTagOptions parks its listener
	 * in getTagAfterSet instead of sending.
	 */
	private boolean isSetTagRunning;
	/**
	 * Listener of a getTagOptions call made during setTags; it is run once setTags finishes. Only
	 * the most recent parked listener is kept.
	 */
	private ConfigurationController.GetTagListener getTagAfterSet;

	/**
	 * Only the register-side manager starts here. The internal manager waits until setControllers
	 * or a login or create-account result supplies the service root URL.
	 */
	public ServiceController(Context context, String registerUrl) {
		REGISTER_URL = registerUrl;
		INTERNAL_URL = registerUrl;
		this.context = context;
		registerServiceManager = new DonkySpiceManager(RegisterService.class);
		registerServiceManager.start(context);
		lastKnownlocation = null;
	}

	/**
	 * Must be called before any method that uses configurationController, which covers almost all
	 * of them. A service root URL stored from an earlier session starts the internal manager at
	 * once, so internal calls work without a new login.
	 */
	public void setControllers(ConfigurationControllerInternal configurationController,
							   GCMControllerInternal gcmController, ContactControllerInternal contactController) {
		this.configurationController = configurationController;
		this.gcmController = gcmController;
		this.contactController = contactController;
		String internalUrl = configurationController.getServiceRootUrl();
		if (!TextUtils.isEmpty(internalUrl)) {
			startInternalService(internalUrl);
		}
		if (configurationController.isGCMRegisterRequired()) {
			registerGCMInBackground();
		}
	}

	/**
	 * Older two-step flow: create the account on the register service, then register the device
	 * separately. Passing true to registerDevice makes it fetch configuration afterwards.
	 */
	@Deprecated
	public void createMobileAccount(final User user, String password, final DonkyServiceListener listener)
			throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Create mobile account for user: " + user.toString());
			}
			// Cancels any earlier login or registration requests so that only the newest flow
			// carries on.
			cancelCurrentLoginRegisterRequest();
			CreateMobileAccountRequest request = new CreateMobileAccountRequest(configurationController, password);
			request.setUser(user);
			currentLoginRegisterRequest = request;
			registerServiceManager.execute(request, new InnerRequestListener<CreateMobileAccountResponse>(listener) {
				@Override
				protected void onServiceRequestSuccess(CreateMobileAccountResponse result) {
					// Order matters here. The result must be stored first, because
					// startInternalService reads the service root URL from it and registerDevice
					// needs the internal manager that call creates.
					configurationController.updateFromCreateMobileAccountResult(result, user);
					user.setInternalId(configurationController.getInternalUserId());
					startInternalService(configurationController.getServiceRootUrl());
					registerDevice(user, listener, true);
				}
			});
		} catch (Exception e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			log.error("Error creating mobile account", e);
		}
	}

	/**
	 * Registers using whatever location is cached, which is null on a first run. It then asks for
	 * a fresh fix, which only helps later calls.
	 */
	public void getLocationCreateMobileAccountAndRegisterDevice(final User user, String password,
																final DonkyServiceListener listener) throws DonkyException {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Register device for user: " + user.toString());
			}
			createMobileAccountAndRegisterDevice(user, password, listener, lastKnownlocation);
			updateLocation();

		} catch (Exception e) {
			log.warn("Error registering device.", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * Requests a new fix only when tracking is on and the minimum gap has passed. For example,
	 * with a 60000 ms minimum and a fix taken 30000 ms ago, nothing is requested. The same client
	 * settings are read through the field and through the DonkyController singleton.
	 */
	private void updateLocation() {
		if (configurationController.getClientSettings().isLocationTrackingEnabled()
				&& (System.currentTimeMillis() - lastLocationUpdateTimestamp > DonkyController.getInstance()
				.getConfigurationController().getClientSettings().getMinTimeBetweenLocationUpdates())) {
			requestLocation(new ServiceLocationListener() {
				@Override
				public void timedOut() {
					if (log.isDebugEnabled()) {
						log.debug("Location timedOut called.");
					}
				}

				@Override
				public void onLocationChanged(Location location) {
					if (log.isDebugEnabled()) {
						log.debug("onLocationChanged called.");
					}
					// Both fields change together, so the throttle in updateLocation counts from
					// this fix.
					lastKnownlocation = location;
					lastLocationUpdateTimestamp = System.currentTimeMillis();
				}
			});
		} else {
			if (log.isDebugEnabled()) {
				log.debug("isLocationTrackingEnabled returned false.");
			}
		}
	}

	public Location getLastLocation() {
		return lastKnownlocation;
	}

	/**
	 * The server creates the account and registers the device in one call, so this flow skips
	 * registerDevice and goes straight to getConfiguration.
	 */
	private void createMobileAccountAndRegisterDevice(final User user, String password,
													  final DonkyServiceListener listener, Location location) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Create mobile account for user: " + user.toString());
			}
			cancelCurrentLoginRegisterRequest();
			CreateMobileAccountAndDeviceRequest request = new CreateMobileAccountAndDeviceRequest(
					configurationController, password, location);
			request.setUser(user);
			currentLoginRegisterRequest = request;
			registerServiceManager.execute(request,
					new InnerRequestListener<CreateMobileAccountAndDeviceResponse>(listener) {
						@Override
						protected void onServiceRequestSuccess(CreateMobileAccountAndDeviceResponse result) {
							configurationController.updateFromCreateMobileAccountAndDeviceResult(result, user);
							startInternalService(configurationController.getServiceRootUrl());
							getConfiguration(listener);
						}
					});
		} catch (Exception e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			log.error("Error creating mobile account", e);
		}
	}

	/**
	 * callGetConfig is passed to registerDevice and chooses whether configuration is fetched after
	 * the device registers. On success a relogin alarm is also set from the new token's expiry.
	 */
	public void login(String password, final DonkyServiceListener listener, final boolean callGetConfig) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Login");
			}
			cancelCurrentLoginRegisterRequest();
			LoginRequest request = new LoginRequest(configurationController, password);
			currentLoginRegisterRequest = request;
			registerServiceManager.execute(request, new InnerRequestListener<LoginResponse>(listener) {
				@Override
				protected void onServiceRequestSuccess(LoginResponse result) {
					configurationController.updateFromLoginResult(result);
					startInternalService(configurationController.getServiceRootUrl());
					User user = configurationController.getUser();
					AuthenticationToken token = configurationController.getAuthenticationToken();
					// expiresOn is a string of epoch seconds; sheduleNextReLogin multiplies it by
					// 1000. A null token, an empty string or a non-numeric value means no alarm is
					// set, but device registration still goes ahead.
					if (token != null) {
						String timeStr = token.getExpiresOn();
						if (timeStr != null && !timeStr.isEmpty()) {
							try {
								long time = Long.parseLong(timeStr);
								sheduleNextReLogin(time);
							} catch (NumberFormatException e) {
								log.error("Number format exception in token expires timestamp.");
							}
						}
					}
					registerDevice(user, listener, callGetConfig);
				}

				// Example: a token expiring 3600 s from now gives 3600000 − 180000 = 3420000 ms
				// until relogin. A token within 3 minutes of expiry gives zero or less, so no
				// alarm is set. The wall-clock gap is added to elapsedRealtime because the alarm
				// uses the ELAPSED_REALTIME_WAKEUP clock.
				private void sheduleNextReLogin(long timeStamp) {
					if (timeStamp > 0) {
						// shedule alarm for next login request
						Intent intentLoginAlarm = new Intent(ACTION_LOGIN_DONKY_SDK);
						PendingIntent piLoginAlarm = PendingIntent.getBroadcast(context, LOGIN_ALARM_ID,
								intentLoginAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager amLoginAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						long timeNow = System.currentTimeMillis();
						long milisecondsToNextLogin = (timeStamp * 1000) - timeNow
								- RELOGIN_TIME_PERIOD_BEFORE_TOKEN_EXPIRES;
						if (milisecondsToNextLogin > 0) {
							log.info("Relogin in (miliseconds) : " + milisecondsToNextLogin);
							amLoginAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
									+ milisecondsToNextLogin, piLoginAlarm);
						} else {
							log.warn("Wrong time to relogin " + milisecondsToNextLogin);
						}
					}
				}
			});
		} catch (Exception e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			log.error("Error loging in", e);
		}
	}

	/**
	 * The internal request is cancelled only if the internal manager has started.
	 */
	public void cancelCurrentLoginRegisterRequest() {
		if (currentLoginRegisterRequest != null) {
			registerServiceManager.cancel(currentLoginRegisterRequest);
		}
		if (currentLoginInternalRequest != null && internalServiceManager != null) {
			internalServiceManager.cancel(currentLoginInternalRequest);
		}
	}

	/**
	 * The stored request references are cleared only when the internal manager exists.
	 */
	public void cancelAllRequests() {
		registerServiceManager.cancelAllRequests();
		if (internalServiceManager != null) {
			internalServiceManager.cancelAllRequests();
			currentLoginRegisterRequest = null;
			currentLoginInternalRequest = null;
			notificationRequest = null;
		}
	}

	/**
	 * Public entry point; location tracking is always on here. Exceptions thrown while starting
	 * the exchange go to the error listeners and do not reach the caller.
	 */
	public void notificationExchange(final boolean background, final DonkyServiceListener listener) {
		try {
			notificationExchange(background, true, listener);
		} catch (Exception e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			log.error("Error performing notification exchange", e);
		}
	}

	/**
	 * Clearing the running flag lets the next exchange start at once instead of waiting for a
	 * response to the cancelled request.
	 */
	public void cancelNotificationExchange() {
		if (notificationRequest != null) {
			log.debug("Cancelling notification exchange request");
			internalServiceManager.cancel(notificationRequest);
			notificationRequest = null;
			runningNotificationExchange = false;
		}
	}

	/**
	 * If the token has expired, a login runs first and the exchange starts only after it succeeds.
	 * A failed login clears the exchange state and passes the failure to the caller's listener.
	 */
	private void notificationExchange(final boolean background, final boolean trackLocation,
									  final DonkyServiceListener listener) {

		if (runningNotificationExchange) {
			// Prevent another notification request while already running one
			log.info("Notification Exchange already running, second run scheduled.");
			return;
		}
		// Assumes a token object is always present; only its validity is checked.
		if (!configurationController.getAuthenticationToken().isValid()) {
			log.info("Login in because token expired.");
			DonkyClient.getInstance().getRegistrationController().login(new DonkyServiceListener() {

				@Override
				public void success() {
					getLocationAndDoNotificationExchange(background, trackLocation, listener);
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					runningNotificationExchange = false;
					notificationRequest = null;
					if (listener != null) {
						listener.serviceError(validationFailures);
					}
				}

				@Override
				public void error(DonkyException exception) {
					runningNotificationExchange = false;
					notificationRequest = null;
					if (listener != null) {
						listener.error(exception);
					}
				}
			}, false);
		} else {
			log.info("Auth token is valid.");
			getLocationAndDoNotificationExchange(background, trackLocation, listener);
		}
	}

	private void getLocationAndDoNotificationExchange(boolean background, boolean trackLocation,
													  DonkyServiceListener listener) {
		// exchange with the last known location, then refresh it for the next run
		doNotificationExchange(background, lastKnownlocation, listener);
		// Runs after the exchange has been queued, so the fix requested here is only used by a
		// later exchange or registration.
		updateLocation();
	}

	/**
	 * Sets the running flag before building the request. Every outcome below clears it: request
	 * failure, null response, validation failure and success. Pending client notifications and the
	 * given location go out in one request.
	 */
	private void doNotificationExchange(final boolean background, Location location, final DonkyServiceListener listener) {
		if (runningNotificationExchange) {
			log.info("Notification Exchange already running.");
			return;
		}
		runningNotificationExchange = true;
		log.info("Notification exchange");
		// Captured so that the success path passes exactly the notifications that were sent, not
		// ones added since, to updateFromNotificationExchangeResult.
		final List<ClientNotification> clientNotifications = configurationController.getClientNotificationsForExchange();
		if (log.isDebugEnabled()) {
			if (clientNotifications == null || clientNotifications.size() == 0) {
				log.info("No client notifications to send");
			} else {
				log.info(clientNotifications.size() + " client notifications to send");
			}
			if (location != null) {
				log.info("Reporting users location @ lat: " + location.getLatitude() + " lng: "
						+ location.getLongitude());
			}
		}

		notificationRequest = new NotificationRequest(configurationController, background, clientNotifications,
				location);
		internalServiceManager.execute(notificationRequest,
				new InnerInternalRequestListener<NotificationRequest, NotificationResponse>(notificationRequest, listener) {

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						runningNotificationExchange = false;
						notificationRequest = null;
						super.onRequestFailure(spiceException);
					}

					@Override
					public void onRequestSuccess(NotificationResponse result) {
						runningNotificationExchange = false;
						notificationRequest = null;
						// A null response gets no listener callback. It triggers a login instead,
						// at most MAX_LOGIN_RETRIES times in a row.
						if (result == null) {
							log.error("Error from server responce.");
							if (loginRetries < MAX_LOGIN_RETRIES) {
								loginRetries++;
								DonkyClient.getInstance().login();
							}
						} else {
							loginRetries = 0;
							// isPartialSuccess is checked here because the base class would pass
							// only a full success to onServiceRequestSuccess.
							if (result.isSuccess() || result.isPartialSuccess()) {
								onServiceRequestSuccess(result);
							} else {
								// Each failed notification found in the database either has its
								// send count raised or, once the count reaches 10, is deleted. For
								// example, a count of 4 becomes 5 and the notification is resent;
								// a count of 10 is removed. Notifications not found in the
								// database are skipped.
								if (result.isValidationFailure()) {
									final NotificationResponse response = result;
									// make sure callbacks run on the main UI thread
									final Handler listenerHandler = new Handler();
									// Database work runs on its own low-priority thread. The
									// resend and the error report are posted back through
									// listenerHandler, which is bound to the thread that created
									// it, so they run there.
									Thread t = new Thread() {
										@Override
										public void run() {
											try {
												List<ClientNotification> failedNotfications = response
														.getFailedClientNotifications();
												ClientNotificationDao clientNotificationDao = DonkyController
														.getInstance().getDatabaseController().getClientNotificationDao();
												for (ClientNotification notification : failedNotfications) {
													ClientNotification existingNotification = clientNotificationDao
															.queryForExisting(notification.getNotificationId(),
																	notification.getType());
													if (existingNotification != null) {
														if (existingNotification.getSendTries() >= MAX_VALIDATION_FAILURES_RETRIES) {
															if (log.isDebugEnabled()) {
																log.debug("Deleting failed client notification with ID: "
																		+ existingNotification.getNotificationId()
																		+ " after "
																		+ existingNotification.getSendTries()
																		+ " retries.");
															}
															clientNotificationDao.delete(existingNotification);
														} else {
															if (log.isDebugEnabled()) {
																log.debug("Client notification with ID: "
																		+ existingNotification.getNotificationId()
																		+ " failed after "
																		+ existingNotification.getSendTries()
																		+ " retries.");
															}
															existingNotification.incrementSendTries();
															clientNotificationDao.update(existingNotification);
														}
													}
												}
												listenerHandler.post(new Runnable() {
													@Override
													public void run() {
														// Resent without a location, with whatever
														// notifications remain after the counts were
														// updated. The running flag was already cleared
														// above, so this call is not blocked.
														doNotificationExchange(background, null, listener);
													}
												});
											} catch (Throwable e) {
												log.warn(
														"Error processing client notification validation errors", e);
												listenerHandler.post(new Runnable() {
													@Override
													public void run() {
														DonkyController.getInstance().notifyErrorListeners(
																new OnError(e));
													}
												});
											}
										}
									};
									// Minimum priority keeps the database pass from competing with
									// the thread that owns the handler.
									t.setPriority(Thread.MIN_PRIORITY);
									t.start();
									log.error("There were validation failures when processing notifications: "
											+ result.getValidationFailures().toString());
								} else {
									super.onRequestSuccess(result);
								}
							}
						}
					}

					@Override
					protected void onServiceRequestSuccess(NotificationResponse result) {

						notificationRequest = null;
						final NotificationResponse response = result;
						// make sure callbacks run on the main UI thread
						final Handler listenerHandler = new Handler();
						// A second handler on the same thread, passed separately for subscriber
						// callbacks.
						final Handler subscribersHandler = new Handler();

						Thread t = new Thread() {
							@Override
							public void run() {
								final boolean reRun = configurationController.updateFromNotificationExchangeResult(
										ServiceController.this, response, listenerHandler, subscribersHandler,
										clientNotifications);
								final List<ClientNotification> pendingClientNotifications = configurationController
										.getClientNotificationsForExchange();
								listenerHandler.post(new Runnable() {
									@Override
									public void run() {
										// When a re-run is requested but nothing is pending, the
										// listener is told of success.
										if (reRun) {
											// Example: a re-run is requested and two notifications
											// are still pending, so another exchange starts and
											// the listener waits for that one. With none pending,
											// the listener is told of success now.
											if (!pendingClientNotifications.isEmpty()) {
												log.info("doNotificationExchange for ReRUn");
												doNotificationExchange(background, null, listener);
											} else if (listener != null) {
												listener.success();
											}
										} else {
											// Only a final exchange that needs no re-run checks
											// whether GCM registration is still due.
											if (configurationController.isGCMRegisterRequired()) {
												registerGCMInBackground();
											}
											if (listener != null) {
												listener.success();
											}
										}
									}
								});
							}
						};
						t.setPriority(Thread.MIN_PRIORITY);
						t.start();
					}
				});
	}

	/**
	 * A successful response that updateFromGetContactResult does not accept is reported as a
	 * single ValidationFailure with code 0 on the ExternalUserId field. A DonkyException thrown
	 * while storing the contact goes to listener.error.
	 */
	public void getContact(final String externalUserId, final DonkyServiceListener listener) {
		GetContactRequest request = new GetContactRequest(configurationController, externalUserId);
		internalServiceManager.execute(request,
				new InnerInternalRequestListener<GetContactRequest, GetContactResponse>(request, listener) {
					@Override
					protected void onServiceRequestSuccess(GetContactResponse result) {
						try {
							if (contactController.updateFromGetContactResult(externalUserId, result)) {
								success();
							} else if (listener != null) {
								// invalid external user id
								List<ValidationFailure> f = new ArrayList<ValidationFailure>(1);
								f.add(new ValidationFailure(0, "ExternalUserId", "ExternalUserId not valid"));
								listener.serviceError(f);
							}
						} catch (DonkyException e) {
							if (listener != null) {
								listener.error(e);
							}
						}
					}
				});
	}

	/**
	 * The caller builds the request. Exceptions thrown by the caller's listener are caught and
	 * dropped, so they do not reach RoboSpice.
	 */
	public void getUsers(GetUsersRequest request, final ServiceController.GetUsersListener listener) {
		internalServiceManager.execute(request,
				new InnerInternalRequestListener<GetUsersRequest, GetUsersResponse>(request, listener) {
					@Override
					protected void onServiceRequestSuccess(GetUsersResponse result) {
						if (outerListener != null && outerListener instanceof ServiceController.GetUsersListener) {
							try {
								if (result.isSuccess()) {
									((ServiceController.GetUsersListener) outerListener).success(result);
								} else {
									((ServiceController.GetUsersListener) outerListener).failed(result);
								}
							} catch (Throwable e) {
							}
						}
					}
				});
	}

	/**
	 * Sends the new name and signals success only. No local state changes here.
	 */
	public void changeDisplayName(String newDisplayName, final DonkyServiceListener listener) {
		ChangeDisplayNameRequest request = new ChangeDisplayNameRequest(configurationController, newDisplayName);
		internalServiceManager.execute(request, new InnerInternalRequestListener<ChangeDisplayNameRequest, ChangeDisplayNameResponse>(
				request, listener) {
			@Override
			protected void onServiceRequestSuccess(ChangeDisplayNameResponse result) {
				success();
			}
		});
	}

	/**
	 * The asset id is normally one returned by uploadAsset for an AccountAvatar upload.
	 */
	public void setAvatar(String assetId, final DonkyServiceListener listener) {
		SetAvatarRequest request = new SetAvatarRequest(configurationController, assetId);
		internalServiceManager.execute(request, new InnerInternalRequestListener<SetAvatarRequest, SetAvatarResponse>(request, listener) {
			@Override
			protected void onServiceRequestSuccess(SetAvatarResponse result) {
				success();
			}
		});
	}

	/**
	 * Uses the shared listener path, including the single relogin on an unauthorised failure.
	 */
	public void removeAvatar(final DonkyServiceListener listener) {
		RemoveAvatarRequest request = new RemoveAvatarRequest(configurationController);
		internalServiceManager.execute(request, new InnerInternalRequestListener<RemoveAvatarRequest, RemoveAvatarResponse>(request,
				listener) {
			@Override
			protected void onServiceRequestSuccess(RemoveAvatarResponse result) {
				success();
			}
		});
	}

	/**
	 * The flag is set before the request is queued, so any getTagOptions call made from now on
	 * waits for this update.
	 */
	public void setTags(List<String> selectedTags, final DonkyServiceListener listener) {
		isSetTagRunning = true;
		SetTagsRequest request = new SetTagsRequest(configurationController, selectedTags);
		internalServiceManager.execute(request, new InnerInternalRequestListener<SetTagsRequest, SetTagsResponse>(request, listener) {
			@Override
			protected void onServiceRequestSuccess(SetTagsResponse result) {
				success();
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// super runs first, so the caller hears the result before the parked tag-options
				// request is sent.
				super.onRequestFailure(spiceException);
				isSetTagRunning = false;
				if (getTagAfterSet != null) {
					getTagOptions(getTagAfterSet);
				}
			}

			@Override
			public void onRequestSuccess(SetTagsResponse result) {
				super.onRequestSuccess(result);
				// Same order as on failure: report to the caller, clear the flag, then run any
				// parked getTagOptions with the updated tags.
				isSetTagRunning = false;
				if (getTagAfterSet != null) {
					getTagOptions(getTagAfterSet);
				}
			}

		});
	}

	/**
	 * While setTags runs, the listener is parked and replaces any earlier parked one, so only the
	 * last caller gets options. Otherwise the parked slot is cleared and options are fetched.
	 */
	public void getTagOptions(ConfigurationController.GetTagListener listener) {
		if (!isSetTagRunning) {
			getTagAfterSet = null;
			GetTagOptionsRequest request = new GetTagOptionsRequest(configurationController);
			internalServiceManager.execute(request,
					new InnerInternalRequestListener<GetTagOptionsRequest, GetTagOptionsResponse>(request, listener) {
						@Override
						protected void onServiceRequestSuccess(GetTagOptionsResponse result) {
							if (outerListener != null && outerListener instanceof ConfigurationController.GetTagListener) {
								List<TagOption> options;
								// A null response or option list becomes an empty list, so the
								// listener always receives a non-null list. For example, three
								// server options become three TagOption entries in the same order,
								// keeping each selected flag.
								if (result != null && result.getOptions() != null) {
									options = new ArrayList<TagOption>(result.getOptions().size());
									for (GetTagOptionsResponse.Option o : result.getOptions()) {
										TagOption to = new TagOption(o.isSelected(), o.getValue());
										options.add(to);
									}
								} else {
									options = new ArrayList<TagOption>(0);
								}
								try {
									((ConfigurationController.GetTagListener) outerListener).success(options);
								} catch (Throwable e) {
								}
							}
						}
					});
		} else {
			this.getTagAfterSet = listener;
		}
	}

	/**
	 * Sends the key-value pairs as given and signals success only.
	 */
	public void updateAdditionalProperties(List<KeyValuePair> additionalProperties, final DonkyServiceListener listener) {
		UpdateAdditionalPropertiesRequest request = new UpdateAdditionalPropertiesRequest(configurationController,
				additionalProperties);
		internalServiceManager.execute(request, new InnerInternalRequestListener<UpdateAdditionalPropertiesRequest,
				UpdateAdditionalPropertiesResponse>(request, listener) {
			@Override
			protected void onServiceRequestSuccess(UpdateAdditionalPropertiesResponse result) {
				success();
			}
		});
	}

	/**
	 * All three contact fields go in one request; the response content is not used.
	 */
	public void updateContactDetails(String countryCode, String emailAddress, String phoneNumber,
									 final DonkyServiceListener listener) {
		UpdateContactDetailsRequest request = new UpdateContactDetailsRequest(configurationController, countryCode,
				emailAddress, phoneNumber);
		internalServiceManager.execute(request,
				new InnerInternalRequestListener<UpdateContactDetailsRequest, UpdateContactDetailsResponse>(request,
						listener) {
					@Override
					protected void onServiceRequestSuccess(UpdateContactDetailsResponse result) {
						success();
					}
				});
	}

	/**
	 * The caller's UserDetailsUpdate is sent as is; only success or failure is reported.
	 */
	public void updateUserDetails(UserDetailsUpdate userDetails, final DonkyServiceListener listener) {
		UpdateUserDetailsRequest request = new UpdateUserDetailsRequest(configurationController, userDetails);
		internalServiceManager.execute(request,
				new InnerInternalRequestListener<UpdateUserDetailsRequest, UpdateUserDetailsResponse>(request, listener) {
					@Override
					protected void onServiceRequestSuccess(UpdateUserDetailsResponse result) {
						success();
					}
				});
	}

	/**
	 * The new id is stored locally only after the server accepts it. A failed or rejected request
	 * leaves the stored id unchanged.
	 */
	public void updateExternalUserId(final String newExternalUserId, final DonkyServiceListener listener) {
		UpdateExternalUserIdRequest request = new UpdateExternalUserIdRequest(configurationController, newExternalUserId);
		internalServiceManager.execute(request,
				new InnerInternalRequestListener<UpdateExternalUserIdRequest, UpdateExternalUserIdResponse>(request,
						listener) {
					@Override
					protected void onServiceRequestSuccess(UpdateExternalUserIdResponse result) {
						if (result != null && result.isSuccess()) {
							configurationController.setExternalUserId(newExternalUserId);
						}
						success();
					}

				});
	}

	/**
	 * Uses the messaging listener, so a message-rate-limit response holds messages and is reported
	 * as a DonkyMessageRateException.
	 */
	public void sendMessage(SendMessageRequest request, final DonkyServiceListener listener) {
		internalServiceManager
				.execute(request, new InnerMessagingRequestListener<SendMessageRequest, SendMessageResponse>(request, listener) {
					@Override
					protected void onServiceRequestSuccess(SendMessageResponse result) {
						success();
					}
				});
	}

	/**
	 * Runs on a new thread. With the user's GCM setting on, the device is re-registered only if
	 * registerGCM returns true. With it off, GCM is unregistered and the device is always
	 * re-registered. The re-registration passes no listener and no location and does not fetch
	 * configuration.
	 */
	public void registerGCMInBackground() {
		if (log.isDebugEnabled()) {
			log.debug("Registering GCM in background");
		}
		new Thread() {
			public void run() {
				boolean reRegister;
				if (configurationController.isGCMOnUserSetting()) {
					reRegister = gcmController.registerGCM(configurationController.getGCMSenderId());
				} else {
					gcmController.unregisterGCM();
					reRegister = true;
				}
				if (reRegister) {
					User user = configurationController.getUser();
					if (log.isDebugEnabled()) {
						log.debug("Do Register Device: registerGCMInBackground; gcmController.registerGCM returned true.");
					}
					doRegisterDevice(user, null, null, false);
				}
			}
		}.start();
	}

	/**
	 * Avatars are always sent as PNG. Other types take their MIME type from the file extension,
	 * for example "photo.jpg" gives "image/jpeg". MimeTypeMap returns null for an unknown
	 * extension.
	 */
	public void uploadAsset(File file, AssetController.AssetUploadListener listener, UploadRequest.AssetType assetType) {
		String mime;
		if (UploadRequest.AssetType.AccountAvatar.equals(assetType)) {
			mime = MIME_TYPE_PNG;
		} else {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));
		}
		UploadRequest request = new UploadRequest(configurationController, mime, assetType, file);
		internalServiceManager.execute(request, new InnerInternalRequestListener<UploadRequest, UploadResponse>(request, listener) {
			@Override
			protected void onServiceRequestSuccess(UploadResponse result) {
				// Only the asset id from the response is passed on. The listener is cast without a
				// type check, so it must be an AssetUploadListener.
				if (outerListener != null) {
					((AssetController.AssetUploadListener) outerListener).success(result.getAssetId());
				}
			}
		});
	}

	/**
	 * The caller builds the request; the messaging listener handles the rate limit.
	 */
	public void forwardRichMessage(ForwardRichMessageRequest request, DonkyServiceListener listener) {
		internalServiceManager.execute(request,
				new InnerMessagingRequestListener<ForwardRichMessageRequest, ForwardRichMessageResponse>(request, listener) {
					@Override
					protected void onServiceRequestSuccess(ForwardRichMessageResponse result) {
						success();
					}
				});
	}

	/**
	 * The full CreateGroupResponse goes to the listener. Exceptions thrown by that listener are
	 * caught and dropped.
	 */
	public void createGroup(CreateGroupRequest request, CreateGroupListener listener) {
		internalServiceManager.execute(request, new InnerMessagingRequestListener<CreateGroupRequest, CreateGroupResponse>(request,
				listener) {
			@Override
			protected void onServiceRequestSuccess(CreateGroupResponse result) {
				if (outerListener != null && outerListener instanceof ServiceController.CreateGroupListener) {
					try {
						((ServiceController.CreateGroupListener) outerListener).success(result);
					} catch (Throwable e) {
					}
				}
			}
		});
	}

	/**
	 * Same handling as sendMessage, sending to a group instead of a single user.
	 */
	public void sendMessageToGroup(SendToGroupRequest request, DonkyServiceListener listener) {
		internalServiceManager
				.execute(request, new InnerMessagingRequestListener<SendToGroupRequest, SendToGroupResponse>(request, listener) {
					@Override
					protected void onServiceRequestSuccess(SendToGroupResponse result) {
						success();
					}
				});
	}

	/**
	 * No listener is passed, so the result is only logged. A rate-limit response is not treated as
	 * a hold because that check needs a listener.
	 */
	public void removeUserFromGroup(String groupId) {
		RemoveFromGroupRequest request = new RemoveFromGroupRequest(configurationController, groupId);
		internalServiceManager.execute(request, new InnerMessagingRequestListener<RemoveFromGroupRequest, RemoveFromGroupResponse>(
				request, null) {
			@Override
			protected void onServiceRequestSuccess(RemoveFromGroupResponse result) {
				success();
			}
		});
	}

	/**
	 * The full AddToGroupResponse goes to the listener; exceptions it throws are dropped.
	 */
	public void addToGroup(AddToGroupRequest request, AddToGroupListener listener) {
		internalServiceManager.execute(request, new InnerMessagingRequestListener<AddToGroupRequest, AddToGroupResponse>(request, listener) {
			@Override
			protected void onServiceRequestSuccess(AddToGroupResponse result) {
				if (outerListener != null && outerListener instanceof ServiceController.AddToGroupListener) {
					try {
						((ServiceController.AddToGroupListener) outerListener).success(result);
					} catch (Throwable e) {
					}
				}
			}
		});
	}

	/**
	 * Fire-and-forget: with a null RoboSpice listener, no result, relogin or error is reported.
	 * Only exceptions thrown while building or queuing the request reach the error listeners.
	 */
	public void uploadDebugLog(String logData) {
		try {
			UploadDebugLogRequest request = new UploadDebugLogRequest(configurationController, logData);
			internalServiceManager.execute(request, null);
		} catch (Exception e) {
			log.warn("Error uploading debug logs device.", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * Registers with the cached location, then requests a fresh fix for later calls. Exceptions go
	 * to the error listeners and do not reach the caller.
	 */
	private void registerDevice(User user, DonkyServiceListener listener, boolean callGetConfig) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Register device for user: " + user.toString());
			}
			doRegisterDevice(user, listener, lastKnownlocation, callGetConfig);
			updateLocation();
		} catch (Exception e) {
			log.warn("Error registering device.", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * Last step of the login chain. On success it stores the configuration, starts GCM
	 * registration if needed, starts a notification exchange with no listener, and only then
	 * reports success. Separately from the request, a thread deletes expired rich messages.
	 */
	private void getConfiguration(final DonkyServiceListener listener) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("Getting configuration");
			}

			ConfigurationRequest request = new ConfigurationRequest(configurationController);
			// Stored so a new login or registration can cancel the configuration fetch.
			currentLoginInternalRequest = request;
			internalServiceManager.execute(request, new InnerInternalRequestListener<ConfigurationRequest, ConfigurationResponse>(
					request, listener) {
				@Override
				protected void onServiceRequestSuccess(ConfigurationResponse response) {
					configurationController.updateFromGetConfigurationResult(response);
					if (configurationController.isGCMRegisterRequired()) {
						registerGCMInBackground();
					}
					// The exchange runs without a listener, so the caller's success below does not
					// wait for it.
					notificationExchange(false, null);
					success();
				}
			});

			// Runs whether or not the configuration request succeeds. A SQLException is only
			// logged, and then the rich-message controller is not notified.
			new Thread() {
				public void run() {
					try {
						DonkyController.getInstance().getDatabaseController().getRichMessageDao()
								.deleteExpiredRichMessages();
						// The notification is posted to the main Looper and is called with two
						// empty lists.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								DonkyController.getInstance().getRichMessageController()
										.notifyRichMessagesUpdated(new LinkedList<>(), new LinkedList<>());
							}
						});
					} catch (SQLException e) {
						log.error("Error deleting expired/unavailable messages", e);
					}
				}
			}.start();

		} catch (Exception e) {
			log.warn("Error obtaining configuration", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * If the internal manager has not started, nothing is sent and the listener gets no callback.
	 * callGetConfig chooses between fetching configuration next and reporting success now.
	 */
	private void doRegisterDevice(User user, DonkyServiceListener listener, Location location, boolean callGetConfig) {
		try {
			RegisterRequest request = new RegisterRequest(configurationController, user.getInternalId(), location);
			// Stored so a new login or registration can cancel device registration.
			currentLoginInternalRequest = request;
			if (internalServiceManager != null) {
				internalServiceManager.execute(request, new InnerInternalRequestListener<RegisterRequest, RegisterResponse>(request,
						listener) {
					@Override
					protected void onServiceRequestSuccess(RegisterResponse response) {
						// The server result is stored before configuration is fetched, so
						// getConfiguration sees the updated registration.
						configurationController.updateFromDeviceRegisterResult(response);
						// fetch configuration once the registration request has finished
						if (callGetConfig) {
							getConfiguration(listener);
						} else {
							success();
						}
					}
				});
			}
		} catch (Exception e) {
			log.warn("Error registering device", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * Listener for calls whose success carries no data. InnerRequestListener.success calls it only
	 * when the outer listener is of this type.
	 */
	public interface DonkyServiceListener extends BaseDonkyServiceListener {
		public void success();
	}

	/**
	 * Failure half shared by all listeners: error gets transport or unwrapped SDK exceptions,
	 * serviceError gets the server's validation failures.
	 */
	public interface BaseDonkyServiceListener extends DonkyListener {
		void error(DonkyException exception);
		void serviceError(List<ValidationFailure> validationFailures);
	}

	/**
	 * Used where success must carry the created group's response.
	 */
	public interface CreateGroupListener extends BaseDonkyServiceListener {
		void success(CreateGroupResponse response);
	}

	/**
	 * Used where success must carry the add-to-group response.
	 */
	public interface AddToGroupListener extends BaseDonkyServiceListener {
		void success(AddToGroupResponse response);
	}

	/**
	 * failed is called from getUsers for a response whose isSuccess is false.
	 */
	public interface GetUsersListener extends BaseDonkyServiceListener {
		void success(GetUsersResponse response);
		void failed(GetUsersResponse response);
	}

	/**
	 * Adapts a RoboSpice RequestListener to the SDK listeners. Transport failures become
	 * DonkyException errors; a response with isSuccess false becomes serviceError; a successful
	 * response goes to the subclass's onServiceRequestSuccess. With a null outer listener,
	 * failures are only logged.
	 */
	private abstract class InnerRequestListener<T extends ServiceResponse> implements RequestListener<T> {
		protected final BaseDonkyServiceListener outerListener;

		private InnerRequestListener() {
			outerListener = null;
		}

		private InnerRequestListener(BaseDonkyServiceListener outerListener) {
			this.outerListener = outerListener;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			log.warn("Request error", spiceException);
			if (outerListener != null) {
				// A DonkyException carried as the cause is passed on as is, keeping its subclass.
				// Otherwise the SpiceException is wrapped.
				DonkyException de = getRequestFailureDonkyException(spiceException);
				if (de != null) {
					outerListener.error(de);
				} else {
					outerListener.error(new DonkyException(spiceException));
				}
			}
		}

		@Override
		public void onRequestSuccess(T result) {
			if (result.isSuccess()) {
				onServiceRequestSuccess(result);
			} else {
				if (outerListener != null) {
					log.warn("Service error: " + result.toString());
					outerListener.serviceError(result.getValidationFailures());
				}
			}
		}

		/**
		 * Calls only a DonkyServiceListener. An exception thrown by the listener is logged and not
		 * rethrown, so it does not stop the code that follows a success() call.
		 */
		public void success() {
			if (outerListener != null && outerListener instanceof DonkyServiceListener) {
				try {
					((DonkyServiceListener) outerListener).success();
				} catch (Throwable t) {
					log.warn("Error while running service success.", t);
				}
			}
		}

		/**
		 * Example: a SpiceException whose cause is a DonkyUnauthorisedException returns that
		 * exception. A null exception or a cause of any other type returns null.
		 */
		protected DonkyException getRequestFailureDonkyException(SpiceException spiceException) {
			if (spiceException != null && spiceException.getCause() != null
					&& spiceException.getCause() instanceof DonkyException) {
				return (DonkyException) spiceException.getCause();
			}
			return null;
		}

		protected abstract void onServiceRequestSuccess(T result);
	}

	/**
	 * Adds one automatic relogin to internal requests. The same listener instance is reused when
	 * the request is sent again, so retriedAuth makes a second unauthorised failure go straight to
	 * the base class. retriedAuthComplete stops the request being resent twice if the login
	 * reports success more than once.
	 */
	private abstract class InnerInternalRequestListener<R extends InternalRequestCommon<T>, T extends InternalResponse>
			extends InnerRequestListener<T> {
		private boolean retriedAuth = false;
		private boolean retriedAuthComplete = false;
		private R request;

		private InnerInternalRequestListener(R request) {
			this.request = request;
		}

		private InnerInternalRequestListener(R request, BaseDonkyServiceListener outerListener) {
			super(outerListener);
			this.request = request;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (!retriedAuth) {
				// on an authorisation failure log in again and retry the request, only once
				DonkyException de = getRequestFailureDonkyException(spiceException);
				// Only DonkyUnauthorisedException triggers a relogin; every other failure, and any
				// failure after the first retry, goes to the base class.
				if (de != null && (de instanceof DonkyUnauthorisedException)) {
					retriedAuth = true;
					DonkyClient.getInstance().getRegistrationController().login(new DonkyServiceListener() {
						@Override
						public void success() {
							if (!retriedAuthComplete) {
								retriedAuthComplete = true;
								// okay, we updated the token so lets retry the request
								request.updateAuthToken();
								// The listener passes itself, so the retry's outcome comes back
								// through this same instance, with retriedAuth already set.
								internalServiceManager.execute(request, InnerInternalRequestListener.this);
							}
						}

						@Override
						public void serviceError(List<ValidationFailure> validationFailures) {
							// A relogin rejected by validation marks the account forbidden. It is
							// reported through this listener as a DonkyForbiddenException, which
							// reaches the base class because retriedAuth is already true.
							configurationController.setForbidden(true);
							InnerInternalRequestListener.this.onRequestFailure(new SpiceException(
									new DonkyForbiddenException("Automatic login validation error")));
						}

						@Override
						public void error(DonkyException exception) {
							InnerInternalRequestListener.this.onRequestFailure(new SpiceException(exception));
						}
					}, true);

					// The outer listener hears nothing yet; it is told after the relogin and retry
					// finish.
					return;
				}
			}
			super.onRequestFailure(spiceException);
		}

	}

	/**
	 * Adds message-rate handling to internal requests. A failed result with
	 * isMessageRateMaxExceeded holds messages and is reported as an error instead of a
	 * serviceError. This check runs only when an outer listener exists.
	 */
	private abstract class InnerMessagingRequestListener<R extends InternalRequestCommon<T>, T extends MessagingResponse>
			extends InnerInternalRequestListener<R, T> {

		private InnerMessagingRequestListener(R request) {
			super(request);
		}

		private InnerMessagingRequestListener(R request, BaseDonkyServiceListener outerListener) {
			super(request, outerListener);
		}

		@Override
		public void onRequestSuccess(T result) {
			if (result.isSuccess()) {
				super.onRequestSuccess(result);
			} else {
				if (outerListener != null) {
					if (result.isMessageRateMaxExceeded()) {
						// we have hit our max message rate, set messages held for sending later
						configurationController.setHoldMessages();
						// Goes through InnerInternalRequestListener.onRequestFailure. The cause is
						// not unauthorised, so it reaches the base class and the listener's error
						// receives the DonkyMessageRateException.
						super.onRequestFailure(new SpiceException(new DonkyMessageRateException("Message rate max exceeded")));
					} else {
						// Any other failure is reported as serviceError with the server's
						// validation failures.
						super.onRequestSuccess(result);
					}
				} else {
					super.onRequestSuccess(result);
				}
			}
		}
	}

	/**
	 * Chooses high accuracy with the fine permission and balanced accuracy with only the coarse
	 * one. With neither, it calls timedOut at once. When tracking is off, the permission check
	 * still runs but nothing is requested and the listener gets no callback. Later calls reconnect
	 * the existing client unless it is already connecting.
	 */
	public void requestLocation(final ServiceLocationListener listener) {
		int priority;
		PackageManager pm = context.getPackageManager();
		boolean hasFinePermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		boolean hasNetworkPermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		if (hasFinePermission) {
			priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
		} else if (hasNetworkPermission) {
			priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
		} else {
			listener.timedOut();
			return;
		}
		final int priorityFinal = priority;

		if (configurationController.getClientSettings().isLocationTrackingEnabled()) {
			if (googleApiClient == null) {
				googleApiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnectionSuspended(int cause) {
								log.warn("googleApiClient onConnectionSuspended: " + cause);
								// Every failure path disconnects before calling timedOut, so the
								// next call to requestLocation can connect again.
								googleApiClient.disconnect();
								listener.timedOut();
							}

							@Override
							public void onConnected(Bundle connectionHint) {
								LocationRequest mLocationRequest = new LocationRequest();
								// A 500 ms interval and no minimum interval ask for a quick first
								// fix. The first fix disconnects the client, so each connection
								// yields at most one location.
								mLocationRequest.setInterval(500);
								mLocationRequest.setFastestInterval(0);
								mLocationRequest.setPriority(priorityFinal);
								final Handler timeoutHandler = listener.getTimeoutHandler();
								final Runnable timeoutRunnable = new Runnable() {
									@Override
									public void run() {
										if (googleApiClient.isConnected()) {
											googleApiClient.disconnect();
											listener.timedOut();
										}
									}
								};
								// If no fix arrives within the timeout (10000 ms by default), the
								// client is disconnected and timedOut is called. The isConnected
								// check stops that when a fix has already disconnected the client.
								timeoutHandler.postDelayed(timeoutRunnable, listener.getTimeoutMillis());
								LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
										mLocationRequest, new LocationListener() {
											@Override
											public void onLocationChanged(Location location) {
												log.debug("googleApiClient onLocationChanged: lat:"
														+ location.getLatitude() + " lon:" + location.getLongitude()
														+ " acc:" + location.getAccuracy());
												// Cancels the pending timeout before reporting, so a
												// listener never gets both a location and timedOut
												// from one connection.
												timeoutHandler.removeCallbacks(timeoutRunnable);
												googleApiClient.disconnect();
												listener.onLocationChanged(location);
											}
										});
							}
						}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

							@Override
							public void onConnectionFailed(ConnectionResult result) {
								log.warn("googleApiClient onConnectionFailed: " + result);
								googleApiClient.disconnect();
								listener.timedOut();
							}
						}).addApi(LocationServices.API).build();
				googleApiClient.connect();
			} else if (null != googleApiClient && !googleApiClient.isConnecting()) {
				googleApiClient.connect();
			}
		}
	}

	/**
	 * The timeout for a location fix is LOCATION_TIMEOUT_MS (10 seconds). A new Handler on the main
	 * Looper is made on each call, so any thread may ask for a location.
	 */
	public abstract class ServiceLocationListener implements SingleUpdateLocationListener.TimedLocationListener {
		/**
		 * Subclasses may override this to change how long requestLocation waits for a fix.
		 */
		public long getTimeoutMillis() {
			return LOCATION_TIMEOUT_MS;
		}

		public android.os.Handler getTimeoutHandler() {
			return new android.os.Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Does nothing once the manager exists, so a different URL passed later is ignored and
	 * INTERNAL_URL keeps its first value.
	 */
	private void startInternalService(String internalUrl) {
		if (internalServiceManager == null) {
			INTERNAL_URL = internalUrl;
			internalServiceManager = new DonkySpiceManager(InternalService.class);
			internalServiceManager.start(context);
		}
	}

	/**
	 * Writes the start time to preferences for notifyAppStoped, then records an app-start client
	 * notification. The trigger is Notification when the app was opened from a notification
	 * banner, otherwise None.
	 */
	public void notifyAppStarted() {
		try {
			long startTime = System.currentTimeMillis();
			SharedPreferences settings = context.getSharedPreferences(DonkyController.getInstance().getPrefsFileName(),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(DONKY_START_TIME, startTime);
			editor.commit();
			ClientNotification.AppStartTriggerType trigger = ClientNotification.AppStartTriggerType.None;
			if (DonkyController.getInstance().isAppOpenedFromNotificationBanner()) {
				trigger = ClientNotification.AppStartTriggerType.Notification;
			}
			ClientNotification clientNotification = ClientNotification.forAppStart(startTime, trigger);
			if (log.isDebugEnabled()) {
				log.debug("ClientNotification: " + clientNotification.getType() + " " + clientNotification.getData());
			}
			DonkyController.getInstance().getDatabaseController().getClientNotificationDao().create(clientNotification);
		} catch (Exception e) {
			log.warn("Error notifing app stoped", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}

	}

	/**
	 * Reads the start time and sets both preference keys back to 0. A start time of 0 means no
	 * matching start was recorded, so no notification is written. For example, a start of 1000 and
	 * a stop of 61000 record a stop for a 60000 ms session.
	 */
	public void notifyAppStoped() {
		try {
			long stopTime = System.currentTimeMillis();
			SharedPreferences settings = context.getSharedPreferences(DonkyController.getInstance().getPrefsFileName(),
					Context.MODE_PRIVATE);
			long startTime = settings.getLong(DONKY_START_TIME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(DONKY_START_TIME, 0);
			editor.putLong(DONKY_STOP_TIME, 0);
			editor.commit();
			if (startTime == 0) {
				if (log.isDebugEnabled()) {
					log.debug("Incorrect start time error.");
				}
			} else {
				ClientNotification.AppStartTriggerType trigger = ClientNotification.AppStartTriggerType.None;
				if (DonkyController.getInstance().isAppOpenedFromNotificationBanner()) {
					trigger = ClientNotification.AppStartTriggerType.Notification;
				}
				ClientNotification clientNotification = ClientNotification.forAppStop(startTime, stopTime, trigger);
				if (log.isDebugEnabled()) {
					log.debug("ClientNotification: " + clientNotification.getType() + " "
							+ clientNotification.getData());
				}
				DonkyController.getInstance().getDatabaseController().getClientNotificationDao()
						.create(clientNotification);
			}
		} catch (Exception e) {
			log.warn("Error notifing about user action", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * Records a push user-action client notification stamped with the current time, using the
	 * caller's reporting data and context items as given.
	 */
	public void notifyUserAction(HashMap<String, String> reportingData, HashMap<String, String> contextItems) {
		try {
			long currentTime = System.currentTimeMillis();
			ClientNotification clientNotification = ClientNotification.forPushUserAction(currentTime, reportingData,
					contextItems);
			if (log.isDebugEnabled()) {
				log.debug("ClientNotification: " + clientNotification.getType() + " " + clientNotification.getData());
			}
			DonkyController.getInstance().getDatabaseController().getClientNotificationDao().create(clientNotification);
		} catch (Exception e) {
			log.warn("Error notifing about user action", e);
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

}

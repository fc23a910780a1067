/*
 * Runs the register and login flows against the service layer and passes each outcome on to the
 * registered listeners. Two flags, registering and loggingIn, guard the flows, so a call made
 * while its flow is in flight returns without doing anything. Each service callback clears the
 * flag for its flow, and cancelLoginOrRegisterRequest clears both. Registration state is read from
 * the stored internal user id, and login state from configuration flags plus token validity. Any
 * throwable raised while starting a flow is passed to the global error listeners instead of
 * propagating.
 */
package com.client.sdk.android.core.registration;

import android.text.TextUtils;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.User;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.DonkyRuntimeException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.utils.Listeners;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegistrationController {
	private final Logger log = LoggerFactory.getLogger(RegistrationController.class);

	private ConfigurationControllerInternal configurationController;
	private ServiceController serviceController;

	private Listeners<RegistrationListener> registrationListeners;
	private Listeners<LoginListener> loginListeners;
	/**
	 * Set just before the device wipe and the service call, and cleared by each registration
	 * callback, by each login callback and by cancel.
	 */
	private boolean registering;
	/**
	 * Set only after the registration check passes, so a rejected login leaves it false.
	 */
	private boolean loggingIn;

	public RegistrationController(final ConfigurationControllerInternal configurationController, final ServiceController serviceController) {
		this.configurationController = configurationController;
		this.serviceController = serviceController;
		registrationListeners = new Listeners<RegistrationListener>();
		loginListeners = new Listeners<LoginListener>();
	}

	public boolean isRegistered() {
		if (log.isTraceEnabled()) {
			log.trace("isRegistered - isEmpty: " + configurationController.getInternalUserId());
		}
		// A null or empty internal user id means not registered.
		return !TextUtils.isEmpty(configurationController.getInternalUserId());
	}

	public boolean isLoggedIn() {
		if (log.isTraceEnabled()) {
			log.trace("isLoggedIn - isDeviceRegisterRequired: " + configurationController.isDeviceRegisterRequired());
			log.trace("isLoggedIn - isGetConfigurationRequired: " + configurationController.isGetConfigurationRequired());
			log.trace("isLoggedIn - getAuthenticationToken: " + configurationController.getAuthenticationTokenRaw());
			log.trace("isLoggedIn - isValid: " + configurationController.getAuthenticationToken().isValid());
		}
		// All three must hold. For example, a valid token while device registration is still
		// required gives false.
		boolean isLoggedIn = (!configurationController.isDeviceRegisterRequired() &&
				!configurationController.isGetConfigurationRequired()) &&
				configurationController.getAuthenticationToken().isValid();
		return isLoggedIn;
	}

	public void register(final User user) throws DonkyException {
		try {
			// A repeated call during a registration in flight is dropped silently, so its caller
			// gets no callback of its own.
			if (registering) {
				// already registering
				return;
			}

			// Registering again is allowed and only logs a warning.
			if (isRegistered()) {
				log.warn("register called when already registered");
			}

			registering = true;

			if (log.isDebugEnabled()) {
				log.debug("Registering user: " + user.toString());
			}

			// Clear the existing device data before registering again.
			configurationController.deleteDeviceDataBeforeReregistration();

			// The device password is read after the wipe above. The callback arrives later, so
			// registering stays true until one of the three outcomes clears it.
			serviceController.getLocationCreateMobileAccountAndRegisterDevice(user, configurationController.getDevicePassword(), new ServiceController.DonkyServiceListener() {

				@Override
				public void success() {
					// Contact details are saved locally only once the server accepts the
					// registration, and before the listeners are told.
					configurationController.updateUserDetailsInDatabase(user.getCountryCode(), user.getEmail(), user.getMobilePhone());
					registering = false;
					notifyRegistrationSuccess();
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					registering = false;
					notifyRegistrationServiceError(validationFailures);
				}

				@Override
				public void error(DonkyException donkyException) {
					registering = false;
					notifyRegistrationError(donkyException);
				}
			});
		}
		catch (Throwable e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	/**
	 * callGetConfiguration is passed straight to the service login. The optional
	 * donkyServiceListener may be null; when present, it is called after the shared login
	 * listeners for every outcome.
	 */
	public void login(final ServiceController.DonkyServiceListener donkyServiceListener, final boolean callGetConfiguration) {
		try {
			if (loggingIn) {
				// already logging in
				log.info("Currently logging in. Request to login ignored.");
				return;
			}

			log.info("Login now.");

			// The exception thrown here is caught below and sent to the error listeners, so the
			// caller never sees it.
			if (!isRegistered()) {
				log.warn("login called when not yet registered");
				throw new DonkyRuntimeException("User is not registered.");
			}

			loggingIn = true;

			serviceController.login(configurationController.getDevicePassword(), new ServiceController.DonkyServiceListener() {

				@Override
				public void success() {
					loggingIn = false;
					// A finished login also clears registering, whatever its outcome.
					registering = false;

					// Clear the forbidden flag once a login has succeeded
					DonkyClient.State state = DonkyClient.getState();
					// Only a successful login lifts the forbidden flag; other states leave it
					// unchanged.
					if (DonkyClient.State.Forbidden.equals(state)) {
						configurationController.setForbidden(false);
					}

					notifyLoginSuccess();

					if (donkyServiceListener != null) {
						donkyServiceListener.success();
					}
				}

				@Override
				public void serviceError(List<ValidationFailure> validationFailures) {
					loggingIn = false;
					registering = false;

					notifyLoginServiceError(validationFailures);

					if (donkyServiceListener != null) {
						donkyServiceListener.serviceError(validationFailures);
					}
				}

				@Override
				public void error(DonkyException donkyException) {
					loggingIn = false;
					registering = false;

					notifyLoginError(donkyException);

					if (donkyServiceListener != null) {
						donkyServiceListener.error(donkyException);
					}
				}
			}, callGetConfiguration);
		}
		catch (Throwable e) {
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}

	public void cancelLoginOrRegisterRequest() {
		// The service request is cancelled first, then both flags are cleared so that new register
		// or login calls are accepted again.
		serviceController.cancelCurrentLoginRegisterRequest();
		registering = false;
		loggingIn = false;
	}

	public boolean isRegistering() {
		return registering;
	}

	public boolean isLoggingIn() {
		return loggingIn;
	}

	/**
	 * Returns the controller's own collection rather than a copy, so listeners added to it receive
	 * later notifications.
	 */
	public Listeners<RegistrationListener> getRegistrationListeners() {
		return registrationListeners;
	}

	public Listeners<LoginListener> getLoginListeners() {
		return loginListeners;
	}

	/**
	 * Every notify method skips null entries and catches errors per listener. A listener that
	 * throws is logged and reported to the error listeners while the rest still run.
	 */
	private void notifyRegistrationSuccess() {
		for (RegistrationListener registrationListener : registrationListeners) {
			if (registrationListener != null) {
				try {
					registrationListener.registrationSuccess();
				}
				catch (Throwable t) {
					log.warn("Error notifying listener of registration success", t);
					DonkyController.getInstance().notifyErrorListeners(new OnError(t));
				}
			}
		}
	}

	/**
	 * The same validation failure list is passed unchanged to every listener.
	 */
	private void notifyRegistrationServiceError(List<ValidationFailure> validationFailures) {
		for (RegistrationListener registrationListener : registrationListeners) {
			if (registrationListener != null) {
				try {
					registrationListener.registrationServiceError(validationFailures);
				}
				catch (Throwable t) {
					log.warn("Error notifying listener of registration service error", t);
					DonkyController.getInstance().notifyErrorListeners(new OnError(t));
				}
			}
		}
	}

	private void notifyRegistrationError(DonkyException donkyException) {
		for (RegistrationListener registrationListener : registrationListeners) {
			if (registrationListener != null) {
				try {
					registrationListener.registrationError(donkyException);
				}
				catch (Throwable t) {
					log.warn("Error notifying listener of registration error", t);
					DonkyController.getInstance().notifyErrorListeners(new OnError(t));
				}
			}
		}
	}

	/**
	 * Runs before the caller's own service listener in the login success path.
	 */
	private void notifyLoginSuccess() {
		for (LoginListener loginListener : loginListeners) {
			if (loginListener != null) {
				try {
					loginListener.loginSuccess();
				}
				catch (Throwable t) {
					log.warn("Error notifying listener of login success", t);
					DonkyController.getInstance().notifyErrorListeners(new OnError(t));
				}
			}
		}
	}

	private void notifyLoginServiceError(List<ValidationFailure> validationFailures) {
		for (LoginListener loginListener : loginListeners) {
			if (loginListener != null) {
				try {
					loginListener.loginServiceError(validationFailures);
				}
				catch (Throwable t) {
					log.warn("Error notifying listener of login service error", t);
					DonkyController.getInstance().notifyErrorListeners(new OnError(t));
				}
			}
		}
	}

	/**
	 * The same DonkyException instance is passed unchanged to every login listener.
	 */
	private void notifyLoginError(DonkyException donkyException) {
		for (LoginListener loginListener : loginListeners) {
			if (loginListener != null) {
				try {
					loginListener.loginError(donkyException);
				}
				catch (Throwable t) {
					log.warn("Error notifying listener of login error", t);
					DonkyController.getInstance().notifyErrorListeners(new OnError(t));
				}
			}
		}
	}
}

/*
 * Runs each test in a fixed order: startApp prepares service binders, has Robolectric create the
 * Application, starts the server and then creates the services; stopApp tears the SDK down and
 * stops the server. Helpers act for the app or the system by calling a public SDK entry point,
 * then pump the paused main looper through await until the expected callback or state appears.
 * Private reflection helpers read SDK internals and reset its statics between runs.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.GetDonky;
import com.client.sdk.android.core.NotificationExchangeListener;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.core.message.ChatMessageCursorIterator;
import com.client.sdk.android.core.message.Message;
import com.client.sdk.android.core.registration.RegistrationListener;
import com.client.sdk.android.core.service.InternalService;
import com.client.sdk.android.core.service.RegisterService;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.server.MessagingServer;
import com.client.sdk.android.ui.DonkyActivity;
import com.client.sdk.android.ui.DonkyBaseActivity;
import com.client.sdk.android.ui.DonkyUI;
import com.client.sdk.android.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.SpiceManager;

/**
 * Base class of the app's tests: the app as it joins itself, against the messaging server.
 *
 * <p>Each test method gets a fresh Application (created by Robolectric from the manifest, so
 * DonkyApplication.onCreate starts the SDK), a fresh database and a fresh {@link MessagingServer}
 * on 127.0.0.1:18733. The SDK's singletons are static and would outlive the test in Robolectric's
 * sandbox, so {@link #stopApp()} stops what the SDK started (RoboSpice managers and services, the
 * database, the image loader) and clears those statics by reflection; the next test's Application
 * then starts the SDK afresh. The SDK counts as initialised only 5 s after it starts (its own
 * sleep), so each test method costs those 5 s: put related steps in one method.
 *
 * <p>Robolectric hands bindService a null binder, so the RoboSpice services the SDK binds
 * (RegisterService, InternalService) are built here and their binders handed over for their
 * intents. The main looper is paused: {@link #await} idles it until a condition holds.
 *
 * <pre>
 * public class ChatTest extends AppTestSupport {
 *     &#64;Test public void aMessageArrives() throws Exception {
 *         registerUser("ann", "Ann");                  // DonkyClient.register, waits until logged in
 *         server.createUser("bob", "Bob", null, null); // the server's state is the input
 *         server.sendMessage("bob", "ann", "hi");
 *         assertTrue(exchange());                      // DonkyClient.runNotificationExchange, processed
 *         ... client (DonkyClient), app, Robolectric.buildActivity(...), server.clientNotifications("ann")
 *     }
 * }
 * </pre>
 * Also: {@link #restartApp()} (process restart on the same data), {@link #runStartedServices()}
 * (IntentServices the app started), {@link #awaitSdkCallbacks()} (GetDonky callbacks asked for).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestSupport {

	/** Upper bound of every wait, in ms. */
	protected static final long TIMEOUT_MS = 20000;

	/**
	 * Set afresh in startApp and stopped in stopApp, even when shutting the SDK down fails.
	 */
	protected MessagingServer server;
	protected Application app;
	/**
	 * Replaced by restartApp, so do not keep a copy of it across a restart.
	 */
	protected DonkyClient client;

	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/**
	 * Services built by prepareServices but not yet created, each with the intent its binder
	 * answers; the LinkedHashMap keeps preparation order, so RegisterService is created before
	 * InternalService.
	 */
	private final Map<Service, Intent> serviceIntents = new LinkedHashMap<>();

	@Before
	public final void startApp() throws Exception {
		prepareServices();
		// Robolectric creates the Application (lazily, so that the binders above are in place
		// when the SDK it starts binds its services)
		app = RuntimeEnvironment.getApplication();
		// The server gets the app's own ApiKey string, so app must be set before this line.
		server = startServer(appString("ApiKey"));
		DonkyController controller = DonkyController.getInstance();
		// Identity comparison: a null application and a different one in DonkyController both mean
		// the SDK statics belong to some other start.
		if (read(DonkyController.class, null, "application") != app) {
			// left by a test that started the SDK without this class: start it again for this app
			serviceIntents.clear();
			shutDownSdk();
			prepareServices();
			// Calling onCreate by hand starts the SDK again on the same Application object, the
			// same way restartApp does.
			app.onCreate();
			controller = DonkyController.getInstance();
		}
		// Left until after the possible restart above, so the services are created against the SDK
		// the test will use.
		createServices();
		client = controller.getDonkyClient();
	}

	@After
	public final void stopApp() throws Exception {
		// The server is stopped in finally so a failing shutdown does not leave the fixed port
		// bound; the next test would otherwise spend up to three minutes retrying in startServer.
		try {
			shutDownSdk();
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	/** The server on its fixed port; waits while another run on this machine holds the port. */
	private static MessagingServer startServer(String apiKey) throws Exception {
		// 180000 ms is three minutes; at one try per 100 ms that is roughly 1800 attempts before
		// the BindException is rethrown.
		long end = System.currentTimeMillis() + 180000;
		while (true) {
			try {
				return new MessagingServer(MessagingServer.DEFAULT_PORT, apiKey).start();
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** The chat messages of a conversation, as DonkyClient lists them. */
	protected List<Message> chatMessages(String conversationId) {
		// A DonkyException becomes an AssertionError, so tests need no extra throws clause and
		// fail with the cause attached.
		try {
			List<Message> list = new ArrayList<>();
			ChatMessageCursorIterator i = client.getChatMessagesForConversation(conversationId);
			for (int n = 0; n < i.getCount(); n++) {
				list.add(i.getForIndex(n));
			}
			i.close();
			return list;
		} catch (DonkyException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's string resource of that name (its settings, as ClientSettings reads them). */
	protected String appString(String name) {
		// getIdentifier returns 0 for an unknown name and getString(0) then throws
		// Resources.NotFoundException, so a missing setting fails loudly instead of yielding null.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	/** Idles the main looper (and lets background threads run) until the condition holds. */
	protected static void await(String what, BooleanSupplier condition) {
		// The deadline is fixed on entry, so one wait lasts at most TIMEOUT_MS plus one idle step
		// of roughly 55 ms.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Runs what is due on the main looper, moving its clock on a little, and gives other threads time. */
	protected static void idle() {
		// Moves the paused looper's clock on by 50 ms and runs everything due by then, delayed
		// posts within that window included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			// The short sleep lets background threads make progress and post to the looper; the
			// interrupt flag is restored so the caller can still see it.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Registers a user through DonkyClient.register and waits until the SDK is logged in (the
	 * configuration arrived); returns the user's internal id.
	 */
	protected String registerUser(String externalId, String displayName) {
		// The first callback decides: success adds a marker string, the two error callbacks add
		// their payload, which the assertion message below then prints.
		final List<Object> outcome = new ArrayList<>();
		client.addRegistrationListener(new RegistrationListener() {
			@Override
			public void registrationSuccess() {
				outcome.add("success");
			}

			@Override
			public void registrationServiceError(List<ValidationFailure> validationFailures) {
				outcome.add(validationFailures);
			}

			@Override
			public void registrationError(DonkyException donkyException) {
				outcome.add(donkyException);
			}
		});
		try {
			// The email is derived from externalId, so distinct ids give distinct emails; the
			// phone number is the same for every user.
			client.register(externalId, displayName, "GBR", externalId + "@example.com", "+447700900123", null);
		} catch (DonkyException e) {
			throw new AssertionError(e);
		}
		await("registration of " + externalId, () -> !outcome.isEmpty());
		assertTrue("registration: " + outcome, "success".equals(outcome.get(0)));
		// A second wait, since the listener's success does not yet mean the state is Ready;
		// returning earlier could race the login.
		await("login after registration", () -> DonkyClient.getState() == DonkyClient.State.Ready);
		return client.getAppUserDetails().getUser().getInternalId();
	}

	/** Waits until no notification exchange runs: the SDK drops one asked for meanwhile. */
	protected static void awaitNoRunningExchange() {
		Object serviceController = DonkyController.getInstance().getServiceController();
		// The cast unboxes the field's value, so it must be a boolean or Boolean; a missing field
		// surfaces as an AssertionError through readUnchecked.
		await("the running exchange to end",
				() -> !(Boolean) readUnchecked(serviceController, "runningNotificationExchange"));
	}

	/**
	 * Runs a notification exchange as the app does (DonkyClient.runNotificationExchange, after any
	 * exchange already running) and waits until the SDK has processed it; returns whether it
	 * succeeded. (An exchange the server refuses with 401 is sent again after a login.) Only this
	 * exchange's completion counts, known by the intent it hands on: an earlier one may end later.
	 */
	protected boolean exchange() throws Exception {
		// Without this wait the request would be dropped, the listener would never see mine and
		// the await below would fail after TIMEOUT_MS.
		awaitNoRunningExchange();
		final List<Boolean> outcome = new ArrayList<>();
		final Intent mine = new Intent();
		NotificationExchangeListener listener = new NotificationExchangeListener() {
			@Override
			public void notificationExchangeStarted() {
			}

			@Override
			public void notificationExchangeComplete(boolean fromUI, boolean success, Intent intent) {
				if (intent == mine) {
					outcome.add(success);
				}
			}
		};
		// Added before runNotificationExchange so a completion delivered during that call is not
		// missed.
		client.getNotificationExchangeNonUIListeners().add(listener);
		try {
			client.runNotificationExchange(false, mine);
			await("the notification exchange", () -> !outcome.isEmpty());
		} finally {
			// Removed in finally so a timed-out wait does not leave the listener reacting to later
			// exchanges.
			client.getNotificationExchangeNonUIListeners().remove(listener);
		}
		return outcome.get(0);
	}

	/**
	 * Waits until the callbacks asked for so far through DonkyClient.getInstance(GetDonky) (by
	 * receivers and services) have run: they run one after another, so one more is asked for and
	 * waited on.
	 */
	protected void awaitSdkCallbacks() {
		final boolean[] called = new boolean[1];
		DonkyClient.getInstance(new GetDonky() {
			@Override
			public void onInitialised(DonkyClient donkyClient) {
				called[0] = true;
			}
		});
		await("the SDK's callbacks", () -> called[0]);
	}

	/**
	 * The system's part for the services the app started (startService / startWakefulService):
	 * each IntentService among them handles its intent; returns how many ran.
	 */
	@SuppressWarnings("unchecked")
	protected int runStartedServices() throws Exception {
		int ran = 0;
		Intent intent;
		// getNextStartedService removes each intent it returns, so a later call runs only services
		// started since.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The class comes from the intent's component, which must name a class on the test
			// classpath or Class.forName throws.
			Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(serviceClass)) {
				// A new instance is built and created per intent and handles it synchronously on
				// this thread; the unchecked cast rests on the isAssignableFrom check above.
				Robolectric.buildIntentService((Class<? extends IntentService>) serviceClass, intent).create().handleIntent();
				ran++;
			}
		}
		return ran;
	}

	/**
	 * The process restarts: the SDK is stopped and the Application starts it again on the same
	 * files (database, preferences).
	 */
	protected void restartApp() throws Exception {
		shutDownSdk();
		prepareServices();
		app.onCreate();
		DonkyController controller = DonkyController.getInstance();
		createServices();
		client = controller.getDonkyClient();
	}

	/**
	 * Builds the RoboSpice services the SDK binds and hands their binders to bindService for their
	 * intents; this must come before the SDK starts, as Robolectric settles each binding when it
	 * is asked for.
	 */
	private void prepareServices() throws Exception {
		// ShadowApplication's binder table is the test's instrumentation's, which exists before the app
		ShadowApplication instrumentation = new ShadowApplication();
		for (Class<? extends Service> serviceClass : Arrays.asList(RegisterService.class, InternalService.class)) {
			Service service = serviceClass.getDeclaredConstructor().newInstance();
			// Robolectric matches bindService calls against this intent, so its component must be
			// the one the SDK binds; otherwise the SDK gets the null binder.
			Intent intent = new Intent().setComponent(new ComponentName(R.class.getPackage().getName(), serviceClass.getName()));
			instrumentation.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
			serviceIntents.put(service, intent);
		}
	}

	/**
	 * Creates the services once the SDK is initialised (they read its service URLs), all before the
	 * bindings the SDK asked for are delivered, as the system creates a bound service first.
	 */
	private void createServices() {
		// ServiceController.of wraps the existing instance, so destroy in shutDownSdk reaches the
		// very object whose binder the SDK holds.
		for (Map.Entry<Service, Intent> service : serviceIntents.entrySet()) {
			services.add(ServiceController.of(service.getKey(), service.getValue()));
		}
		for (Service service : serviceIntents.keySet()) {
			service.onCreate();
		}
		serviceIntents.clear();
		idle();
	}

	/** Stops what the SDK started and clears its statics, so that the next start builds it afresh. */
	private void shutDownSdk() throws Exception {
		// destroying a service idles the main looper: what is left there runs while the SDK still works
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		services.clear();
		serviceIntents.clear();
		// Read straight from the static field; null when the SDK never started, and then only the
		// statics below are reset.
		DonkyController controller = (DonkyController) read(DonkyController.class, null, "instance");
		if (controller != null) {
			Object serviceController = read(DonkyController.class, controller, "serviceController");
			if (serviceController != null) {
				// The class is taken from the object, so fields of its runtime class are read;
				// each SpiceManager is asked to stop before its owner is dropped.
				stop(read(serviceController.getClass(), serviceController, "registerServiceManager"));
				stop(read(serviceController.getClass(), serviceController, "internalServiceManager"));
			}
			// Cancelling the Timer ends its thread, which would otherwise outlive this test in the
			// shared sandbox.
			Object timer = read(DonkyController.class, controller, "activityTransitionTimer");
			if (timer != null) {
				((java.util.Timer) timer).cancel();
			}
			// Closing the helper releases the database so that the next start or restartApp opens
			// the file anew.
			Object db = read(DonkyController.class, controller, "databaseController");
			if (db != null) {
				((android.database.sqlite.SQLiteOpenHelper) db).close();
			}
		}
		ImageLoader.getInstance().destroy();
		// With instance and application null, startApp's identity check and the next SDK start see
		// no earlier controller.
		write(DonkyController.class, "instance", null);
		write(DonkyController.class, "application", null);
		write(DonkyUI.class, "instance", null);
		// The service URLs are nulled so the next start sets them before createServices reads
		// them.
		write(com.client.sdk.android.internal.service.ServiceController.class, "REGISTER_URL", null);
		write(com.client.sdk.android.internal.service.ServiceController.class, "INTERNAL_URL", null);
		write(DonkyActivity.class, "currentSearch", null);
		((java.util.concurrent.atomic.AtomicBoolean) read(DonkyBaseActivity.class, null, "checkedGooglePlayServices")).set(false);
		write(AssetController.class, "downloadAbsoluteFilePath",
				Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
		write(AssetController.class, "downloadFilePath", null);
		write(com.client.sdk.android.internal.database.DatabaseController.class, "DATABASE_VERSION_OLD", 0);
	}

	private static void stop(Object spiceManager) {
		if (spiceManager != null && ((SpiceManager) spiceManager).isStarted()) {
			((SpiceManager) spiceManager).shouldStop();
		}
	}

	/**
	 * Finds a field declared on exactly that type, private or not; superclass fields are not found
	 * and throw NoSuchFieldException. A null target reads a static field.
	 */
	private static Object read(Class<?> type, Object target, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/**
	 * Wraps reflection failures in AssertionError so it can run inside a BooleanSupplier lambda,
	 * which cannot throw checked exceptions; the field is looked up on the target's runtime class.
	 */
	private static Object readUnchecked(Object target, String name) {
		try {
			return read(target.getClass(), target, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Always sets a static field, since the target is null; on a static final field set throws
	 * IllegalAccessException even after setAccessible.
	 */
	private static void write(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}

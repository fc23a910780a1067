/*
 * Gives each test a fresh OfferServer on a free loopback port and a JSONClient set up against it
 * with the shared key and English, and stops the server afterwards. No users or wallets carry over
 * between tests. The helpers build user details and register users through the client, so
 * subclasses can set up an account in one line.
 */
package sdk.core;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

import sdk.core.server.OfferServer;
import sdk.core.services.user.RegisterResultEntity;
import sdk.core.services.user.UserDetailsEntity;

/**
 * Starts the offer-server stand-in on 127.0.0.1 for each test and gives it a JSONClient
 * initialized against it.
 */
public abstract class OfferServerTestBase {

	/**
	 * Passed to both the server and the client so they agree on it.
	 */
	protected static final String API_KEY = "test-api-key";

	protected OfferServer server;
	protected int port;
	protected JSONClient client;

	@Before
	public void startServer() throws IOException {
		server = new OfferServer(API_KEY);
		// Port 0 lets the server pick any free port; start returns the chosen one, and the client
		// must use that.
		port = server.start(0);
		client = new JSONClient();
		// The last argument picks the language of the messages handleRespondCode returns.
		client.initalize("127.0.0.1", port, API_KEY, "EN");
	}

	@After
	public void stopServer() {
		// Runs even when the test failed, so the port is freed each time.
		server.stop();
	}

	/**
	 * Leaves email, extension and all other fields null; login and the password calls need only
	 * these two.
	 */
	protected static UserDetailsEntity user(String phoneNumber, String password) {
		UserDetailsEntity user = new UserDetailsEntity();
		user.setPhoneNumber(phoneNumber);
		user.setPassword(password);
		return user;
	}

	/** Registers a user with password "secret1"; ext "27" is South Africa, "91" India. */
	protected RegisterResultEntity register(String phoneNumber, String email, String phoneNumberExt) {
		UserDetailsEntity user = user(phoneNumber, "secret1");
		user.setEmail(email);
		user.setFullName("User " + phoneNumber);
		user.setPhoneNumberExt(phoneNumberExt);
		// Any extension other than 91 gets country ZA.
		user.setCountryCode(phoneNumberExt.equals("91") ? "IN" : "ZA");
		user.setDeviceId("device-" + phoneNumber);
		return client.registerUser(user);
	}

}

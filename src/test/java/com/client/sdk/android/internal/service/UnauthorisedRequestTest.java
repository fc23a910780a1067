/*
 * Tests that a 401 from the server ends an internal request at once with
 * DonkyUnauthorisedException. Before each test a JDK HttpServer starts on a free loopback port,
 * and it is stopped after the test. The test points one SetAvatarRequest's Retrofit service at
 * that server and runs the request directly, without a spice service. It then checks that the
 * request carries no retry policy.
 */
package com.client.sdk.android.internal.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.client.sdk.android.core.common.DonkyUnauthorisedException;
import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalService;
import com.client.sdk.android.internal.service.internal.account.SetAvatarRequest;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Logging in again after a 401 rests on this error path: an internal call the server refuses with HTTP 401 must fail
 * with DonkyUnauthorisedException as the failure's own cause (what ServiceController checks before
 * logging in again), at once rather than after retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // builds the controllers itself: the app must not start the SDK too
public class UnauthorisedRequestTest {

	/**
	 * The only token the stub server accepts. The request is built from a fresh configuration
	 * controller and never gets it, so every call is refused.
	 */
	private static final String ISSUED_TOKEN = "UserId=u1&ExpiresOn=4102444800";

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Accepts only the token it issued; any other Authorization header gets 401.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			// The constant is on the left, so a request with no Authorization header (null)
			// compares false and gets 401 instead of throwing.
			boolean known = ("WRAP access_token=\"" + ISSUED_TOKEN + "\"").equals(authorization);
			byte[] body = (known ? "{\"RequestStatus\":1}" : "").getBytes("UTF-8");
			// A length of -1 tells HttpServer that no body follows, which is the 401 case. For 200
			// the length is 19, the byte count of {"RequestStatus":1}.
			exchange.sendResponseHeaders(known ? 200 : 401, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			// The exchange must be closed, or the client keeps waiting on the response.
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void refusedTokenFailsAsUnauthorisedWithoutRetry() throws Exception {
		// Built directly on the Robolectric application, so no SDK start-up has put a token in it.
		ConfigurationControllerInternal cc = new ConfigurationControllerInternal((Application) RuntimeEnvironment.getApplication());
		SetAvatarRequest request = new SetAvatarRequest(cc, "asset-1");
		// No token yet, so the server refuses it. The Retrofit set-up is the one
		// RetrofitGsonSpiceService gives each request.
		request.setService(new RestAdapter.Builder()
				.setEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/api")
				.setConverter(new GsonConverter(new Gson())).build()
				.create(InternalService.InternalInterface.class));
		try {
			// Runs the network call synchronously on the test thread, so the exception reaches the
			// catch below unwrapped.
			request.loadDataFromNetwork();
			fail("a refused token must fail the request");
		} catch (DonkyUnauthorisedException expected) {
			// ServiceController's re-login branch
		}
		assertNull("no retries before the re-login", request.getRetryPolicy());
	}
}

/*
 * Covers the client's life cycle. Calls before initalize are refused locally, and an initialized
 * client logs each request and response, newest first. The debug level switches the network picked
 * for an extension, and initalize rejects bad hosts, ports, keys and languages. A server that
 * cannot be reached gives a respond code rather than an exception.
 */
package sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;

import sdk.core.lang.RespondCodes;
import sdk.core.services.WebServiceCall;
import sdk.core.utils.DebugLevel;

/** Setting the client up, its debug level and its call log. */
public class SetupTest extends OfferServerTestBase {

	@Test
	public void initalizedClientCallsTheServerAndLogsEachCall() {
		JSONClient fresh = new JSONClient();
		// A client never initialized refuses every call and logs nothing.
		assertEquals(RespondCodes.ERROR_CLIENT_NOT_ENABLED, fresh.loginUser(user("0712345678", "secret1")).getCode());
		assertTrue(fresh.getWebServiceCalls().isEmpty());

		assertEquals(RespondCodes.SUCCESS, register("0712345678", "ann@example.com", "27").getCode());
		assertEquals(RespondCodes.SUCCESS, client.loginUser(user("0712345678", "secret1")).getCode());
		List<WebServiceCall> calls = client.getWebServiceCalls();
		// Two entries, registration and then login, since register goes through the same client.
		assertEquals(2, calls.size());
		// newest first, signed because it carries a phone number
		assertTrue(calls.get(0).getCallAddress().startsWith("http://127.0.0.1:" + port + "/ab/svc/v1/loginUser?&password=secret1&phoneNumber=0712345678&hashkey="));
		assertTrue(calls.get(0).getServerResult().contains("\"status\":\"SUCCESS\""));
		assertTrue(calls.get(1).getCallAddress().contains("/ab/svc/v1/registerUser?"));

		client.setDebugLevel(DebugLevel.DEVELOPER);
		assertEquals(DebugLevel.DEVELOPER, client.getDebugLevel());
		// At DEVELOPER level the same extension maps to a test network, and back at PRODUCTION it
		// maps to the usual one, so the level is read on every call.
		assertEquals("AirRewardz-Test", client.getRewardType("27"));
		client.setDebugLevel(DebugLevel.PRODUCTION);
		assertEquals("AirRewardz-SouthAfrica", client.getRewardType("27"));

		JSONClient byDomain = new JSONClient();
		// The three-argument form takes a domain and uses port 80, which the four-argument form
		// refuses as shown below.
		byDomain.initalize("offers.example.com", API_KEY, "PL");
		assertEquals("offers.example.com", byDomain.getIp());
		assertEquals(80, byDomain.getPort());
		// Messages follow the language given to initalize, here PL.
		assertEquals("Serwer nie odpowiada.", byDomain.handleRespondCode(RespondCodes.ERROR_SERVER_NOT_RESPOND));
	}

	@Test
	public void initalizeRefusesBadHostPortKeyAndLanguage() {
		JSONClient fresh = new JSONClient();
		// Each row breaks one rule: empty host, port 80, a port above 65535, empty key, a
		// lowercase language code and an unsupported language.
		String[][] bad = { { "", "8080", API_KEY, "EN" }, { "127.0.0.1", "80", API_KEY, "EN" }, { "127.0.0.1", "65536", API_KEY, "EN" },
				{ "127.0.0.1", "8080", "", "EN" }, { "127.0.0.1", "8080", API_KEY, "en" }, { "127.0.0.1", "8080", API_KEY, "DE" } };
		for (String[] settings : bad) {
			try {
				fresh.initalize(settings[0], Integer.parseInt(settings[1]), settings[2], settings[3]);
				// Reached only if initalize accepted the row; the message lists the row's values.
				fail("accepted " + String.join(" ", settings));
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			fresh.initalize("offers.example.com", API_KEY, "FR");
			fail("accepted FR");
		} catch (IllegalArgumentException expected) {
		}
		// After only failed initalize calls the client is still disabled.
		assertEquals(RespondCodes.ERROR_CLIENT_NOT_ENABLED, fresh.loginUser(user("0712345678", "secret1")).getCode());
	}

	@Test
	public void unreachableServerGivesServerNotRespond() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket leaves a port number that is most likely free, so
		// connecting to it fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		client.initalize("127.0.0.1", closedPort, API_KEY, "EN");
		assertEquals(RespondCodes.ERROR_SERVER_NOT_RESPOND, client.loginUser(user("0712345678", "secret1")).getCode());
		// A request that got no response is not logged.
		assertTrue(client.getWebServiceCalls().isEmpty());
	}

}

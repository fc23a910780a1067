/*
 * Serves three paths from a local HttpServer and runs OfferWebEvaluator on them: an offer that
 * redirects, a chain of redirects leading to it and a landing page. It checks that evaluateOffer
 * records the start address, every address visited, the final page body and the response headers.
 * It also checks that a longer redirect chain lowers the rating and adds the redirection-count
 * criterion.
 */
package sdk.core.offercheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Checking an offer URL crawls it through its redirects. */
public class OfferWebEvaluatorTest {

	@Test
	public void evaluatorFollowsTheRedirectKeepsContentAndHeadersAndRatesThePage() throws Exception {
		// Loopback and port 0, so the test needs no fixed port.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/offer", exchange -> {
			// A relative Location; the expected redirection list shows it resolved against the
			// server's address.
			exchange.getResponseHeaders().set("Location", "/landing?from=offer");
			// Set on the redirect, not the final page, yet expected among the collected headers.
			exchange.getResponseHeaders().set("Set-Cookie", "click=1");
			// -1 means the response has no body.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		site.createContext("/r", exchange -> { // /r2 -> /r1 -> /offer
			// The digits after /r count the hops: /r2 goes to /r1, /r1 to /offer, and /offer to
			// /landing, three redirects in all.
			int n = Integer.parseInt(exchange.getRequestURI().getPath().substring(2));
			exchange.getResponseHeaders().set("Location", n > 1 ? "/r" + (n - 1) : "/offer");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		site.createContext("/landing", exchange -> {
			byte[] body = "<html><body>Install the app</body></html>".getBytes(StandardCharsets.UTF_8);
			// A header value with quotes inside, expected back unchanged.
			exchange.getResponseHeaders().set("P3P", "CP=\"not google.com\"");
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		site.start();
		try {
			String base = "http://127.0.0.1:" + site.getAddress().getPort();
			EvaluationResult result = new OfferWebEvaluator().evaluateOffer(base + "/offer");
			OfferWeb web = result.getOfferWeb();
			// The base address stays the requested one; the redirection list starts there and ends
			// at the final page.
			assertEquals(base + "/offer", web.getBaseAddress());
			assertEquals(Arrays.asList(base + "/offer", base + "/landing?from=offer"), web.getRedirectionList());
			assertEquals("<html><body>Install the app</body></html>", web.getSiteContent());
			assertEquals(Collections.singletonList("CP=\"not google.com\""), web.getHeadersList().get("P3P"));
			// Headers from the redirect and from the landing response end up in the same map.
			assertEquals(Collections.singletonList("click=1"), web.getHeadersList().get("Set-Cookie"));
			// the page behind three redirects is rated below the page itself, for its redirections
			EvaluationResult direct = new OfferWebEvaluator().evaluateOffer(base + "/landing");
			EvaluationResult redirected = new OfferWebEvaluator().evaluateOffer(base + "/r2");
			assertTrue(direct.getPercentRatingOfValidLink() > redirected.getPercentRatingOfValidLink());
			// A page reached with no redirects does not get that criterion.
			assertFalse(direct.getPossibleCriterions().contains(Criterion.REDIRECTION_COUNT));
			assertTrue(redirected.getPossibleCriterions().contains(Criterion.REDIRECTION_COUNT));
		} finally {
			// Stops with no delay, also when an assertion failed.
			site.stop(0);
		}
	}

}

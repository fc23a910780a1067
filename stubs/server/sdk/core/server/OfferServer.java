/*
 * Stand-in for the offer-wall web service that sdk.core's JSONClient talks to (the ad network's
 * rewards server, which can't be had): GET /ab/svc/v1/{op} answering JSON {status, code, payload}
 * and GET /ab/Invitation.jsf, the page a referral link opens. Written from the client's callers
 * (the services in sdk.core.services) only.
 *
 * It listens on 127.0.0.1 and keeps everything in memory: users by phone number, their wallets per
 * ad network, invitations, clicks and their conversions, error reports. Ad networks, applications
 * and offer walls come from the data file offers.json beside this file. Every answer is computed
 * from that data and the requests received before. A request that carries a phoneNumber must be
 * signed with the client's API key (the hashkey parameter), or it is refused with
 * ERROR_REQUEST_VALIDATION_FAILED.
 */
package sdk.core.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OfferServer {

	private static final String SERVICE_PATH = "/ab/svc/v1/";
	private static final String INVITATION_PATH = "/ab/Invitation.jsf";
	private static final String DATA_RESOURCE = "sdk/core/server/offers.json";
	private static final String DATA_PATH = "stubs/server/" + DATA_RESOURCE;

	/** Fields of a user the profile calls may set (all but the phone number and password). */
	private static final String[] PROFILE_FIELDS = { "email", "fullName", "phoneNumberExt", "countryCode", "gender",
			"ageRange", "overEighteen", "secretQuestion", "securityAnswer", "locale", "deviceId", "phoneId", "mac",
			"idfa", "systemInfo", "miscData" };
	private static final String[] DEVICE_FIELDS = { "deviceId", "phoneId", "mac", "idfa", "locale", "systemInfo" };

	private static class User {
		int id;
		String phoneNumber;
		String password;
		Date registrationTime;
		Map<String, String> profile = new HashMap<String, String>();
		String pendingDeviceId;
	}

	private static class Wallet {
		int id;
		User user;
		JsonObject network;
		double balance;
		int transactionCounter;
		JsonArray history = new JsonArray();
	}

	private static class Invitation {
		User inviting;
		String emailInvited;
	}

	private final String apiKey;
	private final JsonObject data;
	private HttpServer httpServer;

	private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
	private final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
	private final List<Invitation> invitations = new ArrayList<Invitation>();
	private final Map<User, JsonArray> conversions = new HashMap<User, JsonArray>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final Map<String, String> savedClickUrls = new HashMap<String, String>();
	private final Map<String, Integer> invitationPageVisits = new HashMap<String, Integer>();
	private final Random random = new Random();
	private int videoAdClicks;
	private int lastId;

	/**
	 * @param apiKey the key the clients sign their requests with
	 */
	public OfferServer(String apiKey) throws IOException {
		this.apiKey = apiKey;
		this.data = loadData();
	}

	/** Reads offers.json from the class path, else from the source tree. */
	private static JsonObject loadData() throws IOException {
		InputStream in = OfferServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
		if (in == null)
			in = Files.newInputStream(new File(DATA_PATH).toPath());
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	/**
	 * Starts listening on 127.0.0.1.
	 * 
	 * @param port the port, 0 for any free one
	 * @return the port listened on
	 */
	public int start(int port) throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		httpServer.createContext(SERVICE_PATH, this::handleService);
		httpServer.createContext(INVITATION_PATH, this::handleInvitationPage);
		httpServer.start();
		return httpServer.getAddress().getPort();
	}

	public void stop() {
		httpServer.stop(0);
	}

	/** The URL saveClickUrl saved for a click's transaction id, null if none. */
	public synchronized String savedClickUrl(String transactionId) {
		return savedClickUrls.get(transactionId);
	}

	// ------------------------------------------------------------------ HTTP

	private void handleService(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String op = path.substring(SERVICE_PATH.length());
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		JsonObject answer;
		synchronized (this) {
			if (!signatureValid(exchange.getRequestHeaders().getFirst("Host"), path, params))
				answer = failed("ERROR_REQUEST_VALIDATION_FAILED");
			else
				answer = answer(op, params);
		}
		if (answer == null)
			send(exchange, 404, "text/plain", "No such service: " + op);
		else
			send(exchange, 200, "application/json; charset=UTF-8", answer.toString());
	}

	private void handleInvitationPage(HttpExchange exchange) throws IOException {
		Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
		String type = params.containsKey("type") ? params.get("type") : "EMAIL";
		User inviting = null;
		synchronized (this) {
			for (User user : usersByPhone.values())
				if (invitationCode(user).equals(params.get("code")))
					inviting = user;
			if (inviting != null)
				invitationPageVisits.merge(invitationCode(inviting) + "/" + type, 1, Integer::sum);
		}
		if (inviting == null) {
			send(exchange, 404, "text/html; charset=UTF-8", "<html><body><p>Unknown invitation code</p></body></html>");
			return;
		}
		String name = inviting.profile.containsKey("fullName") ? inviting.profile.get("fullName") : inviting.phoneNumber;
		send(exchange, 200, "text/html; charset=UTF-8", "<html><body><h1>" + name + " invites you</h1><p>Invitation "
				+ invitationCode(inviting) + " shared by " + type + "</p></body></html>");
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Decodes "?&a=1&b=2" into a name-sorted map. */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new TreeMap<String, String>();
		if (rawQuery == null)
			return params;
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/**
	 * A request with a phoneNumber carries hashkey = SHA-1 of the address it was sent to with its
	 * parameters (name-sorted, not encoded) followed by the API key and the phone number.
	 */
	private boolean signatureValid(String host, String path, Map<String, String> params) {
		String phoneNumber = params.get("phoneNumber");
		String hashkey = params.remove("hashkey");
		if (phoneNumber == null || phoneNumber.isEmpty())
			return true;
		StringBuilder signed = new StringBuilder("http://" + host + path + "?");
		for (Map.Entry<String, String> param : params.entrySet())
			signed.append('&').append(param.getKey()).append('=').append(param.getValue());
		signed.append(apiKey).append(phoneNumber);
		return sha1Hex(signed.toString()).equals(hashkey);
	}

	private static String sha1Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ answers

	private JsonObject answer(String op, Map<String, String> p) {
		switch (op) {
		case "registerUser": return registerUser(p);
		case "loginUser": return loginUser(p);
		case "loginUserWithDeviceInfo": return loginUserWithDeviceInfo(p);
		case "restorePassword": return restorePassword(p);
		case "updateUser": return updateUser(p);
		case "changePassword": return changePassword(p);
		case "getClickHistory": return getClickHistory(p);
		case "enableMobile": return enableMobile(p);
		case "isUserRegisteredWithDevice": return isUserRegisteredWithDevice(p);
		case "changeDeviceTracking": return changeDeviceTracking(p);
		case "enableChangeDeviceTracking": return enableChangeDeviceTracking(p);
		case "getTargetedWallIds": return getTargetedWallIds(p);
		case "getTargetedWall": return getTargetedWall(p);
		case "click": return click(p);
		case "saveClickUrl": return saveClickUrl(p);
		case "reportError": return report(p, "errorMessage", "action");
		case "reportUserError": return report(p, "errorDescription", "errorCategory", "email", "fullName", "phoneNumber");
		case "versionCheck": return versionCheck(p);
		case "invite": return invite(p);
		case "GetNumberOfUserInvitations": return getNumberOfUserInvitations(p);
		case "GetUserFBInvitationCode": return getUserFBInvitationCode(p);
		case "getReferralInfo": return getReferralInfo(p);
		case "registerVideoAdClick": return registerVideoAdClick(p);
		case "getVideoRewardValueAndCurrency": return getVideoRewardValueAndCurrency(p);
		case "wd": return walletData(p);
		case "wpccc": return walletCarrierConversion(p);
		case "wupo": return usePayoutOffer(p);
		case "wpoh": return walletPayoutHistory(p);
		case "applicationRewards": return applicationRewards(p);
		default: return null;
		}
	}

	private static JsonObject success() {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "SUCCESS");
		answer.addProperty("code", "SUCCESS");
		return answer;
	}

	private static JsonObject failed(String code) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "FAILED");
		answer.addProperty("code", code);
		return answer;
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	// ------------------------------------------------------------------ users

	private JsonObject registerUser(Map<String, String> p) {
		String email = p.get("email");
		if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return failed("ERROR_USER_INVALID_EMAIL");
		if (empty(p.get("phoneNumber")) || !p.get("phoneNumber").matches("\\+?[0-9]{6,15}"))
			return failed("ERROR_USER_INVALID_PHONE_NUMBER");
		if (empty(p.get("password")) || p.get("password").length() < 6)
			return failed("ERROR_USER_INVALID_PASSWORD");
		if (usersByPhone.containsKey(p.get("phoneNumber")))
			return failed("ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED");
		if (userByProfile("email", email) != null)
			return failed("ERROR_USER_UNDER_GIVEN_EMAIL_ALREADY_REGISTERED");
		if (!empty(p.get("mac")) && userByProfile("mac", p.get("mac")) != null)
			return failed("ERROR_USER_UNDER_GIVEN_MAC_ALREADY_REGISTERED");

		User user = new User();
		user.id = ++lastId;
		user.phoneNumber = p.get("phoneNumber");
		user.password = p.get("password");
		user.registrationTime = new Date();
		copyFields(p, user, PROFILE_FIELDS);
		usersByPhone.put(user.phoneNumber, user);

		// an invited user joining pays the referral bonus to whoever invited them
		for (Invitation invitation : invitations) {
			if (invitation.emailInvited.equalsIgnoreCase(email)) {
				JsonObject network = networkByExt(invitation.inviting.profile.get("phoneNumberExt"));
				if (network != null)
					credit(wallet(invitation.inviting, network), network.get("referralValue").getAsDouble());
			}
		}
		return userAnswer(user, true);
	}

	private JsonObject loginUser(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		if (!user.password.equals(p.get("password")))
			return failed("ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND");
		// the device the user logs in from becomes theirs
		copyFields(p, user, DEVICE_FIELDS);
		return userAnswer(user, true);
	}

	private JsonObject loginUserWithDeviceInfo(Map<String, String> p) {
		if (empty(p.get("deviceId")) && empty(p.get("mac")) && empty(p.get("phoneId")))
			return failed("ERROR_INVALID_USER_DATA");
		User user = userByDevice(p);
		if (user == null)
			return failed("ERROR_USER_NOT_FOUND");
		return userAnswer(user, true);
	}

	private JsonObject restorePassword(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		// the new password goes to the user's phone, not into the answer
		user.password = String.format("%06d", random.nextInt(1000000));
		return success();
	}

	private JsonObject updateUser(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		copyFields(p, user, PROFILE_FIELDS);
		return userAnswer(user, false);
	}

	private JsonObject changePassword(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		if (!user.password.equals(p.get("oldPassword")))
			return failed("ERROR_USER_CURRENT_PASSWORD_MISMATCH");
		if (empty(p.get("newPassword")))
			return failed("ERROR_USER_INVALID_PASSWORD");
		user.password = p.get("newPassword");
		return success();
	}

	private JsonObject enableMobile(Map<String, String> p) {
		if (application(p.get("applicationName")) == null)
			return failed("ERROR_INVALID_APPLICATION");
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		if (!user.password.equals(p.get("password")))
			return failed("ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND");
		if (empty(p.get("deviceId")) || userByProfile("deviceId", p.get("deviceId")) != null)
			return failed("ERROR_DEVICE_ALREADY_LISTED");
		user.profile.put("deviceId", p.get("deviceId"));
		return success();
	}

	private JsonObject isUserRegisteredWithDevice(Map<String, String> p) {
		if (empty(p.get("deviceId")) && empty(p.get("mac")) && empty(p.get("phoneId")))
			return failed("ERROR_INVALID_USER_DATA");
		return userByDevice(p) != null ? success() : failed("ERROR_USER_NOT_FOUND");
	}

	private JsonObject changeDeviceTracking(Map<String, String> p) {
		User user = empty(p.get("email")) ? null : userByProfile("email", p.get("email"));
		if (user == null)
			return failed("ERROR_USER_INVALID_EMAIL");
		if (empty(p.get("deviceId")) || p.get("deviceId").equals(user.profile.get("deviceId")))
			return failed("ERROR_DEVICE_ALREADY_LISTED");
		user.pendingDeviceId = p.get("deviceId");
		return success();
	}

	private JsonObject enableChangeDeviceTracking(Map<String, String> p) {
		User user = empty(p.get("email")) ? null : userByProfile("email", p.get("email"));
		if (user == null)
			return failed("ERROR_USER_INVALID_EMAIL");
		if (user.pendingDeviceId == null)
			return failed("ERROR_NO_MIGRATION");
		user.profile.put("deviceId", user.pendingDeviceId);
		user.pendingDeviceId = null;
		return success();
	}

	private JsonObject userAnswer(User user, boolean withUiState) {
		JsonObject userData = new JsonObject();
		userData.addProperty("id", user.id);
		userData.addProperty("phoneNumber", user.phoneNumber);
		for (Map.Entry<String, String> field : user.profile.entrySet())
			userData.addProperty(field.getKey(), field.getValue());
		if (user.profile.containsKey("gender"))
			userData.addProperty("male", "male".equalsIgnoreCase(user.profile.get("gender")));
		if (user.profile.containsKey("overEighteen"))
			userData.addProperty("overEighteen", Boolean.parseBoolean(user.profile.get("overEighteen")) ? "True" : "False");
		userData.addProperty("registrationTime", new SimpleDateFormat("MMM d, yyyy HH:mm:ss aa", Locale.ENGLISH).format(user.registrationTime));
		userData.addProperty("numberOfSuccessfulInvitations", successfulInvitations(user));
		JsonObject answer = success();
		answer.add("userData", userData);
		if (withUiState) {
			JsonObject uiState = new JsonObject();
			uiState.addProperty("displayReferrralInvite", invitationsOf(user).size() < data.get("maxInvitationsPerUser").getAsInt());
			answer.add("uiStateHolder", uiState);
		}
		return answer;
	}

	private static void copyFields(Map<String, String> p, User user, String[] fields) {
		for (String field : fields)
			if (!empty(p.get(field)))
				user.profile.put(field, p.get(field));
	}

	private User userByProfile(String field, String value) {
		for (User user : usersByPhone.values())
			if (value.equalsIgnoreCase(user.profile.get(field)))
				return user;
		return null;
	}

	private User userById(String id) {
		for (User user : usersByPhone.values())
			if (String.valueOf(user.id).equals(id))
				return user;
		return null;
	}

	private User userByDevice(Map<String, String> p) {
		for (String field : new String[] { "deviceId", "mac", "phoneId" })
			if (!empty(p.get(field)) && userByProfile(field, p.get(field)) != null)
				return userByProfile(field, p.get(field));
		return null;
	}

	// ------------------------------------------------------------------ offer walls and clicks

	private JsonObject getTargetedWallIds(Map<String, String> p) {
		String country = null;
		if (p.containsKey("userId")) {
			User user = userById(p.get("userId"));
			if (user == null) {
				JsonObject answer = failed("ERROR_USER_WITH_GIVEN_ID_NOT_FOUND");
				answer.addProperty("errorMessage", "ERROR_USER_WITH_GIVEN_ID_NOT_FOUND: no user " + p.get("userId"));
				return answer;
			}
			country = user.profile.get("countryCode");
		}
		// a wall is targeted at a user when one of its offers is for the user's country
		JsonArray ids = new JsonArray();
		for (JsonElement wall : data.getAsJsonArray("offerWalls")) {
			for (JsonElement offer : wall.getAsJsonObject().getAsJsonArray("offers")) {
				if (country == null || containsIgnoreCase(offer.getAsJsonObject().getAsJsonArray("supportedCountryCodes"), country)) {
					ids.add(wall.getAsJsonObject().get("id").getAsInt());
					break;
				}
			}
		}
		JsonObject answer = success();
		answer.addProperty("errorMessage", "");
		answer.add("idList", ids);
		return answer;
	}

	private JsonObject getTargetedWall(Map<String, String> p) {
		double revenueShare = data.get("revenueShare").getAsDouble();
		JsonArray offerWalls = new JsonArray();
		int generated = 0;
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
		for (JsonElement wallElement : data.getAsJsonArray("offerWalls")) {
			JsonObject wall = wallElement.getAsJsonObject();
			JsonArray offers = new JsonArray();
			int pool = 0;
			for (JsonElement offerElement : wall.getAsJsonArray("offers")) {
				JsonObject offer = offerElement.getAsJsonObject();
				// the offer must run on the device and get the ids it tracks by
				if (!containsIgnoreCase(offer.getAsJsonArray("supportedTargetDevices"), p.get("deviceType")))
					continue;
				pool++;
				if (containsIgnoreCase(offer.getAsJsonArray("trackingRequirements"), "IDFA") && empty(p.get("idfa")))
					continue;
				if (containsIgnoreCase(offer.getAsJsonArray("trackingRequirements"), "GAID") && empty(p.get("gaid")))
					continue;
				JsonObject out = offer.deepCopy();
				double payout = offer.get("payout").getAsDouble();
				out.addProperty("adProviderCodeName", wall.get("adProviderCodeName").getAsString());
				out.addProperty("payoutInTargetCurrency", payout);
				out.addProperty("revenueSplitValue", payout * revenueShare);
				out.addProperty("profitValue", payout - payout * revenueShare);
				offers.add(out);
			}
			if (offers.size() == 0)
				continue;
			generated += offers.size();
			JsonObject outWall = new JsonObject();
			outWall.addProperty("id", wall.get("id").getAsString());
			outWall.addProperty("offerWallName", wall.get("name").getAsString());
			outWall.addProperty("adProviderCodeName", wall.get("adProviderCodeName").getAsString());
			outWall.addProperty("generationTime", now);
			JsonArray stats = new JsonArray();
			stats.add("number_of_requested_offers:" + wall.getAsJsonArray("offers").size());
			stats.add("number_of_offers_in_selection_pool:" + pool);
			stats.add("number_of_generated_offers:" + offers.size());
			outWall.add("listOfferStats", stats);
			outWall.add("offers", offers);
			offerWalls.add(outWall);
		}
		if (generated == 0)
			return failed("ERROR_OFFER_NOT_FOUND");
		JsonObject multiOfferWall = new JsonObject();
		multiOfferWall.addProperty("id", "cw-" + (++lastId));
		multiOfferWall.addProperty("compositeOfferWallName", "Offers for " + p.get("deviceType"));
		multiOfferWall.addProperty("generationTimestamp", System.currentTimeMillis());
		multiOfferWall.addProperty("generationTime", now);
		multiOfferWall.add("offerWalls", offerWalls);
		JsonObject answer = success();
		answer.add("multiOfferWall", multiOfferWall);
		return answer;
	}

	private static boolean containsIgnoreCase(JsonArray values, String value) {
		for (JsonElement element : values)
			if (element.getAsString().equalsIgnoreCase(value))
				return true;
		return false;
	}

	private JsonObject offer(String offerId) {
		for (JsonElement wall : data.getAsJsonArray("offerWalls"))
			for (JsonElement offer : wall.getAsJsonObject().getAsJsonArray("offers"))
				if (offer.getAsJsonObject().get("id").getAsString().equals(offerId))
					return offer.getAsJsonObject();
		return null;
	}

	private JsonObject click(Map<String, String> p) {
		User user = userById(p.get("userId"));
		if (user == null || !user.phoneNumber.equals(p.get("phoneNumber")))
			return failed("ERROR_USER_WITH_GIVEN_ID_NOT_FOUND");
		JsonObject offer = offer(p.get("offerId"));
		if (offer == null)
			return failed("ERROR_OFFER_NOT_FOUND");
		JsonObject network = network(p.get("rewardType"));
		if (network == null)
			return failed("ERROR_AD_NETWORK_NOT_FOUND");

		String transactionId = "tx-" + (++lastId);
		String timestamp = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.ENGLISH).format(new Date());
		boolean instant = offer.get("rewardPaymentInstant").getAsBoolean();
		double rewardValue = offer.get("rewardValue").getAsDouble();
		JsonObject entry = new JsonObject();
		entry.addProperty("offerId", p.get("offerId"));
		entry.addProperty("sourceOfferId", offer.get("sourceId").getAsString());
		entry.addProperty("offerTitle", offer.get("title").getAsString());
		entry.addProperty("adProviderCodeName", p.get("adProviderCodeName"));
		entry.addProperty("internalTransactionId", transactionId);
		entry.addProperty("userEventCategory", "CLICK");
		entry.addProperty("clickTimestamp", timestamp);
		entry.addProperty("rewardTypeName", p.get("rewardType"));
		entry.addProperty("rewardValue", rewardValue);
		entry.addProperty("rewardCurrency", p.get("rewardCurrency"));
		entry.addProperty("successful", instant);
		entry.addProperty("approved", instant);
		entry.addProperty("rewardStatus", instant ? "PAID" : "PENDING");
		entry.addProperty("rewardStatusMessage", instant ? "Paid to the wallet on click" : "Paid when the offer converts");
		if (instant) {
			entry.addProperty("conversionTimestamp", timestamp);
			entry.addProperty("rewardTimestamp", timestamp);
			credit(wallet(user, network), rewardValue);
		}
		conversions.computeIfAbsent(user, u -> new JsonArray()).add(entry);

		JsonObject answer = success();
		answer.addProperty("transactionId", transactionId);
		String url = offer.get("url").getAsString();
		answer.addProperty("url", url + (url.contains("?") ? "&" : "?") + "tid=" + transactionId);
		return answer;
	}

	private JsonObject getClickHistory(Map<String, String> p) {
		User user = userById(p.get("userId"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_ID_NOT_FOUND");
		JsonObject holder = new JsonObject();
		holder.add("listConversionHistoryEntries", conversions.getOrDefault(user, new JsonArray()));
		JsonObject answer = success();
		answer.add("conversionHistoryHolder", holder);
		return answer;
	}

	private JsonObject saveClickUrl(Map<String, String> p) {
		savedClickUrls.put(p.get("transactionId"), p.get("url"));
		JsonObject answer = success();
		answer.addProperty("saved", savedClickUrls.size());
		return answer;
	}

	// ------------------------------------------------------------------ reports, version, video

	private JsonObject report(Map<String, String> p, String... required) {
		for (String field : required)
			if (empty(p.get(field)))
				return failed("ERROR_REQUEST_VALIDATION_FAILED");
		reports.add(p);
		JsonObject answer = success();
		answer.addProperty("reportId", reports.size());
		return answer;
	}

	private JsonObject versionCheck(Map<String, String> p) {
		JsonObject network = network(p.get("networkName"));
		if (network == null)
			return failed("ERROR_AD_NETWORK_NOT_FOUND");
		JsonObject latest = network.getAsJsonObject("latestVersion");
		String deviceType = empty(p.get("deviceType")) ? "Android" : p.get("deviceType");
		JsonObject answer;
		if (empty(p.get("versionNumber")) || !latest.has(deviceType)) {
			answer = failed("ERROR_INVALID_VERSION");
			answer.addProperty("errorMessage", "No version " + p.get("versionNumber") + " of " + p.get("networkName") + " for " + deviceType);
		} else if (compareVersions(p.get("versionNumber"), latest.get(deviceType).getAsString()) < 0) {
			answer = failed("ERROR_INVALID_VERSION");
			answer.addProperty("errorMessage", "Version " + p.get("versionNumber") + " is out of date; the latest is "
					+ latest.get(deviceType).getAsString());
		} else {
			answer = success();
		}
		return answer;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int difference = number(x, i) - number(y, i);
			if (difference != 0)
				return difference;
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonObject registerVideoAdClick(Map<String, String> p) {
		videoAdClicks++;
		JsonObject answer = success();
		answer.addProperty("videoAdClicks", videoAdClicks);
		return answer;
	}

	private JsonObject getVideoRewardValueAndCurrency(Map<String, String> p) {
		JsonObject network = network(p.get("rewardType"));
		if (network == null)
			return failed("ERROR_AD_NETWORK_NOT_FOUND");
		JsonObject answer = success();
		answer.addProperty("rewardValue", network.get("videoReward").getAsDouble());
		answer.addProperty("rewardCurrency", network.get("currency").getAsString());
		return answer;
	}

	// ------------------------------------------------------------------ invitations

	private JsonObject invite(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumberInviting"));
		if (user == null)
			return failed("ERROR_USER_INVALID_PHONE_NUMBER");
		String emailInvited = p.get("emailInvited");
		if (!user.profile.get("email").equalsIgnoreCase(p.get("emailInviting")) || empty(emailInvited) || !emailInvited.contains("@"))
			return failed("ERROR_USER_INVALID_EMAIL");
		if (userByProfile("email", emailInvited) != null)
			return failed("ERROR_INVITED_USER_ALREADY_REGISTERED");
		List<Invitation> sent = invitationsOf(user);
		for (Invitation invitation : sent)
			if (invitation.emailInvited.equalsIgnoreCase(emailInvited))
				return failed("ERROR_INVITATION_ALREADY_SENT_TO_THIS_USER");
		if (sent.size() >= data.get("maxInvitationsPerUser").getAsInt())
			return failed("ERROR_EXCEEDED_TOTAL_NUMBER_OF_ALLOWED_REFERRAL_INVITATIONS");
		Invitation invitation = new Invitation();
		invitation.inviting = user;
		invitation.emailInvited = emailInvited;
		invitations.add(invitation);
		return success();
	}

	private List<Invitation> invitationsOf(User user) {
		List<Invitation> sent = new ArrayList<Invitation>();
		for (Invitation invitation : invitations)
			if (invitation.inviting == user)
				sent.add(invitation);
		return sent;
	}

	private int successfulInvitations(User user) {
		int successful = 0;
		for (Invitation invitation : invitationsOf(user))
			if (userByProfile("email", invitation.emailInvited) != null)
				successful++;
		return successful;
	}

	private static String invitationCode(User user) {
		return Integer.toString(100000 + user.id * 7919, 36).toUpperCase();
	}

	private JsonObject getNumberOfUserInvitations(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		JsonObject answer = success();
		answer.addProperty("allInvitations", invitationsOf(user).size());
		answer.addProperty("successfulInvitations", successfulInvitations(user));
		return answer;
	}

	private JsonObject getUserFBInvitationCode(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND");
		JsonObject answer = success();
		answer.addProperty("fbInvitationCode", invitationCode(user));
		return answer;
	}

	private JsonObject getReferralInfo(Map<String, String> p) {
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (user == null)
			return failed("ERROR_USER_INVALID_PHONE_NUMBER");
		JsonObject network = networkByExt(user.profile.get("phoneNumberExt"));
		if (network == null)
			return failed("ERROR_AD_NETWORK_NOT_FOUND");
		JsonObject answer = success();
		answer.addProperty("referralValue", network.get("referralValue").getAsInt());
		answer.addProperty("referralCurrency", network.get("currency").getAsString());
		return answer;
	}

	// ------------------------------------------------------------------ wallets

	private JsonObject network(String name) {
		for (JsonElement network : data.getAsJsonArray("networks"))
			if (network.getAsJsonObject().get("name").getAsString().equals(name))
				return network.getAsJsonObject();
		return null;
	}

	private JsonObject networkByExt(String phoneNumberExt) {
		for (JsonElement network : data.getAsJsonArray("networks"))
			if (network.getAsJsonObject().get("phoneNumberExt").getAsString().equals(phoneNumberExt))
				return network.getAsJsonObject();
		return null;
	}

	private Wallet wallet(User user, JsonObject network) {
		String key = user.id + "/" + network.get("name").getAsString();
		Wallet wallet = wallets.get(key);
		if (wallet == null) {
			wallet = new Wallet();
			wallet.id = ++lastId;
			wallet.user = user;
			wallet.network = network;
			wallets.put(key, wallet);
		}
		return wallet;
	}

	private static void credit(Wallet wallet, double amount) {
		wallet.balance += amount;
		wallet.transactionCounter++;
	}

	/** The wallet a wallet call names, or null with the failure put in answer[0]. */
	private Wallet walletOf(Map<String, String> p, JsonObject[] answer) {
		JsonObject network = network(p.get("networkName"));
		User user = usersByPhone.get(p.get("phoneNumber"));
		if (network == null)
			answer[0] = failed("ERROR_AD_NETWORK_NOT_FOUND");
		else if (user == null)
			answer[0] = failed("ERROR_INVALID_USER");
		else
			return wallet(user, network);
		return null;
	}

	private JsonObject walletData(Map<String, String> p) {
		JsonObject[] failure = new JsonObject[1];
		Wallet wallet = walletOf(p, failure);
		if (wallet == null)
			return failure[0];
		JsonObject walletData = new JsonObject();
		walletData.addProperty("id", wallet.id);
		walletData.addProperty("userId", wallet.user.id);
		walletData.addProperty("balance", wallet.balance);
		walletData.addProperty("transactionCounter", wallet.transactionCounter);
		JsonObject answer = success();
		answer.add("walletData", walletData);
		return answer;
	}

	private JsonObject walletCarrierConversion(Map<String, String> p) {
		JsonObject[] failure = new JsonObject[1];
		Wallet wallet = walletOf(p, failure);
		if (wallet == null)
			return failure[0];
		JsonObject carrier = wallet.network.getAsJsonObject("carrier");
		if (carrier == null)
			return failed("ERROR_INVALID_WALLET_PAYOUT_CARRIER");
		if (wallet.balance <= 0)
			return failed("ERROR_INSUFFICIENT_WALLET_BALANCE");
		// the carrier pays out whole units only
		double unit = carrier.get("unit").getAsDouble();
		double result = Math.floor(wallet.balance / unit) * unit;
		if (result == 0)
			return failed("ERROR_INSUFFICIENT_AMOUNT_FOR_PAYOUT");
		JsonObject conversion = new JsonObject();
		conversion.addProperty("carrierName", carrier.get("name").getAsString());
		conversion.addProperty("resultAmount", result);
		conversion.addProperty("restAmount", wallet.balance - result);
		JsonObject answer = success();
		answer.add("walletPayoutCarrierConversion", conversion);
		return answer;
	}

	private JsonObject usePayoutOffer(Map<String, String> p) {
		JsonObject[] failure = new JsonObject[1];
		Wallet wallet = walletOf(p, failure);
		if (wallet == null)
			return failure[0];
		JsonObject payoutOffer = null;
		for (JsonElement offer : wallet.network.getAsJsonArray("payoutOffers"))
			if (offer.getAsJsonObject().get("name").getAsString().equals(p.get("rewardName")))
				payoutOffer = offer.getAsJsonObject();
		if (payoutOffer == null)
			return failed("ERROR_INVALID_WALLET_PAYOUT_OFFER");
		double value = payoutOffer.get("value").getAsDouble();
		double minimal = wallet.network.get("minimalPayout").getAsDouble();
		if (value < minimal) {
			JsonObject answer = failed("ERROR_MINIMAL_GEO_PAYOUT_VALUE");
			answer.addProperty("minimalValue", minimal);
			answer.addProperty("currency", wallet.network.get("currency").getAsString());
			return answer;
		}
		if (wallet.balance < value)
			return failed("ERROR_INSUFFICIENT_WALLET_BALANCE");
		credit(wallet, -value);
		JsonObject payout = new JsonObject();
		payout.addProperty("id", ++lastId);
		payout.addProperty("ticketId", 1000 + lastId);
		payout.addProperty("userId", wallet.user.id);
		payout.addProperty("offerName", p.get("rewardName"));
		payout.addProperty("offerValue", value);
		payout.addProperty("status", "PENDING");
		payout.addProperty("networkId", wallet.network.get("id").getAsInt());
		wallet.history.add(payout);
		return success();
	}

	private JsonObject walletPayoutHistory(Map<String, String> p) {
		JsonObject[] failure = new JsonObject[1];
		Wallet wallet = walletOf(p, failure);
		if (wallet == null)
			return failure[0];
		JsonObject answer = success();
		answer.add("walletPayoutOfferHistory", wallet.history);
		return answer;
	}

	private JsonObject application(String name) {
		for (JsonElement application : data.getAsJsonArray("applications"))
			if (application.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name))
				return application.getAsJsonObject();
		return null;
	}

	private JsonObject applicationRewards(Map<String, String> p) {
		JsonObject application = application(p.get("applicationName"));
		if (application == null)
			return failed("ERROR_INVALID_APPLICATION");
		JsonArray offers = new JsonArray();
		for (JsonElement reward : application.getAsJsonArray("rewards")) {
			JsonObject offer = reward.getAsJsonObject().deepCopy();
			offer.addProperty("applicationId", application.get("id").getAsInt());
			offer.addProperty("applicationName", application.get("name").getAsString());
			offer.addProperty("realmId", application.get("realmId").getAsInt());
			offers.add(offer);
		}
		JsonObject answer = success();
		answer.add("offers", offers);
		return answer;
	}

}

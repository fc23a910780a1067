/*
 * Runs the client end to end against a local OfferServer. It registers, logs in, reads the wallet,
 * fetches the composite offer wall for an Android device, registers a click on the first offer
 * listed and reads the wallet again. Each call's status and translated respond code are printed.
 * Data from one call feeds the next: the login's user id and the first offer's fields go into the
 * click, and the network picked for extension 27 is used for both wallet reads. The server is
 * stopped in finally whatever happens.
 */
package sdk.core;

import sdk.core.server.OfferServer;
import sdk.core.services.click.ClickRegisterDetailsEntity;
import sdk.core.services.click.ClickRegisterResultEntity;
import sdk.core.services.user.LoginResultEntity;
import sdk.core.services.user.RegisterResultEntity;
import sdk.core.services.user.UserDetailsEntity;
import sdk.core.services.wall.CompositeWallDetailsEntity;
import sdk.core.services.wall.CompositeWallResultEntity;
import sdk.core.services.wall.OfferEntity;
import sdk.core.services.wall.OfferWallEntity;
import sdk.core.services.wallet.WalletDataDetailsEntity;
import sdk.core.services.wallet.WalletDataResultEntity;

/**
 * The library's example. It starts the offer-wall stand-in on 127.0.0.1, points a JSONClient at it,
 * registers and logs in a user, reads the user's wallet and offer wall, clicks the first offer and
 * reads the wallet again, printing what came back each time.
 * 
 * mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=sdk.core.OfferWallExample
 */
public class OfferWallExample {

	public static void main(String[] args) throws Exception {
		String apiKey = "example-api-key";
		OfferServer server = new OfferServer(apiKey);
		// Port 0 asks for any free port; the returned one is passed to the client.
		int port = server.start(0);
		try {
			Client client = new JSONClient();
			client.initalize("127.0.0.1", port, apiKey, "EN");
			System.out.println("Offer server stand-in on 127.0.0.1:" + port);

			UserDetailsEntity user = new UserDetailsEntity();
			user.setFullName("Thandi Mokoena");
			user.setEmail("thandi@example.com");
			user.setPhoneNumberExt("27");
			user.setCountryCode("ZA");
			user.setPhoneNumber("0712345678");
			user.setPassword("secret1");
			RegisterResultEntity registered = client.registerUser(user);
			// handleRespondCode turns the numeric code into a message in the language given to
			// initalize.
			print("registerUser", registered.getStatus(), client.handleRespondCode(registered.getCode()));
			// Without user data the registration failed and nothing below could work, so the
			// example returns early; finally still stops the server.
			if (registered.getUserData() == null)
				return;
			System.out.println("  user id " + registered.getUserData().getId() + ", registered "
					+ registered.getUserData().getRegistrationTime());

			UserDetailsEntity credentials = new UserDetailsEntity();
			credentials.setPhoneNumber("0712345678");
			credentials.setPassword("secret1");
			LoginResultEntity login = client.loginUser(credentials);
			print("loginUser", login.getStatus(), client.handleRespondCode(login.getCode()));
			// The id from login, not from registration, goes into the click below.
			int userId = login.getUserData().getId();
			System.out.println("  logged in as " + login.getUserData().getFullName() + " <" + login.getUserData().getEmail() + ">");

			// The network chosen for extension 27 names the wallet to read; the same name is used
			// after the click, so both reads show the same wallet.
			String network = client.getRewardType("27");
			printWallet(client, network);

			CompositeWallDetailsEntity device = new CompositeWallDetailsEntity();
			device.setDeviceType("Android");
			device.setGaid("38400000-8cf0-11bd-b23e-10b96e40000d");
			device.setIdfa("");
			device.setUa("Mozilla/5.0 (Linux; Android 14)");
			CompositeWallResultEntity wall = client.getCompositeOfferWall(device);
			print("getCompositeOfferWall", wall.getStatus(), client.handleRespondCode(wall.getCode()));
			// Keeps the first offer of the first wall that has any, in the order the server
			// returned them.
			OfferEntity first = null;
			for (OfferWallEntity offerWall : wall.getOfferWalls()) {
				System.out.println("  wall " + offerWall.getOfferWallName() + " (" + offerWall.getAdProviderCodeName() + "): "
						+ offerWall.getNumberOfGeneratedOffers() + " of " + offerWall.getNumberOfRequestedStats() + " offers");
				for (OfferEntity offer : offerWall.getOffers()) {
					System.out.println("    " + offer.getTitle() + ": " + offer.getRewardValue() + " " + offer.getRewardCurrency()
							+ " (" + offer.getRewardType() + ") - " + offer.getDescription());
					if (first == null)
						first = offer;
				}
			}

			ClickRegisterDetailsEntity click = new ClickRegisterDetailsEntity();
			// Every offer-specific field of the click is copied from the chosen offer; only the
			// user, phone and device ids come from elsewhere.
			click.setOfferId(first.getId());
			click.setInternalNetworkId(first.getInternalNetworkId());
			click.setAdProviderCodeName(first.getAdProviderCodeName());
			click.setUrl(first.getUrl());
			click.setPayoutCurrency(first.getCurrency());
			click.setRewardCurrency(first.getRewardCurrency());
			click.setRewardType(first.getRewardType());
			click.setUserId(userId);
			click.setPhoneNumber("0712345678");
			click.setIdfa("");
			// The same advertising id that was sent with the wall request.
			click.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
			ClickRegisterResultEntity clicked = client.registerClick(click);
			print("registerClick", clicked.getStatus(), client.handleRespondCode(clicked.getCode()));
			System.out.println("  transaction " + clicked.getTransactionId() + ", open " + clicked.getUrl());

			// Read again so the balance and transaction count can be compared with the first read.
			printWallet(client, network);
		} finally {
			server.stop();
		}
	}

	/**
	 * Reads one network's wallet for the example's phone number and prints it; the balance line is
	 * skipped when the reply carries no wallet data.
	 */
	private static void printWallet(Client client, String network) {
		WalletDataDetailsEntity walletDetails = new WalletDataDetailsEntity();
		walletDetails.setNetworkName(network);
		walletDetails.setPhoneNumber("0712345678");
		WalletDataResultEntity wallet = client.getWalletData(walletDetails);
		print("getWalletData", wallet.getStatus(), client.handleRespondCode(wallet.getCode()));
		if (wallet.getWalletData() != null)
			System.out.println("  wallet in " + network + ": balance " + wallet.getWalletData().getBalance() + " after "
					+ wallet.getWalletData().getTransactionCounter() + " transactions");
	}

	private static void print(String call, String status, String message) {
		System.out.println(call + ": " + status + " - " + message);
	}

}

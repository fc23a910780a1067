/*
 * Wraps five remote operations in one pattern. Each public method first checks the required string
 * fields of its details object locally. It then turns that object into web service parameters and
 * builds a URL from the client's address, port, API key and an endpoint token. Finally it reads
 * the JSON reply and maps its status and code onto a fresh result entity carrying a RespondCodes
 * value and a "SUCCESS" or "ERROR" status. The shared Client supplies the connection data, records
 * each URL with its raw reply, and turns each final code into a log message. JSON and I/O failures
 * are caught and reported as error results, so callers inspect the returned code instead of
 * catching those exceptions. The service's own fields are set only in the constructor, so its
 * methods need no particular call order.
 */
package sdk.core.services.wallet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.Client;
import sdk.core.lang.LanguageService;
import sdk.core.lang.RespondCodes;
import sdk.core.services.WebServiceParameter;
import sdk.core.services.WebServiceUtils;
import sdk.core.utils.JsonReader;
import sdk.core.utils.Logger;
import sdk.core.utils.LoggerHandler;

public class WalletService {

	/**
	 * Taken from LoggerHandler's shared instance. Each method logs its own name, the URL, the raw
	 * reply and the message the client produces for the final code.
	 */
	private Logger logger;
	/**
	 * Connection context for every call. getIp, getPort and getApiKey feed each URL,
	 * addWebServiceCall records each exchange, and handleRespondCode turns a RespondCodes value
	 * into the logged text.
	 */
	private Client client;
	private LanguageService languageService;

	/**
	 * Constructor for Wallet Service
	 * 
	 * @param client
	 *            Client class object
	 */
	public WalletService(Client client) {
		// Rejecting a null client here is what lets every method below call client methods without
		// its own null check.
		if (client == null) {
			throw new IllegalArgumentException("Invalid client.");
		}

		this.logger = LoggerHandler.getInstance();
		this.client = client;
		this.languageService = new LanguageService();
	}

	/**
	 * Method functionality:
	 * 
	 * <p>
	 * This method is responsible for getting information about user wallet
	 * data, like balance and transactionCounter,
	 * 
	 * @param walletDataDetails
	 *            {@link WalletDataDetailsEntity} object with needed data for
	 *            response:
	 *            <ul>
	 *            <li>networkName</li>
	 *            <li>phoneNumber</li>
	 *            </ul>
	 *            Both fields are required:
	 *            <ul>
	 *            <li>Field networkName is required <b>String</b> value and
	 *            refers to the ad-network.</li>
	 *            <li>Field phoneNumber is required <b>String</b> value and
	 *            refers to user phone number.</li>
	 * 
	 *            </ul>
	 * @return {@link WalletDataResultEntity} object with response data. Object
	 *         contains information about wallet data objects {
	 *         {@link WalletData} ) }. See {@link WalletDataResultEntity} for
	 *         more descriptions.
	 *         <p>
	 * 
	 */
	public WalletDataResultEntity getWalletData(WalletDataDetailsEntity walletDataDetails) {

		logger.info("getWalletData");
		// Stays null until some branch assigns it; the null check at the end of the remote branch
		// turns any unassigned outcome into ERROR_UNKNOWN_ERROR.
		WalletDataResultEntity result = null;

		// The details object is dereferenced here, so it must not be null. The phone number is
		// checked before the network name, so details missing both report
		// ERROR_USER_INVALID_PHONE_NUMBER and no request is sent. An empty string counts the same
		// as null.
		if (walletDataDetails.getPhoneNumber() == null || walletDataDetails.getPhoneNumber().length() == 0) {
			result = new WalletDataResultEntity();
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else if (walletDataDetails.getNetworkName() == null || walletDataDetails.getNetworkName().length() == 0) {
			result = new WalletDataResultEntity();
			result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else {

			// A JSONException from parsing or from a missing or mistyped key becomes
			// ERROR_INTERNAL_SERVER_ERROR. An IOException from the read becomes
			// ERROR_SERVER_NOT_RESPOND. Either one replaces whatever result was being built.
			try {
				List<WebServiceParameter> parameters = WebServiceUtils
						.getWebServiceParametersFromObject(walletDataDetails);
				// "wd" selects the wallet data endpoint; the other methods use the same helper
				// with their own token.
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
						"wd", parameters);
				logger.info(url);
				JSONObject jobj = JsonReader.readJsonFromUrl(url);
				// The exchange is recorded on the client before the status is read, so replies
				// that later fail to map are still recorded.
				client.addWebServiceCall(url, jobj.toString());
				logger.info(jobj);
				// Both keys must be present. A reply without "code" throws here and ends as
				// ERROR_INTERNAL_SERVER_ERROR, even when its status is "SUCCESS".
				String status = jobj.getString("status");
				String code = jobj.getString("code");

				// Only the exact, case-sensitive text "SUCCESS" counts as success; any other
				// status goes to the code mapping below.
				if (status.equals("SUCCESS")) {
					// The success entity is built aside and assigned to result only once
					// walletData is parsed. This keeps result null when the payload is missing.
					WalletDataResultEntity successResult = new WalletDataResultEntity();
					successResult.setCode(RespondCodes.SUCCESS);
					successResult.setStatus("SUCCESS");

					// a success response without wallet data ends as unknown error
					if (jobj.has("walletData")) {

						WalletData walletData = new WalletData();
						JSONObject objectData = jobj.getJSONObject("walletData");

						// Each wallet key is optional, and a missing one leaves the WalletData
						// default. A present value that cannot be read as a number throws
						// JSONException and fails the whole call. For example,
						// {"id":5,"balance":12.5} fills id and balance and leaves userId and
						// transactionCounter unset.
						if (objectData.has("id")) {
							walletData.setId(objectData.getInt("id"));
						}
						if (objectData.has("userId")) {
							walletData.setUserId(objectData.getInt("userId"));
						}
						if (objectData.has("balance")) {
							walletData.setBalance(objectData.getDouble("balance"));
						}
						if (objectData.has("transactionCounter")) {
							walletData.setTransactionCounter(objectData.getInt("transactionCounter"));
						}

						successResult.setWalletData(walletData);
						result = successResult;
					}

				} else {
					// Only these two server codes are recognised. Any other code leaves result
					// null and becomes ERROR_UNKNOWN_ERROR below.
					if (code.equals("ERROR_AD_NETWORK_NOT_FOUND")) {
						result = new WalletDataResultEntity();
						result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_USER")) {
						result = new WalletDataResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_USER);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					}

				}

			} catch (JSONException e) {
				result = new WalletDataResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));

			} catch (IOException ex) {
				result = new WalletDataResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(result.getCode()));

			}

			// Catches both a success reply without walletData and an unrecognised error code, so
			// this branch never returns null.
			if (result == null) {
				result = new WalletDataResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
			}

		}

		return result;
	}

	/**
	 * Method functionality:
	 * 
	 * <p>
	 * This method is responsible for checking if payable amount of money from
	 * user wallet is correct for payable carriers.
	 * 
	 * @param walletCarrierConversionDetails
	 *            {@link WalletCarrierConversionDetailsEntity} object with needed
	 *            data for response:
	 *            <ul>
	 *            <li>networkName</li>
	 *            <li>phoneNumber</li>
	 *            </ul>
	 *            Both fields are required:
	 *            <ul>
	 *            <li>Field networkName is required <b>String</b> value and
	 *            refers to the ad-network.</li>
	 *            <li>Field phoneNumber is required <b>String</b> value and
	 *            refers to user phone number.</li>
	 * 
	 *            </ul>
	 * @return {@link WalletCarrierConversionResultEntity} object with response
	 *         data. Object contains information about wallet payout carrier
	 *         conversion object {
	 *         {@link WalletPayoutCarrierConversion} ) }. See
	 *         {@link WalletCarrierConversionResultEntity} for more descriptions.
	 *         <p>
	 * 
	 */
	public WalletCarrierConversionResultEntity getWalletPayoutCarriersConversionCheck(
			WalletCarrierConversionDetailsEntity walletCarrierConversionDetails) {

		logger.info("getWalletPayoutCarriersConversionCheck");
		WalletCarrierConversionResultEntity result = null;

		// Same check order as getWalletData: the phone number is validated first, then the network
		// name. Both must be non-empty before any request is made.
		if (walletCarrierConversionDetails.getPhoneNumber() == null
				|| walletCarrierConversionDetails.getPhoneNumber().length() == 0) {
			result = new WalletCarrierConversionResultEntity();
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else if (walletCarrierConversionDetails.getNetworkName() == null
				|| walletCarrierConversionDetails.getNetworkName().length() == 0) {
			result = new WalletCarrierConversionResultEntity();
			result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else {

			try {
				List<WebServiceParameter> parameters = WebServiceUtils
						.getWebServiceParametersFromObject(walletCarrierConversionDetails);
				// "wpccc" selects the carrier conversion endpoint; parameters come from the
				// conversion details object.
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
						"wpccc", parameters);
				logger.info(url);
				JSONObject jobj = JsonReader.readJsonFromUrl(url);
				client.addWebServiceCall(url, jobj.toString());
				logger.info(jobj);
				// As in getWalletData, a reply missing "status" or "code" throws here and is
				// reported as ERROR_INTERNAL_SERVER_ERROR.
				String status = jobj.getString("status");
				String code = jobj.getString("code");

				// Success still requires the walletPayoutCarrierConversion object; without it
				// result stays null and the fallback reports an unknown error.
				if (status.equals("SUCCESS")) {
					WalletCarrierConversionResultEntity successResult = new WalletCarrierConversionResultEntity();
					successResult.setCode(RespondCodes.SUCCESS);
					successResult.setStatus("SUCCESS");

					// a success response without conversion data ends as unknown error
					if (jobj.has("walletPayoutCarrierConversion")) {

						WalletPayoutCarrierConversion walletCarrierConversion = new WalletPayoutCarrierConversion();
						JSONObject objectData = jobj.getJSONObject("walletPayoutCarrierConversion");

						// All three conversion keys are optional. A reply carrying only
						// carrierName leaves resultAmount and restAmount at the entity's defaults.
						// Non-numeric amounts throw and fail the whole call.
						if (objectData.has("carrierName")) {
							walletCarrierConversion.setCarrierName(objectData.getString("carrierName"));
						}
						if (objectData.has("resultAmount")) {
							walletCarrierConversion.setResultAmount(objectData.getDouble("resultAmount"));
						}
						if (objectData.has("restAmount")) {
							walletCarrierConversion.setRestAmount(objectData.getDouble("restAmount"));
						}

						successResult.setWalletPayoutCarrierConversion(walletCarrierConversion);
						result = successResult;
					}

				} else {
					// Six server codes map one-to-one onto RespondCodes constants of the same
					// name. Matching is exact, and an unlisted code falls through to
					// ERROR_UNKNOWN_ERROR.
					if (code.equals("ERROR_AD_NETWORK_NOT_FOUND")) {
						result = new WalletCarrierConversionResultEntity();
						result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_USER")) {
						result = new WalletCarrierConversionResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_USER);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_WALLET_PAYOUT_CARRIER")) {
						result = new WalletCarrierConversionResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_WALLET_PAYOUT_CARRIER);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_WALLET_DATA")) {
						result = new WalletCarrierConversionResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_WALLET_DATA);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INSUFFICIENT_WALLET_BALANCE")) {
						result = new WalletCarrierConversionResultEntity();
						result.setCode(RespondCodes.ERROR_INSUFFICIENT_WALLET_BALANCE);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INSUFFICIENT_AMOUNT_FOR_PAYOUT")) {
						result = new WalletCarrierConversionResultEntity();
						result.setCode(RespondCodes.ERROR_INSUFFICIENT_AMOUNT_FOR_PAYOUT);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					}

				}

			} catch (JSONException e) {
				result = new WalletCarrierConversionResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));

			} catch (IOException ex) {
				result = new WalletCarrierConversionResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(result.getCode()));

			}

			// Covers a success reply without conversion data and any unlisted error code.
			if (result == null) {
				result = new WalletCarrierConversionResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
			}

		}

		return result;
	}

	/**
	 * Method functionality:
	 * 
	 * <p>
	 * This method is responsible for using payout offer from user wallet.
	 * 
	 * @param usePayoutOfferFromWalletDetails
	 *            {@link UsePayoutOfferFromWalletDetailsEntity} object with needed
	 *            data for response:
	 *            <ul>
	 *            <li>networkName</li>
	 *            <li>rewardName</li>
	 *            <li>phoneNumber</li>
	 *            </ul>
	 *            All fields are required:
	 *            <ul>
	 *            <li>Field networkName is required <b>String</b> value and
	 *            refers to the ad-network.</li>
	 *            <li>Field rewardName is required <b>String</b> value and refers
	 *            to payable offer for payout.</li>
	 *            <li>Field phoneNumber is required <b>String</b> value and
	 *            refers to user phone number.</li>
	 * 
	 *            </ul>
	 * @return {@link UsePayoutOfferFromWalletResultEntity} object with response
	 *         data. Object contains information about status of response. See
	 *         {@link UsePayoutOfferFromWalletResultEntity} for more descriptions.
	 *         Fields minimalValue and currency can have value if service return
	 *         ERROR_MINIMAL_GEO_PAYOUT_VALUE code.
	 */
	public UsePayoutOfferFromWalletResultEntity usePayoutOfferWallet(
			UsePayoutOfferFromWalletDetailsEntity usePayoutOfferFromWalletDetails) {

		logger.info("usePayoutOfferWallet");
		UsePayoutOfferFromWalletResultEntity result = null;

		// The check order differs here: network name, then reward name, then phone number. Details
		// missing all three therefore report ERROR_AD_NETWORK_NOT_FOUND.
		if (usePayoutOfferFromWalletDetails.getNetworkName() == null
				|| usePayoutOfferFromWalletDetails.getNetworkName().length() == 0) {
			result = new UsePayoutOfferFromWalletResultEntity();
			result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else if (usePayoutOfferFromWalletDetails.getRewardName() == null
				|| usePayoutOfferFromWalletDetails.getRewardName().length() == 0) {
			// An empty reward name is reported with the same code the server uses for an unknown
			// payout offer, so callers cannot tell the two cases apart by code.
			result = new UsePayoutOfferFromWalletResultEntity();
			result.setCode(RespondCodes.ERROR_INVALID_WALLET_PAYOUT_OFFER);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else if (usePayoutOfferFromWalletDetails.getPhoneNumber() == null
				|| usePayoutOfferFromWalletDetails.getPhoneNumber().length() == 0) {
			result = new UsePayoutOfferFromWalletResultEntity();
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else {

			try {
				List<WebServiceParameter> parameters = WebServiceUtils
						.getWebServiceParametersFromObject(usePayoutOfferFromWalletDetails);
				// "wupo" selects the endpoint that spends a payout offer from the wallet.
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
						"wupo", parameters);
				logger.info(url);
				JSONObject jobj = JsonReader.readJsonFromUrl(url);
				client.addWebServiceCall(url, jobj.toString());
				logger.info(jobj);
				String status = jobj.getString("status");
				String code = jobj.getString("code");

				// Unlike the read methods, success needs no payload: a "SUCCESS" status alone
				// yields RespondCodes.SUCCESS, and the success message is logged.
				if (status.equals("SUCCESS")) {
					result = new UsePayoutOfferFromWalletResultEntity();
					result.setCode(RespondCodes.SUCCESS);
					result.setStatus("SUCCESS");
					logger.info(client.handleRespondCode(result.getCode()));
				} else {
					// Six server codes are recognised, each mapping to the RespondCodes constant
					// of the same name. Any other code leaves result null for the fallback below.
					if (code.equals("ERROR_AD_NETWORK_NOT_FOUND")) {
						result = new UsePayoutOfferFromWalletResultEntity();
						result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_WALLET_PAYOUT_OFFER")) {
						result = new UsePayoutOfferFromWalletResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_WALLET_PAYOUT_OFFER);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_USER")) {
						result = new UsePayoutOfferFromWalletResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_USER);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INVALID_WALLET_DATA")) {
						result = new UsePayoutOfferFromWalletResultEntity();
						result.setCode(RespondCodes.ERROR_INVALID_WALLET_DATA);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_INSUFFICIENT_WALLET_BALANCE")) {
						result = new UsePayoutOfferFromWalletResultEntity();
						result.setCode(RespondCodes.ERROR_INSUFFICIENT_WALLET_BALANCE);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else if (code.equals("ERROR_MINIMAL_GEO_PAYOUT_VALUE")) {
						result = new UsePayoutOfferFromWalletResultEntity();
						result.setCode(RespondCodes.ERROR_MINIMAL_GEO_PAYOUT_VALUE);
						result.setStatus("ERROR");
						// minimalValue and currency are required for this code. If either is
						// missing, getDouble or getString throws, the catch replaces this entity,
						// and the caller gets ERROR_INTERNAL_SERVER_ERROR with no minimal value.
						// For example,
						// {"status":"ERROR","code":"ERROR_MINIMAL_GEO_PAYOUT_VALUE","minimalValue":2.0,"currency":"USD"}
						// fills both fields.
						result.setMinimalValue(jobj.getDouble("minimalValue"));
						result.setCurrency(jobj.getString("currency"));
						logger.info(client.handleRespondCode(result.getCode()));
					}

				}

			} catch (JSONException e) {
				result = new UsePayoutOfferFromWalletResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));

			} catch (IOException ex) {
				result = new UsePayoutOfferFromWalletResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(result.getCode()));

			}

			// Covers an error reply whose code is not in the list above.
			if (result == null) {
				result = new UsePayoutOfferFromWalletResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
			}

		}

		return result;
	}

	/**
	 * Method functionality:
	 * 
	 * <p>
	 * This method is responsible for returning user wallet payout offers history.
	 * 
	 * @param walletPayoutOfferHistoryDetails
	 *            {@link WalletPayoutOfferHistoryDetailsEntity} object with needed
	 *            data for response:
	 *            <ul>
	 *            <li>networkName</li>
	 *            <li>phoneNumber</li>
	 *            </ul>
	 *            All fields are required:
	 *            <ul>
	 *            <li>Field networkName is required <b>String</b> value and
	 *            refers to the ad-network.</li>
	 *            <li>Field phoneNumber is required <b>String</b> value and refers
	 *            to user phone number.</li>
	 * 
	 *            </ul>
	 * @return {@link WalletPayoutOfferHistoryResultEntity} object with response
	 *         data. Object contains information about status of response and list
	 *         of {@link WalletPayoutOfferHistory} objects. See
	 *         {@link WalletPayoutOfferHistoryResultEntity} for more descriptions.
	 * 
	 */
	public WalletPayoutOfferHistoryResultEntity getWalletPayoutOfferHistory(
			WalletPayoutOfferHistoryDetailsEntity walletPayoutOfferHistoryDetails) {

		logger.info("getWalletPayoutOfferHistory");
		WalletPayoutOfferHistoryResultEntity result = null;

		// The network name is checked before the phone number, matching usePayoutOfferWallet
		// rather than the first two methods.
		if (walletPayoutOfferHistoryDetails.getNetworkName() == null
				|| walletPayoutOfferHistoryDetails.getNetworkName().length() == 0) {
			result = new WalletPayoutOfferHistoryResultEntity();
			result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else if (walletPayoutOfferHistoryDetails.getPhoneNumber() == null
				|| walletPayoutOfferHistoryDetails.getPhoneNumber().length() == 0) {
			result = new WalletPayoutOfferHistoryResultEntity();
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else {

			try {
				List<WebServiceParameter> parameters = WebServiceUtils
						.getWebServiceParametersFromObject(walletPayoutOfferHistoryDetails);
				// "wpoh" selects the payout offer history endpoint.
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
						"wpoh", parameters);
				logger.info(url);
				JSONObject jobj = JsonReader.readJsonFromUrl(url);
				client.addWebServiceCall(url, jobj.toString());
				logger.info(jobj);
				String status = jobj.getString("status");
				String code = jobj.getString("code");
				System.out.println(code);

				if (status.equals("SUCCESS")) {
					WalletPayoutOfferHistoryResultEntity successResult = new WalletPayoutOfferHistoryResultEntity();
					successResult.setCode(RespondCodes.SUCCESS);
					successResult.setStatus("SUCCESS");
					// The list is created before the key check. An empty array yields success with
					// an empty list, while a missing key leaves result null and ends as
					// ERROR_UNKNOWN_ERROR.
					List<WalletPayoutOfferHistory> walletPayoutOfferHistoryList = new ArrayList<>();

					// a success response without history ends as unknown error
					if (jobj.has("walletPayoutOfferHistory")) {

						JSONArray jsonHistoryArray = jobj.getJSONArray("walletPayoutOfferHistory");

						// Entries are copied in array order. Each element must be a JSON object;
						// otherwise getJSONObject throws, and the whole call becomes
						// ERROR_INTERNAL_SERVER_ERROR with no partial list returned.
						for (int i = 0; i < jsonHistoryArray.length(); i++) {

							JSONObject objectHistory = jsonHistoryArray.getJSONObject(i);
							WalletPayoutOfferHistory walletPayoutOfferHistory = new WalletPayoutOfferHistory();

							// Every key is optional per entry, so an entry holding only offerName
							// and offerValue becomes an item with its other fields at defaults. An
							// entry's own "status" string is separate from the reply's top-level
							// status.
							if (objectHistory.has("id")) {
								walletPayoutOfferHistory.setId(objectHistory.getInt("id"));
							}
							if (objectHistory.has("ticketId")) {
								walletPayoutOfferHistory.setTicketId(objectHistory.getInt("ticketId"));
							}
							if (objectHistory.has("userId")) {
								walletPayoutOfferHistory.setUserId(objectHistory.getInt("userId"));
							}
							if (objectHistory.has("offerName")) {
								walletPayoutOfferHistory.setOfferName(objectHistory.getString("offerName"));
							}
							if (objectHistory.has("offerValue")) {
								walletPayoutOfferHistory.setOfferValue(objectHistory.getDouble("offerValue"));
							}
							if (objectHistory.has("status")) {
								walletPayoutOfferHistory.setStatus(objectHistory.getString("status"));
							}
							if (objectHistory.has("networkId")) {
								walletPayoutOfferHistory.setNetworkId(objectHistory.getInt("networkId"));
							}
							walletPayoutOfferHistoryList.add(walletPayoutOfferHistory);
						}
						successResult.setWalletPayoutOfferHistory(walletPayoutOfferHistoryList);
						// Success is logged only after the whole array has been converted, so a
						// failing element never produces a success message.
						logger.info(client.handleRespondCode(successResult.getCode()));
						result = successResult;
					}

				} else {
					// Only ERROR_AD_NETWORK_NOT_FOUND and ERROR_INVALID_USER are recognised; any
					// other code leaves result null for the fallback.
					if (code.equals("ERROR_AD_NETWORK_NOT_FOUND")) {
						result = new WalletPayoutOfferHistoryResultEntity();
						result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
						result.setStatus("ERROR");
						logger.info(client.handleRespondCode(result.getCode()));
					} else {
						System.out.println("TEST");
						if (code.equals("ERROR_INVALID_USER")) {
							result = new WalletPayoutOfferHistoryResultEntity();
							result.setCode(RespondCodes.ERROR_INVALID_USER);
							result.setStatus("ERROR");
							logger.info(client.handleRespondCode(result.getCode()));
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				result = new WalletPayoutOfferHistoryResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));

			} catch (IOException ex) {
				result = new WalletPayoutOfferHistoryResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(result.getCode()));

			}

			// Covers a success reply without the history key and any unrecognised error code.
			if (result == null) {
				result = new WalletPayoutOfferHistoryResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
			}

		}

		return result;
	}

	/**
	 * Method functionality:
	 * 
	 * <p>
	 * This method is responsible for getting payout offers for selected
	 * application.
	 * 
	 * @param applicationRewardDetails
	 *            {@link ApplicationRewardDetailsEntity} object with needed data
	 *            for response:
	 *            <ul>
	 *            <li>applicationName</li>
	 *            </ul>
	 *            Field applicationName is required:
	 *            <ul>
	 *            <li>Field applicationName is required <b>String</b> value and
	 *            refers to name of the application.</li>
	 * 
	 *            </ul>
	 * @return {@link ApplicationRewardResultEntity} object with response data.
	 *         Object contains information about status of response and list of
	 *         {@link ApplicationReward} objects. See
	 *         {@link ApplicationRewardResultEntity} for more descriptions.
	 * 
	 */
	public ApplicationRewardResultEntity getApplicationRewards(ApplicationRewardDetailsEntity applicationRewardDetails) {

		logger.info("getApplicationRewards");
		ApplicationRewardResultEntity result = null;

		// Only the application name is checked; this call needs no network name or phone number.
		if (applicationRewardDetails.getApplicationName() == null
				|| applicationRewardDetails.getApplicationName().length() == 0) {
			result = new ApplicationRewardResultEntity();
			result.setCode(RespondCodes.ERROR_INVALID_APPLICATION);
			result.setStatus("ERROR");
			logger.info(client.handleRespondCode(result.getCode()));
		} else {

			try {
				List<WebServiceParameter> parameters = WebServiceUtils
						.getWebServiceParametersFromObject(applicationRewardDetails);
				// "applicationRewards" selects the endpoint listing payout offers for one
				// application.
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
						"applicationRewards", parameters);
				logger.info(url);
				JSONObject jobj = JsonReader.readJsonFromUrl(url);
				client.addWebServiceCall(url, jobj.toString());
				logger.info(jobj);
				String status = jobj.getString("status");
				// the response has to carry a code, its value is not used
				jobj.getString("code");

				// On success, "offers" is read with getJSONArray and is not guarded by has. A
				// success reply without it therefore throws and ends as
				// ERROR_INTERNAL_SERVER_ERROR rather than an unknown error. An empty array gives
				// success with an empty list.
				if (status.equals("SUCCESS")) {

					List<ApplicationReward> applicationsRewardList = new ArrayList<>();
					JSONArray jsonApplicationRewardArray = jobj.getJSONArray("offers");
					for (int i = 0; i < jsonApplicationRewardArray.length(); i++) {

						ApplicationReward applicationReward = new ApplicationReward();
						JSONObject objectApplicationReward = jsonApplicationRewardArray.getJSONObject(i);

						// Each offer key is optional. For example,
						// {"id":3,"rewardName":"r","rewardValue":1.5} yields a reward with
						// applicationId, applicationName, realmId and currencyCode unset.
						if (objectApplicationReward.has("applicationId")) {
							applicationReward.setApplicationId(objectApplicationReward.getInt("applicationId"));
						}
						if (objectApplicationReward.has("applicationName")) {
							applicationReward.setApplicationName(objectApplicationReward.getString("applicationName"));
						}
						if (objectApplicationReward.has("id")) {
							applicationReward.setId(objectApplicationReward.getInt("id"));
						}
						if (objectApplicationReward.has("rewardName")) {
							applicationReward.setRewardName(objectApplicationReward.getString("rewardName"));
						}
						if (objectApplicationReward.has("rewardValue")) {
							applicationReward.setRewardValue(objectApplicationReward.getDouble("rewardValue"));
						}
						if (objectApplicationReward.has("realmId")) {
							applicationReward.setRealmId(objectApplicationReward.getInt("realmId"));
						}
						if (objectApplicationReward.has("currencyCode")) {
							applicationReward.setCurrencyCode(objectApplicationReward.getString("currencyCode"));
						}

						applicationsRewardList.add(applicationReward);
					}

					// The result is created only after every offer has been converted, so a
					// failure midway leaves no partial list.
					result = new ApplicationRewardResultEntity();
					result.setCode(RespondCodes.SUCCESS);
					result.setStatus("SUCCESS");
					result.setApplicationRewardList(applicationsRewardList);
					logger.info(client.handleRespondCode(result.getCode()));

				} else {
					// Any non-success status maps to ERROR_INVALID_APPLICATION whatever code the
					// server sent. A reply with status "ERROR" and code "ERROR_INVALID_USER" still
					// reports an invalid application.
					result = new ApplicationRewardResultEntity();
					result.setCode(RespondCodes.ERROR_INVALID_APPLICATION);
					result.setStatus("ERROR");
					logger.info(client.handleRespondCode(result.getCode()));
				}

			} catch (JSONException e) {
				result = new ApplicationRewardResultEntity();
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				result.setStatus("ERROR");
				logger.info(client.handleRespondCode(result.getCode()));

			} catch (IOException ex) {
				result = new ApplicationRewardResultEntity();
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				result.setStatus("ERROR");
				logger.info(client.handleRespondCode(result.getCode()));

			}
		}

		// Every path assigns result (validation, success, error status and both catches), so no
		// null fallback is needed. Exceptions other than JSONException and IOException still
		// propagate to the caller.
		return result;
	}
}

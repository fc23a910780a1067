/*
 * Checks a click-registration request field by field and turns the first missing or invalid field
 * into an ERROR result carrying a matching RespondCodes value. Only when every check passes does
 * it build a "click" URL from the client's IP, port and API key plus parameters taken from the
 * details entity, read the JSON reply, and map its status and code into a
 * ClickRegisterResultEntity. saveClickUrl sends its entity to "saveClickUrl" the same way, but
 * without checks. Both methods log the URL and the reply, pass both to the client, and return JSON
 * and I/O failures as ERROR results instead of throwing them.
 */
package sdk.core.services.click;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.Client;
import sdk.core.lang.RespondCodes;
import sdk.core.services.WebServiceParameter;
import sdk.core.services.WebServiceUtils;
import sdk.core.utils.JsonReader;
import sdk.core.utils.Logger;
import sdk.core.utils.LoggerHandler;

/**
 * Keeps no state between calls apart from the client and the logger; each call builds its own URL
 * and its own result object.
 */
public class ClickTrackingService {

    /**
     * Supplies the IP, port and API key for every request URL, and receives each URL together with
     * its reply text.
     */
    private Client client;
    /**
     * Shared logger instance from LoggerHandler; it gets the outgoing URL and the parsed reply of
     * each call.
     */
    private Logger logger;

    /**
     * Only stores its collaborators; no request is made until one of the methods below is called.
     */
    public ClickTrackingService(Client client) {

        this.client = client;
        this.logger = LoggerHandler.getInstance();

    }

    /**
     * Every handled path creates a new result object: validation failures, the request outcome and
     * both catch blocks. Callers therefore read getStatus and getCode rather than testing for
     * null. Only JSONException and IOException are caught; any other runtime exception reaches the
     * caller.
     */
    public ClickRegisterResultEntity registerClickTracking(ClickRegisterDetailsEntity clickRegisterDetailsEntity) {

        ClickRegisterResultEntity clickRegisterResultEntity = null;

        try {
            // A string counts as missing when it is null or has length 0. A value of only spaces,
            // such as " ", passes, because only the length is tested.
            if (clickRegisterDetailsEntity.getOfferId() == null || clickRegisterDetailsEntity.getOfferId().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_ID);
                return clickRegisterResultEntity;
            }
            if (clickRegisterDetailsEntity.getPayoutCurrency() == null || clickRegisterDetailsEntity.getPayoutCurrency().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_PAYOUT_CURRENCY);
                return clickRegisterResultEntity;
            }
            if (clickRegisterDetailsEntity.getRewardCurrency() == null || clickRegisterDetailsEntity.getRewardCurrency().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_REWARD_CURRENCY);
                return clickRegisterResultEntity;
            }
            if (clickRegisterDetailsEntity.getUrl() == null || clickRegisterDetailsEntity.getUrl().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_URL);
                return clickRegisterResultEntity;
            }
            if (clickRegisterDetailsEntity.getRewardType() == null || clickRegisterDetailsEntity.getRewardType().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_REWARD_TYPE);
                return clickRegisterResultEntity;
            }
            // IDs must be positive: 0 fails, and so does any negative value such as -1. Together
            // the two comparisons amount to <= 0.
            if (clickRegisterDetailsEntity.getInternalNetworkId() == 0 || clickRegisterDetailsEntity.getInternalNetworkId() < 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_INTERNAL_NETWORK_ID);
                return clickRegisterResultEntity;
            }
            if (clickRegisterDetailsEntity.getUserId() == 0 || clickRegisterDetailsEntity.getUserId() < 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_USER_INVALID_ID);
                return clickRegisterResultEntity;
            }
            if (clickRegisterDetailsEntity.getPhoneNumber() == null || clickRegisterDetailsEntity.getPhoneNumber().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
                return clickRegisterResultEntity;
            }
            // The provider name is required before any provider-specific rule can run; its value
            // then chooses which extra checks apply below.
            if (clickRegisterDetailsEntity.getAdProviderCodeName() == null || clickRegisterDetailsEntity.getAdProviderCodeName().length() == 0) {
                clickRegisterResultEntity = new ClickRegisterResultEntity();
                clickRegisterResultEntity.setStatus("ERROR");
                clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_AD_PROVIDER);
                return clickRegisterResultEntity;
            } else {
                // The match is exact and case-sensitive, so "supersonic" skips these checks. For
                // SUPERSONIC the IDFA and the advertising ID must both be non-null; an empty
                // string passes here.
                if (clickRegisterDetailsEntity.getAdProviderCodeName().equals("SUPERSONIC")) {
                    if (clickRegisterDetailsEntity.getIdfa() == null) {
                        clickRegisterResultEntity = new ClickRegisterResultEntity();
                        clickRegisterResultEntity.setStatus("ERROR");
                        clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_IDFA);
                        return clickRegisterResultEntity;
                    }
                    if (clickRegisterDetailsEntity.getAdvertisingId() == null) {
                        clickRegisterResultEntity = new ClickRegisterResultEntity();
                        clickRegisterResultEntity.setStatus("ERROR");
                        clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_ADVERTISING_ID);
                        return clickRegisterResultEntity;
                    }
                }
                // For HASOFFERS, a missing source ID or affiliate ID sets the error result without
                // returning. Control skips the request branch and reaches the final return, so no
                // call is made. Source ID is tested first, so when both are null the code is
                // ERROR_OFFER_INVALID_SOURCE_ID.
                if (clickRegisterDetailsEntity.getAdProviderCodeName().equals("HASOFFERS") && clickRegisterDetailsEntity.getOfferSourceId() == null) {
                    clickRegisterResultEntity = new ClickRegisterResultEntity();
                    clickRegisterResultEntity.setStatus("ERROR");
                    clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_SOURCE_ID);
                } else if (clickRegisterDetailsEntity.getAdProviderCodeName().equals("HASOFFERS") && clickRegisterDetailsEntity.getAffiliateId() == null) {
                    clickRegisterResultEntity = new ClickRegisterResultEntity();
                    clickRegisterResultEntity.setStatus("ERROR");
                    clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_AFFILIATE_ID);
                } else {
                    // AARKI requires a non-null device ID and phone ID. Any other provider name,
                    // and HASOFFERS with both IDs present, goes straight on to the request.
                    if (clickRegisterDetailsEntity.getAdProviderCodeName().equals("AARKI")) {
                        if (clickRegisterDetailsEntity.getDeviceId() == null) {
                            clickRegisterResultEntity = new ClickRegisterResultEntity();
                            clickRegisterResultEntity.setStatus("ERROR");
                            clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_DEVICE_ID);
                            return clickRegisterResultEntity;
                        }
                        if (clickRegisterDetailsEntity.getPhoneId() == null) {
                            clickRegisterResultEntity = new ClickRegisterResultEntity();
                            clickRegisterResultEntity.setStatus("ERROR");
                            clickRegisterResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_PHONE_ID);
                            return clickRegisterResultEntity;
                        }
                    }


                    // The parameters come from the already validated details entity; the client's
                    // IP, port and API key then place them in a URL for the "click" endpoint.
                    List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(clickRegisterDetailsEntity);

                    String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "click", parameters);
                    logger.info(url);
                    // Failures from here on are caught below: an IOException becomes
                    // ERROR_SERVER_NOT_RESPOND and a JSONException becomes
                    // ERROR_INTERNAL_SERVER_ERROR.
                    JSONObject json = JsonReader.readJsonFromUrl(url);
                    // The client gets the URL and the reply text only after the reply has been
                    // parsed, so failed reads are never passed to it.
                    client.addWebServiceCall(url, json.toString());
                    logger.info(json);

                    // A reply without a status field throws here too. Both fields are read before
                    // status is examined, so even a SUCCESS reply must carry a code.
                    String status = json.getString("status");
                    // Fails with a JSONException when the response has no code
                    String code = json.getString("code");

                    // Only the exact string SUCCESS counts as success; any other status goes to
                    // the error branch. transactionId and url are optional and stay unset when the
                    // reply lacks them.
                    if (status.equals("SUCCESS")) {
                        clickRegisterResultEntity = new ClickRegisterResultEntity();
                        clickRegisterResultEntity.setCode(RespondCodes.SUCCESS);
                        clickRegisterResultEntity.setStatus("SUCCESS");
                        if (json.has("transactionId")) {
                            clickRegisterResultEntity.setTransactionId(json.getString("transactionId"));
                        }
                        if (json.has("url")) {
                            clickRegisterResultEntity.setUrl(json.getString("url"));
                        }
                    } else {
                        // the server's code as its RespondCodes constant; a code it has none for is an unknown error
                        clickRegisterResultEntity = new ClickRegisterResultEntity();
                        clickRegisterResultEntity.setStatus("ERROR");
                        clickRegisterResultEntity.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
                        // The loop has no break, so if two constants share a respond value, the
                        // later one in declaration order wins. When nothing matches, the
                        // ERROR_UNKNOWN_ERROR set just above remains.
                        for (RespondCodes respondCode : RespondCodes.values()) {
                            if (respondCode.getRespondValue().equals(code)) {
                                clickRegisterResultEntity.setCode(respondCode);
                            }
                        }
                    }
                }
            }

            // Reached on success, on a mapped server error, and on the two HASOFFERS validation
            // errors that do not return early.
            return clickRegisterResultEntity;
        }
        // Exception if something goes wrong
        catch (JSONException e) {
            // JSON problems, including a reply missing its status or code field, are reported as
            // ERROR_INTERNAL_SERVER_ERROR rather than thrown.
            clickRegisterResultEntity = new ClickRegisterResultEntity();
            clickRegisterResultEntity.setStatus("ERROR");
            clickRegisterResultEntity.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
            return clickRegisterResultEntity;
        } catch (IOException e) {
            // I/O failures while building the request or reading the reply come back as
            // ERROR_SERVER_NOT_RESPOND.
            clickRegisterResultEntity = new ClickRegisterResultEntity();
            clickRegisterResultEntity.setStatus("ERROR");
            clickRegisterResultEntity.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
            return clickRegisterResultEntity;
        }

    }

    /**
     * Sends the entity with no field checks and reports SUCCESS whenever the reply parses as JSON.
     * The reply's own status and code are never read, so the result does not reflect them.
     */
    public SaveClickUrlResultEntity saveClickUrl(SaveClickUrlDetailsEntity saveClickUrlDetailsEntity) {

        // Exactly one of the try or catch paths assigns this, so it always holds a new result when
        // the method returns.
        SaveClickUrlResultEntity saveClickUrlResultEntity;

        try {

            logger.info("saveClickUrl");


            List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(saveClickUrlDetailsEntity);

            String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "saveClickUrl", parameters);
            logger.info(url);
            JSONObject json = JsonReader.readJsonFromUrl(url);
            client.addWebServiceCall(url, json.toString());
            logger.info(json);


            saveClickUrlResultEntity = new SaveClickUrlResultEntity();

            saveClickUrlResultEntity.setCode(RespondCodes.SUCCESS);
            saveClickUrlResultEntity.setStatus("SUCCESS");

        } catch (JSONException e) {
            saveClickUrlResultEntity = new SaveClickUrlResultEntity();
            saveClickUrlResultEntity.setStatus("ERROR");
            saveClickUrlResultEntity.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
        } catch (IOException e) {
            saveClickUrlResultEntity = new SaveClickUrlResultEntity();
            saveClickUrlResultEntity.setStatus("ERROR");
            saveClickUrlResultEntity.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
        }

        return saveClickUrlResultEntity;

    }

}

package sdk.core.services.video;

import java.io.IOException;
import java.util.List;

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

/**
 * Video Service.
 * <p/>
 * This section describes methods used for Video objects.
 * 
 */
public class VideoService {
    /**
     * Reference to the Logger object.
     */
    private Logger logger;
    
    /**
     * Reference to the client object.
     */
    private Client client;
    
    /**
     * Contain all the language property that related with this service.
     */
    private LanguageService languageService;
    
    
    
    /**
     * Constructor. Creates an object of VideoService with provided Client object.
     * 
     * @param client
     *            a client object which has to be already initiated.
     * @see Client
     */
    public VideoService(Client client) {
        if (client == null) {
            // A null client is rejected here so every later client.getIp(), getPort() and
            // getApiKey() call can assume a non-null reference.
            throw new IllegalArgumentException("Invalid client.");
        }
        
        this.logger = LoggerHandler.getInstance();
        this.client = client;
        // Each service gets its own LanguageService; nothing here shares it with other services.
        this.languageService = new LanguageService();
    }
    
    
    
    /**
     * Registers a video ad click.
     * 
     * @param registerVideoAdClickDetailsEntity
     *            the class contains all the fields that related with the registerVideoAdClick web service.
     * @return RegisterVideoAdClickResultEntity: an object contains the result of web service request. Includes status
     *         for web service status and code for testing success
     * @see RegisterVideoAdClickResultEntity
     * @see RegisterVideoAdClickDetailsEntity
     */
    public RegisterVideoAdClickResultEntity
            registerVideoAdClick(RegisterVideoAdClickDetailsEntity registerVideoAdClickDetailsEntity) {
        // Set all the needed params to build the http request link.
        RegisterVideoAdClickResultEntity returnedWeb;
        
        // Any exception, including JSON parsing or network failure, lands in the single catch
        // below and is reported as an internal server error.
        try {
            List<WebServiceParameter> params =
                    WebServiceUtils.getWebServiceParametersFromObject(registerVideoAdClickDetailsEntity);
            String link = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
                    "registerVideoAdClick", params);
            logger.info(link);
            
            // Send the http request link and get the answer (in JSON type).
            JSONObject json = JsonReader.readJsonFromUrl(link);
            logger.info(json);
            
            // A missing "status" or "code" key throws here, so the call is not recorded and the
            // error result is returned.
            String status = json.getString("status");
            String code = json.getString("code");
            System.out.println(code);
            
            // The call is recorded only after both keys were read, so calls with incomplete
            // responses never reach the client's list.
            client.addWebServiceCall(link, json.toString());
            
            // Set the success result.
            returnedWeb = new RegisterVideoAdClickResultEntity();
            returnedWeb.setStatus(status);
            // The code is always SUCCESS once parsing succeeds; the server's own "code" value is
            // read but not mapped into the result.
            returnedWeb.setCode(RespondCodes.SUCCESS);
        } catch (Exception e) {
            // Unknown exception.
            e.printStackTrace();
            
            // Set the error result.
            returnedWeb = new RegisterVideoAdClickResultEntity();
            returnedWeb.setStatus("ERROR");
            returnedWeb.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
        }
        
        // Return the results.
        return returnedWeb;
    }
    
    
    
    /**
     * Retrieves the video reward value and currency.
     * 
     * @param getVideoRewardValueAndCurrencyDetailsEntity
     *            the fields sent to the getVideoRewardValueAndCurrency web service.
     * @return GetVideoRewardValueAndCurrencyResultEntity: the status, code, reward currency and reward value.
     */
    public GetVideoRewardValueAndCurrencyResultEntity getVideoRewardValueAndCurrency(
            GetVideoRewardValueAndCurrencyDetailsEntity getVideoRewardValueAndCurrencyDetailsEntity) {
        // Log.
        logger.info("getVideoRewardValueAndCurrency");
        
        // Set all the needed params to build the http request link.
        GetVideoRewardValueAndCurrencyResultEntity returnedWeb;
        // Unlike registerVideoAdClick, JSON and IO failures are told apart here, and any other
        // exception is not caught and reaches the caller.
        try {
            // Prepare.
            List<WebServiceParameter> params =
                    WebServiceUtils.getWebServiceParametersFromObject(getVideoRewardValueAndCurrencyDetailsEntity);
            
            // Generate url.
            String link =
                    WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(),
                            "getVideoRewardValueAndCurrency", params);
            logger.info(link);
            
            // Send the url and get the result (JSON).
            JSONObject json = JsonReader.readJsonFromUrl(link);
            // The call is recorded before parsing, so a response missing a field is still added to
            // the client's list even though an error result is returned.
            logger.info(json);
            
            // Add to the list.
            client.addWebServiceCall(link, json.toString());
            
            // Parse the result.
            String status = json.getString("status");
            // The value is discarded, but the lookup still throws JSONException if "code" is
            // absent, turning the whole call into an error result.
            json.getString("code");
            String rewardCurrency = json.getString("rewardCurrency");
            // getDouble also accepts a numeric string, for example "2.5" gives 2.5; a non-numeric
            // value throws JSONException.
            double rewardValue = json.getDouble("rewardValue");
            
            // Set the success result.
            returnedWeb = new GetVideoRewardValueAndCurrencyResultEntity();
            returnedWeb.setStatus(status);
            returnedWeb.setCode(RespondCodes.SUCCESS);
            returnedWeb.setRewardCurrency(rewardCurrency);
            // The primitive double is boxed, so a successful result never has a null rewardValue;
            // only error results leave it null.
            returnedWeb.setRewardValue(rewardValue);
        } catch (JSONException e) {
            // JSON exception.
            returnedWeb = new GetVideoRewardValueAndCurrencyResultEntity();
            returnedWeb.setStatus("ERROR");
            returnedWeb.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
            // The handled message for the error code is logged; the returned entity carries the
            // code itself for the caller to test.
            logger.info(client.handleRespondCode(returnedWeb.getCode()));
        } catch (IOException e) {
            // IO exception.
            returnedWeb = new GetVideoRewardValueAndCurrencyResultEntity();
            returnedWeb.setStatus("ERROR");
            // IO failures, such as an unreachable host, are reported with a distinct code from
            // malformed responses.
            returnedWeb.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
            logger.info(client.handleRespondCode(returnedWeb.getCode()));
        }
        
        // Return the result.
        return returnedWeb;
    }

}

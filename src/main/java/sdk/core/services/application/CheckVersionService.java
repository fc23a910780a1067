/*
 * Runs a version check against the server. It validates the request entity, builds the
 * versionCheck URL from the entity's fields and the client's address, port and API key, then reads
 * the JSON reply. The reply is mapped to a CheckVersionResultEntity carrying a RespondCodes value,
 * a SUCCESS or ERROR status and, on error, a message. Validation failures, bad replies and I/O
 * failures come back as result objects rather than exceptions.
 */
package sdk.core.services.application;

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
 * This service is used to check for the most updated application version at the network side.
 */
public class CheckVersionService {
    /**
     * The Logger instance
     */
    private Logger log;
    /**
     * The connection Client object which hold the server details and APIKey.
     */
    private Client client;
    /**
     * The language service for the localization and translation.
     */
    private LanguageService languageService;

    /**
     * Check version service constructor
     * @param client Server and APIKey details
     */
    public CheckVersionService(Client client){
        // The client is checked once here because every later step reads the server details and
        // message texts from it.
        if(client == null)
            throw new IllegalArgumentException("Invalid client.");
        this.log = LoggerHandler.getInstance();
        this.client = client;
        this.languageService = new LanguageService();
        
    }
    
    /**
     * This method will check for the most update application version running on the network side.
     * <p>On success OK_NO_CONTENT will be returned.</p>
     * <p>If any error occurs, an error code will be added with the error message.</p>
     * @param entity User details
     * @return CheckVersionResultEntity 
     */
    public CheckVersionResultEntity CheckVersion(CheckVersionDetailsEntity entity){
        log.info("checkVersion");
        CheckVersionResultEntity outPut = null;
        
        // Validation runs before any network call; a missing network name is reported ahead of a
        // missing version, and either one returns without contacting the server. A null entity
        // throws NullPointerException here.
        if(entity.getNetworkName() == null || entity.getNetworkName().length() == 0){
            outPut = new CheckVersionResultEntity();
            outPut.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
            outPut.setStatus("ERROR");
            outPut.setErrorMessage(this.client.handleRespondCode(RespondCodes.ERROR_INVALID_VERSION));
            log.info(this.client.handleRespondCode(outPut.getCode()));
        }else if(entity.getVersionNumber() == null || entity.getVersionNumber().length() == 0){
            outPut = new CheckVersionResultEntity();
            outPut.setCode(RespondCodes.ERROR_INVALID_VERSION);
            outPut.setStatus("ERROR");
            outPut.setErrorMessage(this.client.handleRespondCode(RespondCodes.ERROR_INVALID_VERSION));
            log.info(this.client.handleRespondCode(outPut.getCode()));
        }else{
            try {
                // Every non-null field of the entity is sent, not only the two checked above.
                List<WebServiceParameter> listParameters = WebServiceUtils.getWebServiceParametersFromObject(entity);
                // The client's port is passed as is, so port 80 yields an address without a port.
                String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(),client.getApiKey(), "versionCheck", listParameters);
                log.info(url);
                JSONObject json = JsonReader.readJsonFromUrl(url);

                log.info(json);
                
                // Both keys must be present: a missing status or code makes getString throw
                // JSONException, so even a SUCCESS reply without a code is reported as
                // ERROR_INTERNAL_SERVER_ERROR.
                String status = json.getString("status");
                String code = json.getString("code");
                
                // Status is tested first, so SUCCESS yields OK_NO_CONTENT whatever the code.
                // Otherwise the code string picks the result, e.g. status ERROR with code
                // ERROR_INVALID_VERSION gives RespondCodes.ERROR_INVALID_VERSION and the server's
                // own message.
                if(status.equals("SUCCESS")){
                    outPut = new CheckVersionResultEntity();
                    outPut.setCode(RespondCodes.OK_NO_CONTENT);
                    outPut.setStatus("SUCCESS");
                    log.info(this.client.handleRespondCode(outPut.getCode()));
                }
                else
                    if(code.equals("ERROR_AD_NETWORK_NOT_FOUND")){
                        outPut = new CheckVersionResultEntity();
                        outPut.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
                        outPut.setStatus("ERROR");
                        outPut.setErrorMessage(this.client.handleRespondCode(RespondCodes.ERROR_INVALID_VERSION));
                        log.info(this.client.handleRespondCode(outPut.getCode()));
                    }
                    else
                        if(code.equals("ERROR_INVALID_VERSION")){
                            outPut = new CheckVersionResultEntity();
                            outPut.setCode(RespondCodes.ERROR_INVALID_VERSION);
                            outPut.setStatus("ERROR");
                            // Only this branch uses the reply's errorMessage; if that key is
                            // missing, the JSONException handler replaces the result.
                            outPut.setErrorMessage(json.getString("errorMessage"));
                            log.info(this.client.handleRespondCode(outPut.getCode()));
                        }else{
                            // Any unrecognised code string becomes ERROR_UNKNOWN_ERROR.
                            outPut = new CheckVersionResultEntity();
                            outPut.setStatus("ERROR");
                            outPut.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
                            outPut.setErrorMessage(this.client.handleRespondCode(RespondCodes.ERROR_INVALID_VERSION));
                            log.info(this.client.handleRespondCode(outPut.getCode()));
                        }

            } catch (JSONException e1) {
                outPut = new CheckVersionResultEntity();
                outPut.setStatus("ERROR");
                outPut.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
                outPut.setErrorMessage(this.client.handleRespondCode(RespondCodes.ERROR_INVALID_VERSION));
                log.info(this.client.handleRespondCode(outPut.getCode()));
            } catch (IOException e1) {
                // A connection or read failure is reported as ERROR_SERVER_NOT_RESPOND.
                outPut = new CheckVersionResultEntity();
                outPut.setStatus("ERROR");
                outPut.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
                outPut.setErrorMessage(this.client.handleRespondCode(RespondCodes.ERROR_INVALID_VERSION));
                log.info(this.client.handleRespondCode(outPut.getCode()));
            }                   
        }

        
        // Every branch that finishes normally assigns outPut, so the caller gets a non-null result
        // unless an unchecked exception escapes.
        return outPut;
    }
}

/*
 * Sends two kinds of report to the web service, one about a failing action and one from a user,
 * and returns a result entity holding a status string and a RespondCodes value. Each public method
 * checks its required string fields in a fixed order and stops at the first invalid one, with no
 * network call. When every field passes, the details object becomes URL parameters, the URL is
 * built from the client's ip, port and api key, and the JSON reply is read, recorded on the client
 * and mapped to a result. Every outcome's code goes through the client's handler and the returned
 * text is logged.
 */
package sdk.core.services.report;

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
 * ReportService
 * 
 * This class provide services to report broken/web service errors and user
 * errors
 * 
 */
public class ReportService {

	private Logger logger;

	/**
	 * Supplies the address and api key, turns codes into log text and records each web service
	 * call; the constructor guarantees it is never null.
	 */
	private Client client;

	/**
	 * Constructor
	 * 
	 * @param client
	 */
	public ReportService(Client client) {
		// Rejecting null here lets every later method call the client without a check.
		if (client == null) {
			throw new IllegalArgumentException("Invalid client.");
		}
		logger = LoggerHandler.getInstance();
		this.client = client;
	}

	/**
	 * reportError
	 * 
	 * Report broken/web service
	 * 
	 * @param details
	 * @return ReportErrorResultEntity - response of the action
	 */
	public ReportErrorResultEntity reportError(ReportErrorDetailsEntity details) {

		this.logger.info("ReportError");
		// Each branch below assigns errorResult, so the returned entity is never null; a null
		// details still throws a NullPointerException on the first getter.
		ReportErrorResultEntity errorResult;
		// Validate error Massage
		if (!validateStringLength(details.getErrorMessage(), 1, 1000)) {
			// The message is checked before the action, so when both are invalid the code reports
			// the message.
			errorResult = new ReportErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_REPORT_INVALID_ERROR_MESSAGE);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		}
		// Validate error action
		else if (!validateStringLength(details.getAction(), 1, 1000)) {
			errorResult = new ReportErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_REPORT_INVALID_ERROR_ACTION);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		} else {
			try {
				// The parameters are taken from the details object itself, so its fields decide
				// what the server receives.
				List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "reportError", parameters);
				logger.info(url);
				JSONObject result = JsonReader.readJsonFromUrl(url);
				logger.info(result);
				// The call is recorded before the reply is inspected, so a reply that later fails
				// to parse is still recorded.
				client.addWebServiceCall(url, result.toString());
				String resultStatus = result.getString("status");
				// The value is unused, but org.json throws JSONException when "code" is absent, so
				// such a reply ends as ERROR_INTERNAL_SERVER_ERROR.
				result.getString("code");

				// The match is exact and case-sensitive; any other status, for example "FAIL",
				// becomes ERROR_UNKNOWN_ERROR, and the server's own code is not copied.
				if (resultStatus.equals("SUCCESS")) {
					errorResult = new ReportErrorResultEntity();
					errorResult.setStatus("SUCCESS");
					errorResult.setCode(RespondCodes.OK_NO_CONTENT);
					logger.info(client.handleRespondCode(errorResult.getCode()));
				} else {
					errorResult = new ReportErrorResultEntity();
					errorResult.setStatus("ERROR");
					errorResult.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
					logger.info(client.handleRespondCode(errorResult.getCode()));
				}
			} catch (JSONException e) {
				// Reached when the reply is not valid JSON or lacks a string "status" or "code".
				errorResult = new ReportErrorResultEntity();
				errorResult.setStatus("ERROR");
				errorResult.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(errorResult.getCode()));
			} catch (IOException e) {
				// Reached when reading from the URL fails, for example when the server cannot be
				// reached.
				errorResult = new ReportErrorResultEntity();
				errorResult.setStatus("ERROR");
				errorResult.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(errorResult.getCode()));
			}
		}

		return errorResult;
	}

	/**
	 * validateStringLength
	 * 
	 * validate string length of an object and prevent NullPointerException,
	 * check if the string not null and not empty, and if the string in
	 * specific range ( minimum to maximum )
	 * 
	 * @param string
	 *          to check
	 * @param min
	 *          minimum of the length
	 * @param max
	 *          maximum of the length
	 * @return 1. true if the string not null, not empty and in the min-max
	 *         range, 2. false otherwise
	 */
	private boolean validateStringLength(String string, int min, int max) {
		// Empty strings fail even if min is 0; with min 10 and max 11, a 10-character string
		// passes and a 12-character one fails.
		return (string != null && string.length() != 0 && string.length() >= min && string.length() <= max);
	}

	/**
	 * reportUserError
	 * 
	 * Report broken user action
	 * 
	 * @param details
	 * @return ReportUserErrorResultEntity - response from the action
	 */
	public ReportUserErrorResultEntity reportUserError(ReportUserErrorDetailsEntity details) {

		this.logger.info("ReportUserError");
		// Works like reportError with five checks in order: description, category, email, full
		// name, then phone number; the first failure decides the code.
		ReportUserErrorResultEntity errorResult;
		// Validate error description
		if (!validateStringLength(details.getErrorDescription(), 1, 1000)) {
			errorResult = new ReportUserErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_REPORT_INVALID_ERROR_DESCRIPTION);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		}
		// validate error category
		else if (!validateStringLength(details.getErrorCategory(), 1, 1000)) {
			errorResult = new ReportUserErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_REPORT_INVALID_ERROR_CATEGORY);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		}
		// validate user email
		else if (!validateStringLength(details.getEmail(), 1, 1000)) {
			errorResult = new ReportUserErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		}
		// validate user full name
		else if (!validateStringLength(details.getFullName(), 1, 1000)) {
			errorResult = new ReportUserErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_USER_INVALID_NAME);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		}
		// validate phone number
		else if (!validateStringLength(details.getPhoneNumber(), 10, 11)) {
			// Only the length is checked, 10 or 11 characters, so letters or spaces of that length
			// pass.
			errorResult = new ReportUserErrorResultEntity();
			errorResult.setStatus("ERROR");
			errorResult.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			logger.info(client.handleRespondCode(errorResult.getCode()));
		} else {
			try {
				List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
				String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "reportUserError", parameters);
				logger.info(url);
				JSONObject result = JsonReader.readJsonFromUrl(url);
				logger.info(result);
				// As in reportError, the call is recorded before the status is read.
				client.addWebServiceCall(url, result.toString());
				String resultStatus = result.getString("status");
				// A reply without "code" throws JSONException and is reported as
				// ERROR_INTERNAL_SERVER_ERROR.
				result.getString("code");

				if (resultStatus.equals("SUCCESS")) {
					errorResult = new ReportUserErrorResultEntity();
					errorResult.setStatus("SUCCESS");
					errorResult.setCode(RespondCodes.OK_NO_CONTENT);
					logger.info(client.handleRespondCode(errorResult.getCode()));
				} else {
					errorResult = new ReportUserErrorResultEntity();
					errorResult.setStatus("ERROR");
					errorResult.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
					logger.info(client.handleRespondCode(errorResult.getCode()));
				}
			} catch (JSONException e) {
				errorResult = new ReportUserErrorResultEntity();
				errorResult.setStatus("ERROR");
				errorResult.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(errorResult.getCode()));
			} catch (IOException e) {
				errorResult = new ReportUserErrorResultEntity();
				errorResult.setStatus("ERROR");
				errorResult.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(errorResult.getCode()));
			}
		}

		return errorResult;
	}

}

/*
 * Wraps the invitation and referral web-service calls for one Client. Each call method checks the
 * required fields of its details entity and builds a URL from the client's ip, port and api key,
 * an endpoint name and parameters taken from the details object. It then reads JSON from that URL
 * and records the call on the client. The reply's status and code strings are mapped to a
 * RespondCodes value on a new result entity marked "SUCCESS" or "ERROR", and every outcome is
 * logged as the text client.handleRespondCode gives for it. getReferralLink builds on
 * GetUserFBInvitationCode, while getInvitationData answers from a local table without a server
 * call.
 */
package sdk.core.services.invitation;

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

public class InvitationService {
	
	/**
	 * Comes from LoggerHandler.getInstance(). It receives the method name, the generated URL, the
	 * raw JSON reply and the handled text of each result code.
	 */
	private Logger logger;
	/**
	 * Supplies ip, port and api key for every URL and receives every addWebServiceCall; the
	 * constructor check keeps it non-null.
	 */
	private Client client;

	public InvitationService(final Client client){
		// Rejecting a null client here lets every method below call client without a guard.
		if(client == null) throw new IllegalArgumentException("Invalid client.");
		
		this.logger  = LoggerHandler.getInstance();
		this.client = client;
	}
	
	/**
	 * Requires the invited email, inviting email and inviting phone number to be non-null and
	 * non-empty. A failed check returns ERROR at once, with no network call. A null details throws
	 * NullPointerException at the first getter.
	 */
	public InvitationResultEntity invite(final InvitationDetailsEntity details){
		logger.info("invite");
		InvitationResultEntity returnedValue;
		// Both email checks produce ERROR_USER_INVALID_EMAIL, so the code alone does not say which
		// address failed.
		if(details.getEmailInvited() == null || details.getEmailInvited().length() == 0){
			returnedValue = new InvitationResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			
			return returnedValue;
		}
		if(details.getEmailInviting() == null || details.getEmailInviting().length() == 0){
			returnedValue = new InvitationResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			
			return returnedValue;
		}
		if(details.getPhoneNumberInviting() == null || details.getPhoneNumberInviting().length() == 0){
			returnedValue = new InvitationResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
		// Query parameters are derived from the whole details object by WebServiceUtils, not only
		// from the three fields checked above.
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		// Endpoint name "invite" is combined with the client's ip, port and api key.
		final String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "invite", parameters);
		logger.info(url);
		try {

			// An IOException while fetching maps to ERROR_SERVER_NOT_RESPOND. A JSONException,
			// from reading or from a missing key, maps to ERROR_INTERNAL_SERVER_ERROR.
			final JSONObject result = JsonReader.readJsonFromUrl(url);
			// The call is recorded before the status is examined, so error replies are recorded as
			// well.
			client.addWebServiceCall(url, result.toString());
			logger.info(result);
			final String resultStatus = result.getString("status");
			// "code" is read even for a successful reply, so a SUCCESS reply without a code key
			// throws JSONException and returns ERROR_INTERNAL_SERVER_ERROR.
			final String resultCode = result.getString("code");
			
			// The comparison is case-sensitive; "success" would go to the error branch.
			if(resultStatus.equals("SUCCESS")){
				returnedValue = new InvitationResultEntity();
				returnedValue.setCode(RespondCodes.SUCCESS);
				returnedValue.setStatus("SUCCESS");
				logger.info(client.handleRespondCode(returnedValue.getCode()));
				
				return returnedValue;
			}
			else{
				// Each server code string maps to the RespondCodes constant of the same name. The
				// checks test equality, so their order does not change the result.
				if(resultCode.equals("ERROR_USER_INVALID_EMAIL")){
					returnedValue = new InvitationResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
				if(resultCode.equals("ERROR_USER_INVALID_PHONE_NUMBER")){
					returnedValue = new InvitationResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
				if(resultCode.equals("ERROR_REQUEST_VALIDATION_FAILED")){
					returnedValue = new InvitationResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_REQUEST_VALIDATION_FAILED);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
				if(resultCode.equals("ERROR_EXCEEDED_TOTAL_NUMBER_OF_ALLOWED_REFERRAL_INVITATIONS")){
					returnedValue = new InvitationResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_EXCEEDED_TOTAL_NUMBER_OF_ALLOWED_REFERRAL_INVITATIONS);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
				if(resultCode.equals("ERROR_INVITED_USER_ALREADY_REGISTERED")){
					returnedValue = new InvitationResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_INVITED_USER_ALREADY_REGISTERED);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
				if(resultCode.equals("ERROR_INVITATION_ALREADY_SENT_TO_THIS_USER")){
					returnedValue = new InvitationResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_INVITATION_ALREADY_SENT_TO_THIS_USER);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
			}
	
		}catch(JSONException ex){
			returnedValue = new InvitationResultEntity();
			returnedValue.setStatus("ERROR");
			returnedValue.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
			
		}catch(IOException ex){
			
			returnedValue = new InvitationResultEntity();
			returnedValue.setStatus("ERROR");
			returnedValue.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
	
		// Reached when the status is not SUCCESS and the code matches none of the six strings
		// above, for example an unlisted server code.
		returnedValue = new InvitationResultEntity();
		returnedValue.setStatus("ERROR");
		returnedValue.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
		logger.info(client.handleRespondCode(returnedValue.getCode()));
		return returnedValue;
	}
	
	/**
	 * Only a null phone number is rejected locally; an empty string is sent to the server. On
	 * success, the integer fields allInvitations and successfulInvitations are copied from the
	 * reply.
	 */
	public GetNumberOfUserInvitationsResultEntity getNumberOfUserInvitations(final GetNumberOfUserInvitationsDetailsEntity details){
		logger.info("getNumberOfUserInvitations");
		GetNumberOfUserInvitationsResultEntity returnedValue;
		if(details.getPhoneNumber() == null){
			returnedValue = new GetNumberOfUserInvitationsResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		// This endpoint name is capitalised, unlike "invite"; the string is sent exactly as
		// written.
		final String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "GetNumberOfUserInvitations", parameters);
		logger.info(url);
		try {

			final JSONObject result = JsonReader.readJsonFromUrl(url);
			client.addWebServiceCall(url, result.toString());
			logger.info(result);
			final String resultStatus = result.getString("status");
			final String resultCode = result.getString("code");
			
			if(resultStatus.equals("SUCCESS")){
				returnedValue = new GetNumberOfUserInvitationsResultEntity();
				returnedValue.setCode(RespondCodes.SUCCESS);
				returnedValue.setStatus("SUCCESS");
				// getInt throws JSONException if either count is missing or not numeric, which
				// turns a success reply into ERROR_INTERNAL_SERVER_ERROR.
				returnedValue.setAllInvitations(result.getInt("allInvitations"));
				returnedValue.setSuccessfulInvitations(result.getInt("successfulInvitations"));
				logger.info(client.handleRespondCode(returnedValue.getCode()));
				
				return returnedValue;
			}
			else{
				// This is the only recognised error code; any other falls through to
				// ERROR_UNKNOWN_ERROR.
				if(resultCode.equals("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND")){
					returnedValue = new GetNumberOfUserInvitationsResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
			}
	
		}catch(JSONException ex){
			returnedValue = new GetNumberOfUserInvitationsResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
			
		}catch(IOException ex){
			
			returnedValue = new GetNumberOfUserInvitationsResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
	
		returnedValue = new GetNumberOfUserInvitationsResultEntity();
		returnedValue.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
		returnedValue.setStatus("ERROR");
		logger.info(client.handleRespondCode(returnedValue.getCode()));
		return returnedValue;
	}
	
	/**
	 * Has the same shape as getNumberOfUserInvitations against endpoint "GetUserFBInvitationCode".
	 * On success it carries the fbInvitationCode string that getReferralLink appends to its link.
	 */
	public GetUserFBInvitationCodeResultEntity GetUserFBInvitationCode(final GetUserFBInvitationCodeDetailsEntity details){
		logger.info("getNumberOfUserInvitations");
		GetUserFBInvitationCodeResultEntity returnedValue;
		if(details.getPhoneNumber() == null){
			returnedValue = new GetUserFBInvitationCodeResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		final String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "GetUserFBInvitationCode", parameters);
		logger.info(url);
		try {

			final JSONObject result = JsonReader.readJsonFromUrl(url);
			client.addWebServiceCall(url, result.toString());
			logger.info(result);
			final String resultStatus = result.getString("status");
			final String resultCode = result.getString("code");
			
			if(resultStatus.equals("SUCCESS")){
				returnedValue = new GetUserFBInvitationCodeResultEntity();
				returnedValue.setCode(RespondCodes.SUCCESS);
				returnedValue.setStatus("SUCCESS");
				// getString throws when the key is absent, so a SUCCESS result from this method
				// always holds a code.
				returnedValue.setFbInvitationCode(result.getString("fbInvitationCode"));
				logger.info(client.handleRespondCode(returnedValue.getCode()));
				
				return returnedValue;
			}
			else{
				if(resultCode.equals("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND")){
					returnedValue = new GetUserFBInvitationCodeResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
			}
	
		}catch(JSONException ex){
			returnedValue = new GetUserFBInvitationCodeResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
			
		}catch(IOException ex){
			
			returnedValue = new GetUserFBInvitationCodeResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
	
		returnedValue = new GetUserFBInvitationCodeResultEntity();
		returnedValue.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
		returnedValue.setStatus("ERROR");
		logger.info(client.handleRespondCode(returnedValue.getCode()));
		return returnedValue;
	}
	
	/**
	 * Calls endpoint "getReferralInfo". On success it copies referralValue as an int and
	 * referralCurrency as a string.
	 */
	public GetReferralDataResultEntity GetReferralData(final GetReferralDataDetailsEntity details){
		logger.info("getReferralData");
		GetReferralDataResultEntity returnedValue;
		if(details.getPhoneNumber() == null){
			returnedValue = new GetReferralDataResultEntity();
			returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			returnedValue.setStatus("ERROR");
			logger.info(client.handleRespondCode(returnedValue.getCode()));
			return returnedValue;
		}
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		final String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "getReferralInfo", parameters);
		logger.info(url);
		try {

			final JSONObject result = JsonReader.readJsonFromUrl(url);
			client.addWebServiceCall(url, result.toString());
			logger.info(result);
			final String resultStatus = result.getString("status");
			final String resultCode = result.getString("code");
			
			if(resultStatus.equals("SUCCESS")){
				returnedValue = new GetReferralDataResultEntity();
				returnedValue.setCode(RespondCodes.SUCCESS);
				returnedValue.setStatus("SUCCESS");
				returnedValue.setReferralValue(result.getInt("referralValue"));
				returnedValue.setReferralCurrency(result.getString("referralCurrency"));
				logger.info(client.handleRespondCode(returnedValue.getCode()));
				
				return returnedValue;
			}
			else{
				// A server-side phone-number error maps to the same code as the local null check.
				if(resultCode.equals("ERROR_USER_INVALID_PHONE_NUMBER")){
					returnedValue = new GetReferralDataResultEntity();
					returnedValue.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
					returnedValue.setStatus("ERROR");
					logger.info(client.handleRespondCode(returnedValue.getCode()));
					return returnedValue;
				}
			}
	
		} catch(Exception exc){
			exc.printStackTrace();
		}
	
		// Reached after a caught exception or an unrecognised error code.
		returnedValue = new GetReferralDataResultEntity();
		returnedValue.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
		returnedValue.setStatus("ERROR");
		logger.info(client.handleRespondCode(returnedValue.getCode()));
		return returnedValue;
	}
	
	/**
	 * Makes a server round trip through GetUserFBInvitationCode and points the link at the
	 * client's ip and port. For example, code ABC with type LINE ends the link in
	 * "Invitation.jsf?code=ABC&type=LINE". If no code comes back, as with any error result, the
	 * base link ending in "?" is returned with no parameters and the type is ignored.
	 */
	public String getReferralLink(final ReferralType type, final GetUserFBInvitationCodeDetailsEntity details){
		String link = "http://"+client.getIp() +":"+ client.getPort()+"/ab/Invitation.jsf?";
		final GetUserFBInvitationCodeResultEntity result = this.GetUserFBInvitationCode(details);
		if(result != null && result.getFbInvitationCode() != null){
			link += "code="+result.getFbInvitationCode();
			// EMAIL adds no type parameter. A null type throws NullPointerException here, but only
			// once a code was obtained.
			if(type.equals(ReferralType.FB)){
				link += "&type=FB";
			}
			if(type.equals(ReferralType.LINE)){
				link += "&type=LINE";
			}
			if(type.equals(ReferralType.WHATSAPP)){
				link += "&type=WHATSAPP";
			}
		}
		
		return link;
		
	}
	
	/**
	 * Does a local lookup by dialing prefix, with or without a leading "+", and makes no server
	 * call. For example, "+27" gives first value 5, second value 2 and currency "ZAR". An unlisted
	 * prefix returns an entity with nothing set, and a null argument throws NullPointerException.
	 */
	public GetReferralDataResultEntity getInvitationData(String phoneNumberExtension){
		GetReferralDataResultEntity result = new GetReferralDataResultEntity();
		// The three checks are separate ifs, but the prefixes differ, so at most one can match.
		if(phoneNumberExtension.equals("91") || phoneNumberExtension.equals("+91")){
			result.setReferralFirstValue(30);
			result.setReferralSecondValue(10);
			result.setReferralCurrency("Rs");
		}
		if(phoneNumberExtension.equals("27") || phoneNumberExtension.equals("+27")){
			result.setReferralFirstValue(5);
			result.setReferralSecondValue(2);
			result.setReferralCurrency("ZAR");
		}
		if(phoneNumberExtension.equals("254") || phoneNumberExtension.equals("+254")){
			result.setReferralFirstValue(5);
			result.setReferralSecondValue(5);
			result.setReferralCurrency("Ksh");
		}
		return result;
	}

}

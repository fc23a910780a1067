/*
 * Wraps user-account operations as calls to a remote JSON web service and turns each reply into a
 * typed result entity. Every public method follows the same path: optional local checks of the
 * input, then WebServiceUtils builds the request URL from the input object and the client's host,
 * port and API key. The JSON reply is then fetched, recorded on the shared Client with
 * addWebServiceCall, and its status and code strings are mapped onto a RespondCodes value. JSON
 * and I/O failures during the request are caught and returned as error results rather than thrown.
 * Register and the login variants also copy the optional userData fields into a UserDetailsEntity.
 * No method depends on another having run first; the Client is the only state they share.
 */
package sdk.core.services.user;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.Client;
import sdk.core.lang.LanguageService;
import sdk.core.lang.RespondCodes;
import sdk.core.services.WebServiceParameter;
import sdk.core.services.WebServiceUtils;
import sdk.core.utils.DebugLevel;
import sdk.core.utils.JsonReader;
import sdk.core.utils.Logger;
import sdk.core.utils.LoggerHandler;

/**
 * Contains all the user related methods
 * this class contains following methods
		<br> - registerUser : Used to register user.
		<br> - loginUser : Used for user login.
		<br> - restoreUserPassword : Used to restore back password.
		<br> - updateUser :  Used to update user with UserDetailsEntity class.
		<br> - changePassword : Used to change password.
		<br> - getClickHistory : Used to get history of clicks.
		<br> - enableMobile : This method is used to enable user mobile.
		<br> - loginUserWtihDeviceInfo : Used for user login with device info.
		<br> - isUserRegisteredWithDevice : Used to check whether the user is registered with a device.
		<br> - changeDeviceTracking :  Used to change device tracking.
		<br> - enableChangeDeviceTracking :  This method is used to enable device tracking.

 */
public class UserService{

	
	/**
	 * Shared logger from LoggerHandler. Each method writes to it its own name, the request URL (or
	 * the part before the query), the raw JSON reply and the text client.handleRespondCode returns
	 * for the final code.
	 */
	private Logger logger ;

	/**
	 * Supplies host, port, API key and debug level for every request, receives a record of each
	 * call through addWebServiceCall, and turns result codes into log text through
	 * handleRespondCode. Set once in the constructor and never replaced.
	 */
	private Client client;
	
	private LanguageService languageService;
	
	/**
	 * Constructor for client
	 * @param client
	 * @throws IllegalArgumentException
	 */
	public UserService(Client client) {
		// A null client is rejected before any field is set, so no method needs its own null check
		// on client.
		if (client == null) {
			throw new IllegalArgumentException("Invalid client.");
		}
		logger = LoggerHandler.getInstance();
		this.client = client;
		this.languageService = new LanguageService();

	}
	/**
	 * Used to register user. Please note that when registering a user it is mandatory to provide following informations: e-mail address, mobile phone number
	 * and password.
	 * User object is filled by the user with these information and simply pass this object to this method.
	 * @param user All user data
	 * 
	 */
	public RegisterResultEntity registerUser(UserDetailsEntity user) {
		/*
		 * Generating the url in which the parameters list is a required.
		 */
		logger.info("UserRegister");
		// Stays null until a branch assigns it. The three local checks run in the order email,
		// phone, password and stop at the first failure, so no request is sent when any of them
		// fails. For example, a valid email with a nine-character number under extension 91
		// returns ERROR_USER_INVALID_PHONE_NUMBER even if the password is also too short.
		RegisterResultEntity result = null;
	
		//Validate email
		if (!validateEmail(user.getEmail())) {
			result = new RegisterResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		//Validate phone number
		if (!validatePhoneNumber(user.getPhoneNumberExt(),user.getPhoneNumber())) {
			result = new RegisterResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		//Validate password
		if (!validateStringLength(user.getPassword(), 6, 50)) {
			result = new RegisterResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PASSWORD);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		// WebServiceUtils turns the user object into request parameters and builds the URL for the
		// registerUser operation from them plus the client's host, port and API key.
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(user);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "registerUser", parameters);
		// Only the text before the first '?' is logged, keeping the query parameters out of the
		// log. This relies on the URL containing a '?': otherwise indexOf returns -1 and
		// substring(0, -1) throws, and this line sits outside the try block.
		logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
		try {
			
			// An IOException from here ends in ERROR_SERVER_NOT_RESPOND. A JSONException from here
			// or from any later key lookup ends in ERROR_INTERNAL_SERVER_ERROR through the catch
			// blocks below.
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			
			// The call is recorded on the client before status and code are read, so a reply
			// lacking those keys is still recorded.
			client.addWebServiceCall(serviceUrl, json.toString());
			
			logger.info(json);
			
			// getString throws JSONException when the key is absent, so a reply without status or
			// code is reported as ERROR_INTERNAL_SERVER_ERROR.
			String status = json.getString("status");			
	
			String code = json.getString("code");
			
			
			// The server code is checked before the status, so a known error code wins whatever
			// the status says. Each known code string maps to the RespondCodes constant of the
			// same name, with status set to ERROR.
			if(code.equals("ERROR_USER_INVALID_EMAIL")){
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);	
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_INVALID_PHONE_NUMBER")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_INVALID_PASSWORD")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_INVALID_PASSWORD);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_UNDER_GIVEN_EMAIL_ALREADY_REGISTERED")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_UNDER_GIVEN_EMAIL_ALREADY_REGISTERED);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_UNDER_GIVEN_MAC_ALREADY_REGISTERED")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_UNDER_GIVEN_MAC_ALREADY_REGISTERED);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_AD_NETWORK_NOT_FOUND")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_INTERNAL_SERVER_ERROR")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED")) {
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED);		
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(status.equals("FAILED")) {

				// Reached only when the code matched none of the known strings and the status is
				// FAILED; such replies become ERROR_UNKNOWN_ERROR.
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
				
			}else{
				
				// Any reply whose code is unknown and whose status is not FAILED is treated as a
				// successful registration. For that reason the userData and uiStateHolder keys
				// must be present here.
				result = new RegisterResultEntity();
				
				 // userData is fetched generically, turned into text and parsed again as a
				 // JSONObject. If that text is not a JSON object, this throws JSONException and
				 // the whole call returns ERROR_INTERNAL_SERVER_ERROR.
				 String userDataStr = json.get("userData").toString();
	    		 JSONObject userDataJSON = new JSONObject(userDataStr);
	    		 
	    		 UserDetailsEntity userDataObject = new UserDetailsEntity();
	    		 
	    		 // Every userData field is optional: an absent key leaves the matching
	    		 // UserDetailsEntity property untouched. A key present with the wrong type makes
	    		 // getInt, getString or getBoolean throw, which fails the whole call.
	    		 if(userDataJSON.has("altabelUserId")){
	    			 int altabelUserId = userDataJSON.getInt("altabelUserId");
	    			 userDataObject.setAltabelUserId(altabelUserId);
	    		 }
	    		 
	    		 if(userDataJSON.has("systemInfo")){
	    			 String systemInfo = userDataJSON.getString("systemInfo");
	    			 userDataObject.setSystemInfo(systemInfo);
	    		 }
	    		 
	    		 if(userDataJSON.has("password")){
	    			 String password = userDataJSON.getString("password");
	    			 userDataObject.setPassword(password);
	    		 }
	    		 
	    		 if(userDataJSON.has("realmId")){
	    			 int realmId = userDataJSON.getInt("realmId"); 
	    			 userDataObject.setRealmId(realmId);
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneNumber")){
	    			 String phoneNumber = userDataJSON.getString("phoneNumber");
	    			 userDataObject.setPhoneNumber(phoneNumber);
	    		 }
	    		 
	    		 if(userDataJSON.has("id")){
	    			 int id = userDataJSON.getInt("id");
	    			 userDataObject.setId(id);
	    		 }
	    		 
	    		 if(userDataJSON.has("email")){
	    			 String email = userDataJSON.getString("email");
	    			 userDataObject.setEmail(email);
	    		 }
	    		 
	    		 // Gender arrives as a boolean named male: true becomes the string male, false
	    		 // becomes female, and without the key the gender stays unset.
	    		 if(userDataJSON.has("male")){
	    			 boolean male = userDataJSON.getBoolean("male");
	    			 if(male){
	    				 userDataObject.setGender("male"); 
	    			 }else{
	    				 userDataObject.setGender("female"); 
	    			 }
	    		 }
	    		 
	    		 if(userDataJSON.has("secretQuestion")){
	    			 String secretQuestion = userDataJSON.getString("secretQuestion");
	    			 userDataObject.setSecretQuestion(secretQuestion);
	    		 }
	    		 
	    		 if(userDataJSON.has("securityAnswer")){
	    			 String securityAnswer = userDataJSON.getString("securityAnswer");
	    			 userDataObject.setSecurityAnswer(securityAnswer);
	    		 }
	    		 
	    		 if(userDataJSON.has("ageRange")){
	    			 String ageRange = userDataJSON.getString("ageRange");
	    			 userDataObject.setAgeRange(ageRange);
	    		 }
	    		 
	    		 if(userDataJSON.has("fullName")){
	    			 String fullName = userDataJSON.getString("fullName");
	    			 userDataObject.setFullName(fullName);
	    		 }
	    		 
	    		 if(userDataJSON.has("countryCode")){
	    			 // The server's countryCode is replaced with IN whenever the client's debug
	    			 // level is DEVELOPER. The null check keeps equals from being called on a
	    			 // missing debug level.
	    			 String countryCode = userDataJSON.getString("countryCode");
	    			 
	    			 //If debug level is developer, then change country code to IN
	    			 if(client.getDebugLevel() != null && client.getDebugLevel().equals(DebugLevel.DEVELOPER)){
	    				 countryCode = "IN";
	    			 }
	    			 
	    			 userDataObject.setCountryCode(countryCode);
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneNumberExt")){
	    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExt");
	    			 
	    			 //If debug level is developer, then change phoneNumberExt to 91
	    			 if(client.getDebugLevel() != null && client.getDebugLevel().equals(DebugLevel.DEVELOPER)){
	    				 phoneNumberExt = "91";
	    			 }
	    			 
	    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
	    		 }
	    		 
	    		 // Both phoneNumberExt and phoneNumberExtension are accepted. Because this block
	    		 // runs second, a reply carrying both keys leaves the phoneNumberExtension value
	    		 // in the entity. In DEVELOPER mode both become 91 anyway.
	    		 if(userDataJSON.has("phoneNumberExtension")){
	    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExtension");
	    			 //If debug level is developer, then change phoneNumberExt to 91
	    			 if(client.getDebugLevel() != null && client.getDebugLevel().equals(DebugLevel.DEVELOPER)){
	    				 phoneNumberExt = "91";
	    			 }
	    			 userDataObject.setPhoneNumberExt(phoneNumberExt);
	    		 }
	    		 
	    		 if(userDataJSON.has("registrationTime")){
	    			 String registrationTimeResult = userDataJSON.getString("registrationTime");
	    			 // The pattern expects an English month abbreviation, day, year, time and an
	    			 // AM/PM marker. A fresh SimpleDateFormat is made here, since instances of
	    			 // that class are not thread-safe. Text it cannot parse is replaced by the
	    			 // current time rather than failing the registration.
	    			 DateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aa",Locale.ENGLISH);
	    			 Date registrationTime = null;
					try {
						registrationTime = format.parse(registrationTimeResult);
					} catch (ParseException e1) {
						registrationTime = new Date();
					}
	    			 userDataObject.setRegistrationTime(registrationTime);
		    	}
	    		 
	    		 if(userDataJSON.has("numberOfSuccessfulInvitations")){
	    			 int numberOfSuccessfulInvitations = userDataJSON.getInt("numberOfSuccessfulInvitations");
	    			 userDataObject.setNumberOfSuccessfulInvitations(numberOfSuccessfulInvitations);
	    		 }
	    		 
	    		 // overEighteen arrives as a boolean and is stored as the strings True or False,
	    		 // whereas loginUser reads the same key with getString.
	    		 if(userDataJSON.has("overEighteen")){
	    			 boolean overEighteen = userDataJSON.getBoolean("overEighteen");
	    			 if(overEighteen){
	    				 userDataObject.setOverEighteen("True"); 
	    			 }else{
	    				 userDataObject.setOverEighteen("False"); 
	    			 }
	    		 }	    		 		    		 
				
				// Status and code become SUCCESS only after every userData field has parsed. A
				// later failure in the uiStateHolder step still replaces this whole result in the
				// catch block.
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.SUCCESS);
				result.setUserData(userDataObject);
				
				//Also parse uiStateHolder
				UiStateHolderEntity uiStateHolder = new UiStateHolderEntity();
				// uiStateHolder is required here: json.get throws JSONException when it is absent,
				// and the catch block then discards the parsed user data and returns
				// ERROR_INTERNAL_SERVER_ERROR. Only displayReferrralInvite is copied from it, and
				// that key is required too.
				String uiStateHolderObjectStr = json.get("uiStateHolder").toString();
				JSONObject uiStateHolderObjectJSON = new JSONObject(uiStateHolderObjectStr);
					boolean displayReferrralInvite = uiStateHolderObjectJSON.getBoolean("displayReferrralInvite");
					uiStateHolder.setDisplayReferrralInvite(displayReferrralInvite);
				
				result.setUiStateHolder(uiStateHolder);
			
				logger.info(client.handleRespondCode(result.getCode()));

			}
			
			// Returning inside the try means the final return below is reached only through a
			// catch block.
			return result;
		} catch (JSONException exc) {
				exc.printStackTrace();
				// Parse and missing-key errors are printed to standard error and reported as
				// ERROR_INTERNAL_SERVER_ERROR, because the reply could not be read in the expected
				// shape.
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
				exc.printStackTrace();
				// Network or read failures map to ERROR_SERVER_NOT_RESPOND; the exception is
				// printed but not handed to the caller.
				result = new RegisterResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
				logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;
	}
	
	/**
	 * Returns true only for a non-null string whose length lies in the inclusive range minLength
	 * to maxLength. Null and empty strings fail even when minLength is 0. With bounds 6 and 50, a
	 * five-character password fails and a six-character one passes. Length counts UTF-16 chars as
	 * String.length does.
	 */
	private boolean validateStringLength(String inputStr , int minLength , int maxLength){
		if(inputStr == null || inputStr.length() == 0){
			return false;
		}
		if(inputStr.length() >= minLength && inputStr.length() <= maxLength){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks a local number against rules for five calling-code extensions: each requires an exact
	 * length and a given prefix. Only length and prefix are checked, not whether the remaining
	 * characters are digits. Any other extension, null included, passes without checks, even with
	 * a null number.
	 */
	private boolean validatePhoneNumber(String phoneNumberExt , String phoneNumber){
		//South Africa
		if("27".equals(phoneNumberExt)){
			// For 27 the number must be exactly ten characters and begin with 06, 07 or 08. A
			// ten-character number beginning 07 passes; one beginning 05 fails on the prefix.
			if(phoneNumber == null || phoneNumber.length() < 10 || phoneNumber.length() > 10){
				return false;
			}
			if(phoneNumber.startsWith("06") || phoneNumber.startsWith("07") || phoneNumber.startsWith("08")){
				return true;
			}
			return false;
		}else if("91".equals(phoneNumberExt)){//India
			// For 91 the ten-character number has no leading zero and must start with 7, 8 or 9.
			if(phoneNumber == null || phoneNumber.length() < 10 || phoneNumber.length() > 10){
				return false;
			}
			if(phoneNumber.startsWith("7") || phoneNumber.startsWith("8") || phoneNumber.startsWith("9")){
				return true;
			}
			return false;
		}else if("254".equals(phoneNumberExt)){//Kenya
			// For 254, ten characters with a leading 0.
			if(phoneNumber == null || phoneNumber.length() < 10 || phoneNumber.length() > 10){
				return false;
			}
			if(phoneNumber.startsWith("0")){
				return true;
			}
			return false;
		}else if("61".equals(phoneNumberExt)){//Australia
			// For 61, ten characters starting with 04.
			if(phoneNumber == null || phoneNumber.length() < 10 || phoneNumber.length() > 10){
				return false;
			}
			if(phoneNumber.startsWith("04")){
				return true;
			}
			return false;
		}else if("44".equals(phoneNumberExt)){//United Kingdom
			// For 44 the number must be eleven characters with a leading 0, the only rule that
			// does not use ten.
			if(phoneNumber == null || phoneNumber.length() < 11 || phoneNumber.length() > 11){
				return false;
			}
			if(phoneNumber.startsWith("0")){
				return true;
			}
			return false;
		}
		return true;
	}
	
	 /**
	  * Returns false for null or empty input; otherwise returns whether the entire string matches
	  * the pattern below.
	  */
	 private boolean validateEmail(String email) {
		 boolean validationStatus = false;
		 if(email == null || email.length() == 0){
			 return false;
		 }
	     // The local part allows letters, digits, underscore, hyphen and plus, optionally followed
	     // by dot-separated groups without plus. The domain has a first label that may contain
	     // hyphens, optional further labels that may not, and a final label of at least two
	     // letters. The shortest accepted shape is one character, @, one character, a dot and two
	     // letters. A domain with no dot fails, and so do two dots in a row. The pattern is
	     // compiled again on every call.
	     Pattern p = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	     Matcher m = p.matcher(email);
	     validationStatus = m.matches();
	     return validationStatus;
	 }
		
	/**
	 * Used for user login
	 * @param user Login name and password
	 * @return LoginResultEntity with the user data on success, otherwise with an error code.
	 */
	public LoginResultEntity loginUser(UserDetailsEntity user) {
		logger.info("loginUser");
		// Only lengths are checked before the request: phone number 10 to 11 characters and
		// password 4 to 30. The country rules of validatePhoneNumber are not applied here.
		LoginResultEntity result = null;
		//Validate phone number
		if (!validateStringLength(user.getPhoneNumber(), 10, 11)) {
			result = new LoginResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		//Validate password
		if (!validateStringLength(user.getPassword(), 4, 30)) {
			result = new LoginResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PASSWORD);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		// Same URL construction as registerUser, naming the loginUser operation.
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(user);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "loginUser", parameters);
		logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
		try {
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);

			// status and code are read before the call is recorded, so a reply lacking either key
			// throws first and never reaches addWebServiceCall.
			String status = json.getString("status");
			String code = json.getString("code");
			
			client.addWebServiceCall(serviceUrl, json.toString());
			
			// Two login-specific codes are checked first and win over the status. Anything else
			// with status SUCCESS is parsed as a logged-in user, and any other status becomes
			// ERROR_UNKNOWN_ERROR.
			if(code.equals("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND")){
				result = new LoginResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND);	
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND")) {
				result = new LoginResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND);			
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(status.equals("SUCCESS")) {
				
				// Same parsing approach as registerUser, with a different set of keys: locale,
				// mac, phoneId, deviceId, idfa and miscData are read here, and gender comes from
				// its own string key.
				String userDataStr = json.get("userData").toString();
	    		 JSONObject userDataJSON = new JSONObject(userDataStr);
	    		 
	    		 UserDetailsEntity userDataObject = new UserDetailsEntity();
	    		 
	    		 if(userDataJSON.has("registrationTime")){
	    			 String registrationTimeResult = userDataJSON.getString("registrationTime");
	    			 DateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aa",Locale.ENGLISH);
	    			 Date registrationTime = null;
					try {
						registrationTime = format.parse(registrationTimeResult);
					} catch (ParseException e1) {
						registrationTime = new Date();
					}
	    			 userDataObject.setRegistrationTime(registrationTime);
		    	}
	    		 
	    		 if(userDataJSON.has("locale")){
	    			 String locale = userDataJSON.getString("locale");
	    			 userDataObject.setLocale(locale);
		    	}
	    		 
	    		 if(userDataJSON.has("male")){
	    			userDataJSON.getBoolean("male");
	    		 }
	    		 
	    		 if(userDataJSON.has("countryCode")){
	    			 // As in registerUser, a DEVELOPER debug level replaces the country code with
	    			 // IN.
	    			 String countryCode = userDataJSON.getString("countryCode");
	    			 
	    			//If debug level is developer, then change country code to IN
	    			if(client.getDebugLevel() != null && client.getDebugLevel().equals(DebugLevel.DEVELOPER)){
	    				countryCode = "IN";
	    			}
	    			 userDataObject.setCountryCode(countryCode); 
	    		 }
	    		 if(userDataJSON.has("mac")){
	    			 String mac = userDataJSON.getString("mac");
	    			 userDataObject.setMac(mac);
	    		 }
	    		 
	    		 if(userDataJSON.has("password")){
	    			 userDataJSON.getString("password");
	    		 }
	    		 
	    		 if(userDataJSON.has("realmId")){
	    			 int realmId = userDataJSON.getInt("realmId");   			 
	    			 userDataObject.setRealmId(realmId);
	    		 }
	    		 
	    		 if(userDataJSON.has("ageRange")){
	    			 String ageRange = userDataJSON.getString("ageRange");
	    			 userDataObject.setAgeRange(ageRange);
	    		 }
	    		 
	    		 if(userDataJSON.has("id")){
	    			 int id = userDataJSON.getInt("id");   			 
	    			 userDataObject.setId(id);
	    		 }
	    		 
	    		 if(userDataJSON.has("secretQuestion")){
	    			 String secretQuestion = userDataJSON.getString("secretQuestion");
	    			 userDataObject.setSecretQuestion(secretQuestion);
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneNumber")){
	    			 String phoneNumber = userDataJSON.getString("phoneNumber");
	    			 userDataObject.setPhoneNumber(phoneNumber);
	    		 }
	    		 
	    		 if(userDataJSON.has("altabelUserId")){
	    			 int altabelUserId = userDataJSON.getInt("altabelUserId");
	    			 userDataObject.setAltabelUserId(altabelUserId);
	    		 }
	    		 
	    		 if(userDataJSON.has("email")){
	    			 String email = userDataJSON.getString("email");
	    			 userDataObject.setEmail(email);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("systemInfo")){
	    			 String systemInfo = userDataJSON.getString("systemInfo");
	    			 userDataObject.setSystemInfo(systemInfo);   			 
	    		 }
	    		 
	    		 // In DEVELOPER mode phoneNumberExtension is forced to 91 here. The phoneNumberExt
	    		 // block runs after it without that override, so when a reply carries both keys
	    		 // the unmodified phoneNumberExt value remains.
	    		 if(userDataJSON.has("phoneNumberExtension")){
	    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExtension");
	    			//If debug level is developer, then change phoneNumberExt to 91
	    			if(client.getDebugLevel() != null && client.getDebugLevel().equals(DebugLevel.DEVELOPER)){
	    			 phoneNumberExt = "91";
	    			}
	    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneNumberExt")){
	    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExt");
	    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneId")){
	    			 String phoneId = userDataJSON.getString("phoneId");
	    			 userDataObject.setPhoneId(phoneId);
	    		 }
	    		 
	    		 if(userDataJSON.has("gender")){
	    			 String gender = userDataJSON.getString("gender");
	    			 userDataObject.setGender(gender);
	    		 }
	    		 
	    		 if(userDataJSON.has("fullName")){
	    			 String fullName = userDataJSON.getString("fullName");
	    			 userDataObject.setFullName(fullName);
	    		 }
	    		 
	    		 if(userDataJSON.has("deviceId")){
	    			 String deviceId = userDataJSON.getString("deviceId");
	    			 userDataObject.setDeviceId(deviceId);
	    		 }
	    		 
	    		 if(userDataJSON.has("idfa")){
	    			 String idfa = userDataJSON.getString("idfa");
	    			 userDataObject.setIdfa(idfa);
	    		 }
	    		 
	    		 if(userDataJSON.has("securityAnswer")){
	    			 String securityAnswer = userDataJSON.getString("securityAnswer");
	    			 userDataObject.setSecurityAnswer(securityAnswer);	    			
	    		 }
	    		 
	    		 if(userDataJSON.has("miscData")){
	    			 String miscData = userDataJSON.getString("miscData");
	    			 userDataObject.setMiscData(miscData);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("numberOfSuccessfulInvitations")){
	    			 int numberOfSuccessfulInvitations = userDataJSON.getInt("numberOfSuccessfulInvitations");
	    			 userDataObject.setNumberOfSuccessfulInvitations(numberOfSuccessfulInvitations);
	    		 }
	    		 
	    		 // Here overEighteen is read with getString and stored unchanged, whereas
	    		 // registerUser reads a boolean and converts it to True or False.
	    		 if(userDataJSON.has("overEighteen")){
	    			 String overEighteen = userDataJSON.getString("overEighteen");
	    			 userDataObject.setOverEighteen(overEighteen);	    			 
	    		 }
				// The result object is created only after all fields have parsed, so a type error
				// in userData never leaves a half-filled result; the catch block builds the error
				// result instead.
				result = new LoginResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.SUCCESS);
				result.setUserData(userDataObject);
				
				//Also parse uiStateHolder
				UiStateHolderEntity uiStateHolder = new UiStateHolderEntity();
				// uiStateHolder and its displayReferrralInvite flag are required on success;
				// without them the login reports ERROR_INTERNAL_SERVER_ERROR.
				String uiStateHolderObjectStr = json.get("uiStateHolder").toString();
				JSONObject uiStateHolderObjectJSON = new JSONObject(uiStateHolderObjectStr);
					boolean displayReferrralInvite = uiStateHolderObjectJSON.getBoolean("displayReferrralInvite");
					uiStateHolder.setDisplayReferrralInvite(displayReferrralInvite);
					
				result.setUiStateHolder(uiStateHolder);
				
				logger.info(client.handleRespondCode(result.getCode()));

			}else{
				// Unrecognised codes with any status other than SUCCESS end here.
				result = new LoginResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);	
				logger.info(client.handleRespondCode(result.getCode()));
			}
			return result;	
		} catch (JSONException exc) {
			// Unlike registerUser, the exception is neither printed nor logged; only the mapped
			// code's text is.
			result = new LoginResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new LoginResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;
	}
	
	/**
	 * Used to restore back password
	 * @param user User details with phoneNumber.
	 * @return RestorePasswordResultEntity Returns RespondCode SUCCESS on success.
	 */
	public RestorePasswordResultEntity restoreUserPassword(UserDetailsEntity user) {
		logger.info("RestoreUserPassword");

		// Only the phone number length, 10 to 11 characters, is checked before contacting the
		// restorePassword operation; the object's other fields are not checked.
		RestorePasswordResultEntity result = null;
		//Validate phone number
		if (!validateStringLength(user.getPhoneNumber(), 10, 11)) {
			result = new RestorePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(user);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "restorePassword", parameters);	
		logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
		try {
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);
			client.addWebServiceCall(serviceUrl, json.toString());
			String status = json.getString("status");			
			String code = json.getString("code");		
		
			// Here status is tested before code, the reverse of registerUser: a SUCCESS status
			// wins whatever the code string is.
			if(status.equals("SUCCESS")) {
				result = new RestorePasswordResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.SUCCESS);
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND.getRespondValue())){
				result = new RestorePasswordResultEntity();
				// Non-success replies use status FAILED while the catch blocks use ERROR, so a
				// caller telling outcomes apart should look at the code rather than the status
				// string.
				result.setStatus("FAILED");
				result.setCode(RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND);	
				logger.info(client.handleRespondCode(result.getCode()));
			} else {
				result = new RestorePasswordResultEntity();
				result.setStatus("FAILED");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
			}
			
			return result;	

		} catch (JSONException exc) {
			result = new RestorePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new RestorePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;

	}
	
	/**
	 * Used to update user
	 * @param user to be updated
	 * @return UpdateUserResultEntity On success returns RespondCode as SUCCESS.
	 */
	public UpdateUserResultEntity updateUser(UserDetailsEntity user){
		logger.info("UpdateUser");
		// Before the request the phone number must be 10 to 11 characters and the email 5 to 100,
		// with the phone checked first. The email is checked by length only, not with
		// validateEmail's pattern.
		UpdateUserResultEntity result = null;
		//Validate phone number
		if (!validateStringLength(user.getPhoneNumber(), 10, 11)) {
			result = new UpdateUserResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		//Validate email
		if (!validateStringLength(user.getEmail(), 5, 100)) {
			result = new UpdateUserResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(user);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "updateUser", parameters);	
		logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
		try {
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);
			client.addWebServiceCall(serviceUrl, json.toString());
			String status = json.getString("status");			
			String code = json.getString("code");		
		
			if(status.equals("SUCCESS")) {
				result = new UpdateUserResultEntity();
				// The server's own status string is copied; in this branch it can only be SUCCESS.
				result.setStatus(status);
				result.setCode(RespondCodes.SUCCESS);
				
				   // userData is parsed like loginUser's minus numberOfSuccessfulInvitations and
				   // overEighteen, and no uiStateHolder is read. No DEVELOPER override is applied
				   // to countryCode or the extension here.
				   String userDataStr = json.get("userData").toString();
		    		 JSONObject userDataJSON = new JSONObject(userDataStr);
		    		 
		    		 UserDetailsEntity userDataObject = new UserDetailsEntity();
		    		 
		    		 if(userDataJSON.has("registrationTime")){
		    			 String registrationTimeResult = userDataJSON.getString("registrationTime");
		    			 DateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aa",Locale.ENGLISH);
		    			 Date registrationTime = null;
						try {
							registrationTime = format.parse(registrationTimeResult);
						} catch (ParseException e1) {
							registrationTime = new Date();
						}
		    			 userDataObject.setRegistrationTime(registrationTime);
			    	}
		    		 
		    		 if(userDataJSON.has("locale")){
		    			 String locale = userDataJSON.getString("locale");
		    			 userDataObject.setLocale(locale);
			    	}
		    		 
		    		 if(userDataJSON.has("male")){
		    			userDataJSON.getBoolean("male");
		    		 }
		    		 
		    		 if(userDataJSON.has("countryCode")){
		    			 String countryCode = userDataJSON.getString("countryCode");
		    			 userDataObject.setCountryCode(countryCode); 
		    		 }
		    		 if(userDataJSON.has("mac")){
		    			 String mac = userDataJSON.getString("mac");
		    			 userDataObject.setMac(mac);
		    		 }
		    		 
		    		 if(userDataJSON.has("password")){
		    			 userDataJSON.getString("password");
		    		 }
		    		 
		    		 if(userDataJSON.has("realmId")){
		    			 int realmId = userDataJSON.getInt("realmId");   			 
		    			 userDataObject.setRealmId(realmId);
		    		 }
		    		 
		    		 if(userDataJSON.has("ageRange")){
		    			 String ageRange = userDataJSON.getString("ageRange");
		    			 userDataObject.setAgeRange(ageRange);
		    		 }
		    		 
		    		 if(userDataJSON.has("id")){
		    			 int id = userDataJSON.getInt("id");   			 
		    			 userDataObject.setId(id);
		    		 }
		    		 
		    		 if(userDataJSON.has("secretQuestion")){
		    			 String secretQuestion = userDataJSON.getString("secretQuestion");
		    			 userDataObject.setSecretQuestion(secretQuestion);
		    		 }
		    		 
		    		 if(userDataJSON.has("phoneNumber")){
		    			 String phoneNumber = userDataJSON.getString("phoneNumber");
		    			 userDataObject.setPhoneNumber(phoneNumber);
		    		 }
		    		 
		    		 if(userDataJSON.has("altabelUserId")){
		    			 int altabelUserId = userDataJSON.getInt("altabelUserId");
		    			 userDataObject.setAltabelUserId(altabelUserId);
		    		 }
		    		 
		    		 if(userDataJSON.has("email")){
		    			 String email = userDataJSON.getString("email");
		    			 userDataObject.setEmail(email);	    			 
		    		 }
		    		 
		    		 if(userDataJSON.has("systemInfo")){
		    			 String systemInfo = userDataJSON.getString("systemInfo");
		    			 userDataObject.setSystemInfo(systemInfo);   			 
		    		 }
		    		 
		    		 // With both extension keys present, the later phoneNumberExt block overwrites
		    		 // the value set here.
		    		 if(userDataJSON.has("phoneNumberExtension")){
		    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExtension");
		    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
		    		 }
		    		 
		    		 if(userDataJSON.has("phoneNumberExt")){
		    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExt");
		    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
		    		 }
		    		 
		    		 if(userDataJSON.has("phoneId")){
		    			 String phoneId = userDataJSON.getString("phoneId");
		    			 userDataObject.setPhoneId(phoneId);
		    		 }
		    		 
		    		 if(userDataJSON.has("gender")){
		    			 String gender = userDataJSON.getString("gender");
		    			 userDataObject.setGender(gender);
		    		 }
		    		 
		    		 if(userDataJSON.has("fullName")){
		    			 String fullName = userDataJSON.getString("fullName");
		    			 userDataObject.setFullName(fullName);
		    		 }
		    		 
		    		 if(userDataJSON.has("deviceId")){
		    			 String deviceId = userDataJSON.getString("deviceId");
		    			 userDataObject.setDeviceId(deviceId);
		    		 }
		    		 
		    		 if(userDataJSON.has("idfa")){
		    			 String idfa = userDataJSON.getString("idfa");
		    			 userDataObject.setIdfa(idfa);
		    		 }
		    		 
		    		 if(userDataJSON.has("securityAnswer")){
		    			 String securityAnswer = userDataJSON.getString("securityAnswer");
		    			 userDataObject.setSecurityAnswer(securityAnswer);	    			
		    		 }
		    		 
		    		 if(userDataJSON.has("miscData")){
		    			 String miscData = userDataJSON.getString("miscData");
		    			 userDataObject.setMiscData(miscData);	    			 
		    		 }
		    		 
		    	
		    		 // The parsed user is attached to a result already marked SUCCESS. A
		    		 // JSONException before this point replaces the whole result in the catch
		    		 // block.
		    		 result.setUserData(userDataObject);
		    		 
		    		 logger.info(client.handleRespondCode(result.getCode()));
			} else {
				// Any non-success reply starts as ERROR_UNKNOWN_ERROR; only the phone-not-found
				// code is mapped to something more specific.
				RespondCodes respondCode = RespondCodes.ERROR_UNKNOWN_ERROR;
				if(code.equals("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND")){
					respondCode = RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND;
				}
				result = new UpdateUserResultEntity();
				result.setStatus("ERROR");
				result.setCode(respondCode);
				logger.info(client.handleRespondCode(result.getCode()));
			}
			return result;	

		} catch (JSONException exc) {
			result = new UpdateUserResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new UpdateUserResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;

	}
	
	/**
	 * Used to change password
	 * @param changePasswordDetails Details needed for changing user password
	 * @return Returns RespondCode as SUCCESS on success.
	 */
	public ChangePasswordResultEntity changePassword(ChangePasswordDetailsEntity changePasswordDetails) {
		logger.info("ChangeUserPassword");
		// Checks run in the order phone number (10 to 11), old password (4 to 50), new password (4
		// to 50). Both password failures return the same ERROR_USER_INVALID_PASSWORD, so the code
		// does not say which password failed.
		ChangePasswordResultEntity result = null;
		//Validate phone number
		if (!validateStringLength(changePasswordDetails.getPhoneNumber(), 10, 11)) {
			result = new ChangePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PHONE_NUMBER);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		//Validate old password
		if (!validateStringLength(changePasswordDetails.getOldPassword(), 4, 50)) {
			result = new ChangePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PASSWORD);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		
		//Validate new password
		if (!validateStringLength(changePasswordDetails.getNewPassword(), 4, 50)) {
			result = new ChangePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_PASSWORD);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(changePasswordDetails);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "changePassword", parameters);
		logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
		try {
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);
			client.addWebServiceCall(serviceUrl, json.toString());
			String status = json.getString("status");			
			String code = json.getString("code");		
		
			// A SUCCESS status wins. Otherwise only the current-password mismatch code is mapped,
			// with status ERROR, and everything else becomes FAILED with ERROR_UNKNOWN_ERROR.
			if(status.equals("SUCCESS")) {
				result = new ChangePasswordResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.SUCCESS);
				logger.info(client.handleRespondCode(result.getCode()));
			} else if(code.equals("ERROR_USER_CURRENT_PASSWORD_MISMATCH")){
				result = new ChangePasswordResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_CURRENT_PASSWORD_MISMATCH);	
				logger.info(client.handleRespondCode(result.getCode()));
			} else {
				result = new ChangePasswordResultEntity();
				result.setStatus("FAILED");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				logger.info(client.handleRespondCode(result.getCode()));
			}
			
			return result;	
	
		} catch (JSONException exc) {
			result = new ChangePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new ChangePasswordResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;
	}
	
	/**
	 * Used to get history of clicks
	 * @param details getClickHistory details
	 * @return GetClickHistoryResultEntity holding a ConversionHistoryHolder on success
	 */
	public GetClickHistoryResultEntity getClickHistory(GetClickHistoryDetailsEntity details) {
		logger.info("getClickHistory");
		// The only local check is that the user id is non-null and non-empty. A missing id returns
		// FAILED with ERROR_USER_INVALID_ID without any request being sent.
		GetClickHistoryResultEntity result = null;
		if(details.getUserId() == null || details.getUserId().length() == 0){
			result = new GetClickHistoryResultEntity();
			result.setStatus("FAILED");
			result.setCode(RespondCodes.ERROR_USER_INVALID_ID);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "getClickHistory", parameters);	
		// The full URL, query parameters included, is logged here, unlike the account methods
		// above that cut it at the '?'.
		logger.info(serviceUrl);
		try {
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);
			client.addWebServiceCall(serviceUrl, json.toString());
			String status = json.getString("status");			
			// The code value is not used, but reading it still requires the key: a reply without
			// code throws JSONException and is reported as ERROR_INTERNAL_SERVER_ERROR.
			json.getString("code");		
		
			if(status.equals("SUCCESS")) {
				result = new GetClickHistoryResultEntity();
				// The history holder is optional in the reply. When it is present, its
				// listConversionHistoryEntries array is required, and getJSONObject or
				// getJSONArray throws if either value has the wrong type.
				if(json.has("conversionHistoryHolder")){
					ConversionHistoryHolder conversionHistory = new ConversionHistoryHolder();
					
					//parse json object for conversionHistoryHolder
					JSONObject conversionHistoryObjectJSON = json.getJSONObject("conversionHistoryHolder");
					
					JSONArray listConversionHistoryEntriesList = conversionHistoryObjectJSON.getJSONArray("listConversionHistoryEntries");
					
					List<ConversionHistoryEntry> listConversionHistoryEntries = new ArrayList<ConversionHistoryEntry>();
					// Entries are copied in array order, so an empty array yields an empty list;
					// each element must itself be a JSON object.
					final int clickHistoryEntryCount = listConversionHistoryEntriesList.length();
					for(int i=0;i < clickHistoryEntryCount ; i++){						
						JSONObject conversionHistoryRowObj = listConversionHistoryEntriesList.getJSONObject(i);
						
						ConversionHistoryEntry clickHistoryEntry = new ConversionHistoryEntry();
												
						// Every entry field is optional and copied only when present; absent keys
						// leave the entry's initial values.
						if(conversionHistoryRowObj.has("adProviderCodeName")){							
							clickHistoryEntry.setAdProviderCodeName(conversionHistoryRowObj.getString("adProviderCodeName"));
						}
						if(conversionHistoryRowObj.has("approved")){							
							clickHistoryEntry.setApproved(conversionHistoryRowObj.getBoolean("approved"));
						}
						if(conversionHistoryRowObj.has("clickTimestamp")){							
							clickHistoryEntry.setClickTimestamp(conversionHistoryRowObj.getString("clickTimestamp"));
						}
						if(conversionHistoryRowObj.has("internalTransactionId")){							
							// The reply key internalTransactionId feeds the setter named
							// setInternalTranscationId.
							clickHistoryEntry.setInternalTranscationId(conversionHistoryRowObj.getString("internalTransactionId"));
						}
						if(conversionHistoryRowObj.has("offerId")){							
							clickHistoryEntry.setOfferId(conversionHistoryRowObj.getString("offerId"));
						}
						if(conversionHistoryRowObj.has("rewardCurrency")){							
							clickHistoryEntry.setRewardCurrency(conversionHistoryRowObj.getString("rewardCurrency"));
						}
						if(conversionHistoryRowObj.has("rewardTypeName")){							
							clickHistoryEntry.setRewardTypeName(conversionHistoryRowObj.getString("rewardTypeName"));
						}
						if(conversionHistoryRowObj.has("sourceOfferId")){							
							clickHistoryEntry.setSourceOfferId(conversionHistoryRowObj.getString("sourceOfferId"));
						}
						if(conversionHistoryRowObj.has("successful")){							
							clickHistoryEntry.setSuccessful(conversionHistoryRowObj.getBoolean("successful"));
						}
						if(conversionHistoryRowObj.has("userEventCategory")){							
							clickHistoryEntry.setUserEventCategory(conversionHistoryRowObj.getString("userEventCategory"));
						}
						if(conversionHistoryRowObj.has("offerTitle")){							
							clickHistoryEntry.setOfferTitle(conversionHistoryRowObj.getString("offerTitle"));
						}

						if(conversionHistoryRowObj.has("conversionTimestamp")){							
							clickHistoryEntry.setConversionTimestamp(conversionHistoryRowObj.getString("conversionTimestamp"));
						}
						if(conversionHistoryRowObj.has("rewardTimestamp")){							
							clickHistoryEntry.setRewardTimestamp(conversionHistoryRowObj.getString("rewardTimestamp"));
						}
						if(conversionHistoryRowObj.has("rewardStatusMessage")){							
							clickHistoryEntry.setRewardStatusMessage(conversionHistoryRowObj.getString("rewardStatusMessage"));
						}
						if(conversionHistoryRowObj.has("rewardValue")){							
							// rewardValue is read as a double; a non-numeric value throws and
							// fails the whole call.
							clickHistoryEntry.setRewardValue(conversionHistoryRowObj.getDouble("rewardValue"));
						}
						if(conversionHistoryRowObj.has("rewardStatus")){							
							clickHistoryEntry.setRewardStatus(conversionHistoryRowObj.getString("rewardStatus"));
						}
						
						listConversionHistoryEntries.add(clickHistoryEntry);
						
					}
												
					conversionHistory.setListConversionHistoryEntries(listConversionHistoryEntries);
					result.setConversionHistoryHolder(conversionHistory);	
				}
				
				// If no holder has been set by this point, an empty holder with an empty list is
				// attached, so a SUCCESS result always carries a holder with a list to iterate.
				if(result.getConversionHistoryHolder() == null){
					ConversionHistoryHolder conversionHistoryHoldertemp = new ConversionHistoryHolder();
					List<ConversionHistoryEntry> listConversionHistoryEntriesBlankList = new ArrayList<ConversionHistoryEntry>();
					conversionHistoryHoldertemp.setListConversionHistoryEntries(listConversionHistoryEntriesBlankList);
					result.setConversionHistoryHolder(conversionHistoryHoldertemp);
				}
				
				// Success is logged as the text Successful followed by the whole result, instead
				// of through handleRespondCode as elsewhere.
				result.setCode(RespondCodes.SUCCESS);
				result.setStatus("SUCCESS");
				logger.info("Successful");
				logger.info(result);

			} else{
				// Any status other than SUCCESS becomes ERROR_UNKNOWN_ERROR; the server's code is
				// not examined.
				result = new GetClickHistoryResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);	
				logger.info(client.handleRespondCode(result.getCode()));
			}
				
			return result;	
	
		} catch (JSONException exc) {
			exc.printStackTrace();
			result = new GetClickHistoryResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new GetClickHistoryResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;
	}
	
	/**
	 * Enables the mobile of a user
	 * @param registerUserDetails Details needed for enabling mobile
	 * @return EnableMobileResultEntity with the respond code of the service
	 */
	public EnableMobileResultEntity enableMobile(EnableMobileDetailsEntity registerUserDetails){
		logger.info("enableMobile");
    	// No local validation is done; the details object goes straight into the enableMobile
    	// request.
    	List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(registerUserDetails);
    	String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "enableMobile", parameters);
    	logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
    	EnableMobileResultEntity resultEntity = null;
        try {
        	
            JSONObject result = JsonReader.readJsonFromUrl(serviceUrl);
            logger.info(result);
            // status and code are read before recording, so a reply missing either key is not
            // recorded and ends in the generic catch below.
            String status = result.getString("status");
            String code = result.getString("code");   
            client.addWebServiceCall(serviceUrl, result.toString());
            resultEntity = new EnableMobileResultEntity();
            // The server's status is copied as is, while the code is mapped separately, so status
            // and code are not forced to agree.
            resultEntity.setStatus(status);
            
            // The code starts as SUCCESS, and each listed code string that matches replaces it. A
            // reply whose code is none of these keeps SUCCESS as its code, whatever status was
            // copied above.
            RespondCodes respondCode = RespondCodes.SUCCESS;
            if(code.equals("ERROR_INTERNAL_SERVER_ERROR")){
            	respondCode = RespondCodes.ERROR_INTERNAL_SERVER_ERROR;
            }
            if(code.equals("ERROR_DEVICE_ALREADY_LISTED")){
            	respondCode = RespondCodes.ERROR_DEVICE_ALREADY_LISTED;
            }
            if(code.equals("ERROR_INVALID_APPLICATION")){
            	respondCode = RespondCodes.ERROR_INVALID_APPLICATION;
            }
            if(code.equals("ERROR_INVALID_APPLICATION")){
            	respondCode = RespondCodes.ERROR_INVALID_APPLICATION;
            }
            if(code.equals("ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND")){
            	respondCode = RespondCodes.ERROR_USER_WITH_GIVEN_PHONE_NUMBER_NOT_FOUND;
            }
            if(code.equals("ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND")){
            	respondCode = RespondCodes.ERROR_USER_WITH_GIVEN_PASSWORD_NOT_FOUND;
            }
            resultEntity.setCode(respondCode);
            		           
        } catch(Exception exc) {
        	// Every exception type is caught here, JSON, I/O and runtime alike, and each becomes
        	// status FAILED with ERROR_UNKNOWN_ERROR. Only the stack trace is printed; nothing
        	// goes through handleRespondCode.
        	exc.printStackTrace();

        	resultEntity = new EnableMobileResultEntity();
            resultEntity.setStatus("FAILED");
        	resultEntity.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
        	
        }
        
        return resultEntity;
    }
	
	/**
	 * Logs in user with device info 
	 * @param loginUserDetails Details needed for login
	 * @return LoginResultEntity
	 */
	public LoginResultEntity loginUserWtihDeviceInfo(UserDetailsEntity loginUserDetails) {
		logger.info("loginUserWithDeviceInfo");
		// No local validation is done; the details object is sent as is to the
		// loginUserWithDeviceInfo operation.
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(loginUserDetails);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "loginUserWithDeviceInfo", parameters);
		logger.info(serviceUrl.substring(0, serviceUrl.indexOf('?')));
		LoginResultEntity result = null;
		try {			 
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);
			String status = json.getString("status");
			String code = json.getString("code");
			
			client.addWebServiceCall(serviceUrl, json.toString());
			
			// The two device-login error codes return at once and win over the status. Any other
			// reply with status SUCCESS is parsed as a login.
			if(code.equals("ERROR_USER_NOT_FOUND")){
				result = new LoginResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_NOT_FOUND);
				logger.info(client.handleRespondCode(result.getCode()));
				return result;
			}
			
			if(code.equals("ERROR_INVALID_USER_DATA")){
				result = new LoginResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INVALID_USER_DATA);	
				logger.info(client.handleRespondCode(result.getCode()));
				return result;
			} 
			
			if(status.equals("SUCCESS")) {
				// User data parsing matches loginUser except that overEighteen is not read and no
				// DEVELOPER override is applied.
				String userDataStr = json.get("userData").toString();
	    		 JSONObject userDataJSON = new JSONObject(userDataStr);
	    		 
	    		 UserDetailsEntity userDataObject = new UserDetailsEntity();
	    		 
	    		 if(userDataJSON.has("registrationTime")){
	    			 String registrationTimeResult = userDataJSON.getString("registrationTime");
	    			 DateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aa",Locale.ENGLISH);
	    			 Date registrationTime = null;
					try {
						registrationTime = format.parse(registrationTimeResult);
					} catch (ParseException e1) {
						registrationTime = new Date();
					}
	    			 userDataObject.setRegistrationTime(registrationTime);
		    	}
	    		 
	    		 if(userDataJSON.has("locale")){
	    			 String locale = userDataJSON.getString("locale");
	    			 userDataObject.setLocale(locale);
		    	}
	    		 
	    		 if(userDataJSON.has("male")){
	    			userDataJSON.getBoolean("male");
	    		 }
	    		 
	    		 if(userDataJSON.has("countryCode")){
	    			 String countryCode = userDataJSON.getString("countryCode");
	    			 userDataObject.setCountryCode(countryCode); 
	    		 }
	    		 if(userDataJSON.has("mac")){
	    			 String mac = userDataJSON.getString("mac");
	    			 userDataObject.setMac(mac);
	    		 }
	    		 
	    		 if(userDataJSON.has("password")){
	    			 userDataJSON.getString("password");
	    		 }
	    		 
	    		 if(userDataJSON.has("realmId")){
	    			 int realmId = userDataJSON.getInt("realmId");   			 
	    			 userDataObject.setRealmId(realmId);
	    		 }
	    		 
	    		 if(userDataJSON.has("ageRange")){
	    			 String ageRange = userDataJSON.getString("ageRange");
	    			 userDataObject.setAgeRange(ageRange);
	    		 }
	    		 
	    		 if(userDataJSON.has("id")){
	    			 int id = userDataJSON.getInt("id");   			 
	    			 userDataObject.setId(id);
	    		 }
	    		 
	    		 if(userDataJSON.has("secretQuestion")){
	    			 String secretQuestion = userDataJSON.getString("secretQuestion");
	    			 userDataObject.setSecretQuestion(secretQuestion);
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneNumber")){
	    			 String phoneNumber = userDataJSON.getString("phoneNumber");
	    			 userDataObject.setPhoneNumber(phoneNumber);
	    		 }
	    		 
	    		 if(userDataJSON.has("altabelUserId")){
	    			 int altabelUserId = userDataJSON.getInt("altabelUserId");
	    			 userDataObject.setAltabelUserId(altabelUserId);
	    		 }
	    		 
	    		 if(userDataJSON.has("email")){
	    			 String email = userDataJSON.getString("email");
	    			 userDataObject.setEmail(email);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("systemInfo")){
	    			 String systemInfo = userDataJSON.getString("systemInfo");
	    			 userDataObject.setSystemInfo(systemInfo);   			 
	    		 }
	    		 
	    		 // The later phoneNumberExt block overwrites this value when both keys are
	    		 // present.
	    		 if(userDataJSON.has("phoneNumberExtension")){
	    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExtension");
	    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneNumberExt")){
	    			 String phoneNumberExt = userDataJSON.getString("phoneNumberExt");
	    			 userDataObject.setPhoneNumberExt(phoneNumberExt);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("phoneId")){
	    			 String phoneId = userDataJSON.getString("phoneId");
	    			 userDataObject.setPhoneId(phoneId);
	    		 }
	    		 
	    		 if(userDataJSON.has("gender")){
	    			 String gender = userDataJSON.getString("gender");
	    			 userDataObject.setGender(gender);
	    		 }
	    		 
	    		 if(userDataJSON.has("fullName")){
	    			 String fullName = userDataJSON.getString("fullName");
	    			 userDataObject.setFullName(fullName);
	    		 }
	    		 
	    		 if(userDataJSON.has("deviceId")){
	    			 String deviceId = userDataJSON.getString("deviceId");
	    			 userDataObject.setDeviceId(deviceId);
	    		 }
	    		 
	    		 if(userDataJSON.has("idfa")){
	    			 String idfa = userDataJSON.getString("idfa");
	    			 userDataObject.setIdfa(idfa);
	    		 }
	    		 
	    		 if(userDataJSON.has("securityAnswer")){
	    			 String securityAnswer = userDataJSON.getString("securityAnswer");
	    			 userDataObject.setSecurityAnswer(securityAnswer);	    			
	    		 }
	    		 
	    		 if(userDataJSON.has("miscData")){
	    			 String miscData = userDataJSON.getString("miscData");
	    			 userDataObject.setMiscData(miscData);	    			 
	    		 }
	    		 
	    		 if(userDataJSON.has("numberOfSuccessfulInvitations")){
	    			 int numberOfSuccessfulInvitations = userDataJSON.getInt("numberOfSuccessfulInvitations");
	    			 userDataObject.setNumberOfSuccessfulInvitations(numberOfSuccessfulInvitations);
	    		 }
	    		 
				result = new LoginResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.SUCCESS);
				result.setUserData(userDataObject);
				
				//Also parse uiStateHolder
				UiStateHolderEntity uiStateHolder = new UiStateHolderEntity();
				// uiStateHolder and displayReferrralInvite are required on success, as in
				// loginUser; a missing key turns the result into ERROR_INTERNAL_SERVER_ERROR.
				String uiStateHolderObjectStr = json.get("uiStateHolder").toString();
				JSONObject uiStateHolderObjectJSON = new JSONObject(uiStateHolderObjectStr);
					boolean displayReferrralInvite = uiStateHolderObjectJSON.getBoolean("displayReferrralInvite");
					uiStateHolder.setDisplayReferrralInvite(displayReferrralInvite);
					
				result.setUiStateHolder(uiStateHolder);
				
				logger.info(client.handleRespondCode(result.getCode()));

			}else{
				// A non-SUCCESS status with any code other than the two handled above becomes
				// ERROR_UNKNOWN_ERROR.
				result = new LoginResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);	
				logger.info(client.handleRespondCode(result.getCode()));
			}
			return result;	
			
		} catch (JSONException exc) {
			result = new LoginResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);		
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new LoginResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		
		return result ;
	}
	
	/**
	 * Used to check whether the user is registered with the device
	 * @param details Details needed to check the user registration with device
	 * @return IsUserRegisteredWithDeviceResultEntity
	 */
	public IsUserRegisteredWithDeviceResultEntity isUserRegisteredWithDevice(IsUserRegisteredWithDeviceDetailsEntity details) {
		logger.info("isUserRegisteredWithDevice");
		// No local validation; the request is built straight from the details object, and the full
		// URL with its query is logged.
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "isUserRegisteredWithDevice", parameters);
		logger.info(serviceUrl);
		IsUserRegisteredWithDeviceResultEntity result = null;
		try {			 
			JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
			logger.info(json);
			String status = json.getString("status");
			String code = json.getString("code");
			
			client.addWebServiceCall(serviceUrl, json.toString());
					
			// A SUCCESS status returns OK_NO_CONTENT rather than SUCCESS, and nothing else is read
			// from the reply.
			if(status.equals("SUCCESS")){
				result = new IsUserRegisteredWithDeviceResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.OK_NO_CONTENT);
				logger.info(client.handleRespondCode(result.getCode()));
				return result;
			}
			
			// Three failure codes are mapped in turn, each returning at once. A non-success reply
			// with any other code leaves the try block and falls through to the
			// ERROR_UNKNOWN_ERROR result at the end.
			if(code.equals("ERROR_INVALID_USER_DATA")){
				result = new IsUserRegisteredWithDeviceResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INVALID_USER_DATA);	
				logger.info(client.handleRespondCode(result.getCode()));
				return result;
			}
			
			if(code.equals("ERROR_INTERNAL_SERVER_ERROR")){
				result = new IsUserRegisteredWithDeviceResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);	
				logger.info(client.handleRespondCode(result.getCode()));
				return result;
			}
			if(code.equals("ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED")){
				result = new IsUserRegisteredWithDeviceResultEntity();
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_USER_UNDER_GIVEN_PHONE_NUMBER_ALREADY_REGISTERED);	
				logger.info(client.handleRespondCode(result.getCode()));
				return result;
			}
		
			
		} catch (JSONException exc) {
			result = new IsUserRegisteredWithDeviceResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);		
			logger.info(client.handleRespondCode(result.getCode()));
			// Both catch blocks return directly, so the trailing unknown-error result is reached
			// only when no branch in the try matched.
			return result;
		} catch (IOException exc) {
			result = new IsUserRegisteredWithDeviceResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
			return result;
		}
		result = new IsUserRegisteredWithDeviceResultEntity();
		result.setStatus("ERROR");
		result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);	
		logger.info(client.handleRespondCode(result.getCode()));
		return result ;
	}
	
    /**
     * Used to change device tracking.
     * @param user Details needed to change device tracking
     * @return ChangeDeviceTrackingResultEntity
     */
   public ChangeDeviceTrackingResultEntity changeDeviceTracking(ChangeDeviceTrackingDetailsEntity user){
	   logger.info("changeDeviceTrackingDetailsEntity");
	 //Build the request parameters from the details object.
    	List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(user);
    	// Built from the details object with no local checks; the full URL, query included, is
    	// logged.
    	String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "changeDeviceTracking", parameters);
    	logger.info(serviceUrl);
    	ChangeDeviceTrackingResultEntity result = null;
    	try {
    		JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
    		logger.info(json);
    		String status = json.getString("status");
    		String code = json.getString("code");
    		
    		client.addWebServiceCall(serviceUrl, json.toString());
    		
			// SUCCESS maps to OK_NO_CONTENT, as in isUserRegisteredWithDevice.
			if(status.equals("SUCCESS")){
				result = new ChangeDeviceTrackingResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.OK_NO_CONTENT);	
				logger.info(client.handleRespondCode(result.getCode()));
			} else {
				result = new ChangeDeviceTrackingResultEntity();
				result.setStatus("ERROR");
				// Two codes are mapped by separate if statements. For any other code this method
				// never calls setCode, so handleRespondCode receives whatever code a new
				// ChangeDeviceTrackingResultEntity holds.
				if(code.equals("ERROR_DEVICE_ALREADY_LISTED"))
					result.setCode(RespondCodes.ERROR_DEVICE_ALREADY_LISTED);	
				if(code.equals("ERROR_USER_INVALID_EMAIL"))
					result.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);	
				logger.info(client.handleRespondCode(result.getCode()));
			}
		
			return result;
		} catch (JSONException exc) {
			result = new ChangeDeviceTrackingResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));

		} catch (IOException exc) {
			result = new ChangeDeviceTrackingResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
		return result;
   }
   
   /**
    * This method is used to enable device tracking.
    * @param details particular user details
    * @return EnableChangeDeviceTrackingResultEntity
    */
   public EnableChangeDeviceTrackingResultEntity enableChangeDeviceTracking(EnableChangeDeviceTrackingDetailsEntity details){
	   logger.info("enableChangeDeviceTrackingDetailsEntity");
		   //Build the request parameters from the details object.
    	List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
    	String serviceUrl = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "enableChangeDeviceTracking", parameters);
    	logger.info(serviceUrl);
    	EnableChangeDeviceTrackingResultEntity result = null;
    	try {
    		JSONObject json = JsonReader.readJsonFromUrl(serviceUrl);
    		logger.info(json);
    		// Here the reply is recorded before status and code are read, so even a reply missing
    		// them is recorded, unlike changeDeviceTracking.
    		client.addWebServiceCall(serviceUrl, json.toString());
    		String status = json.getString("status");
    		String code = json.getString("code");
			if(status.equals("SUCCESS")){
				result = new EnableChangeDeviceTrackingResultEntity();
				result.setStatus("SUCCESS");
				result.setCode(RespondCodes.OK_NO_CONTENT);	
				logger.info(client.handleRespondCode(result.getCode()));
			} else {
				result = new EnableChangeDeviceTrackingResultEntity();
				result.setStatus("ERROR");
				// ERROR_USER_INVALID_EMAIL and ERROR_NO_MIGRATION are mapped; other codes leave
				// setCode uncalled, as in changeDeviceTracking.
				if(code.equals("ERROR_USER_INVALID_EMAIL")){
					result.setCode(RespondCodes.ERROR_USER_INVALID_EMAIL);
				}
				if(code.equals("ERROR_NO_MIGRATION")){
					result.setCode(RespondCodes.ERROR_NO_MIGRATION);
				}
				logger.info(client.handleRespondCode(result.getCode()));
			}
		} catch (JSONException exc) {
			result = new EnableChangeDeviceTrackingResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			logger.info(client.handleRespondCode(result.getCode()));
		} catch (IOException exc) {
			result = new EnableChangeDeviceTrackingResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			logger.info(client.handleRespondCode(result.getCode()));
		}
    	// Single exit point: success, mapped errors and both catch paths all return through here,
    	// unlike changeDeviceTracking, which returns from inside the try.
    	return result;
   }
}

/*
 * Turns an object's fields into query parameters and assembles the GET URL for a service under the
 * /ab/svc/v1/ path. getWebServiceParametersFromObject reads the entity's declared fields by
 * reflection. generateURL then sorts that list in place and renders it twice: once URL-encoded for
 * sending and once raw for signing. When a phoneNumber parameter is present, it appends a hashkey:
 * the lowercase hex SHA-1 of the raw URL, the API key and the phone number. Callers get their
 * parameter list back reordered.
 */
package sdk.core.services;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import sdk.core.utils.LoggerHandler;

/**
 * This class is used as a library for web services calls to the ad network server.
 */
public class WebServiceUtils {
	/**
	 * This method is used to generate URL parameters with/without encoding
	 * 
	 * @param parameters The list of parameters
	 * @param tobeEncoded Encoding Flag
	 * @return String
	 */
	private static String generateParametersURL(List<WebServiceParameter> parameters, boolean tobeEncoded){
		// Sorting by name in place gives the encoded and raw renderings the same order, so the
		// hash input does not depend on the order in which the list was filled.
		Collections.sort(parameters);
		StringBuilder parametersStringBuilder = new StringBuilder();
		
		for (WebServiceParameter webServiceParameter : parameters) {
			// Null or empty names are dropped; each kept pair adds a leading '&', so the result is
			// empty or starts with '&', e.g. "&locale=en&versionNumber=2".
			if(webServiceParameter.getName() == null || webServiceParameter.getName().length() <= 0)
				continue;
			// Values are encoded only when the caller asks and the parameter allows it; otherwise
			// they are appended as is, and a null value appears as the text null.
			if(tobeEncoded && webServiceParameter.isEncoded()){
				try {
					parametersStringBuilder.append("&"+webServiceParameter.getName() +"="+ URLEncoder.encode(webServiceParameter.getValue(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {		
					// the parameter is left out
				}
			}else{
				parametersStringBuilder.append("&"+webServiceParameter.getName() +"="+ webServiceParameter.getValue());
			}
		}
		
		return parametersStringBuilder.toString();
	}
	
	/**
	 * This method is used to generate the Hash code for the web service URL
	 * @param apiKey The API Key
	 * @param url The web service URL
	 * @param phoneNumber User's phone number
	 * @return String
	 */
	private static String generateHashCodeForURL(String apiKey, String url, String phoneNumber){
		// The hash input joins url, apiKey and phoneNumber with no separator, and url already ends
		// with the raw parameter string.
		String urlTemp = url+apiKey+phoneNumber;

		String result = null;	
		try {
			byte[] bytes = urlTemp.getBytes("UTF-8");
			// Hex.encodeHex already gives lowercase digits, so the result is 40 hex characters; if
			// UTF-8 were unsupported, null would be returned and appended as "hashkey=null".
			result = new String(Hex.encodeHex(DigestUtils.sha(bytes)));
			result = result.toLowerCase();
		} catch (UnsupportedEncodingException e) {
			// result stays null
		}	
		
		return result;
	}
	
	/**
	 * This method will generate the web service URL.
	 * <p>By default the port will be 80</p>
	 * @param ip Server IP
	 * @param apiKey API Key
	 * @param serviceName Service name
	 * @param serviceParameterList Parameters List
	 * @return String Web service URL
	 */
	public static String generateURL(String ip, String apiKey, String serviceName, List<WebServiceParameter> serviceParameterList) {
		return generateURL(ip, 80, apiKey, serviceName, serviceParameterList);
	}


	/**
	 * This method will generate the web service URL
	 * @param ip Server IP
	 * @param port Server Port
	 * @param apiKey API Key
	 * @param serviceName Service name
	 * @param serviceParameterList Parameters List
	 * @return String Web service URL
	 */
	public static String generateURL(String ip, int port, 
			String apiKey, String serviceName, List<WebServiceParameter> serviceParameterList) {	
		long startTime = System.currentTimeMillis();
		String url = "";

		if(port == 80){
			url = "http://" + ip + "/ab/svc/v1/" + serviceName + "?";
		}else{
			url = "http://" + ip + ":" + port + "/ab/svc/v1/" + serviceName + "?";
		}

		String parametersURLEncoded = generateParametersURL(serviceParameterList, true);
		String parametersURLNonEncoded = generateParametersURL(serviceParameterList, false);

		// Only the first parameter named exactly phoneNumber is used; without one the URL gets no
		// hashkey and no timing log.
		String phoneNumber = "";
		for (WebServiceParameter wsP : serviceParameterList) {
			if(wsP.getName().equals("phoneNumber")){
				phoneNumber = wsP.getValue();
				break;
			}
		}

		if(phoneNumber.length() != 0){
			String hasCodeResult = generateHashCodeForURL(apiKey, url+parametersURLNonEncoded, phoneNumber);
			url = url + parametersURLEncoded + "&hashkey="+hasCodeResult;
			long endTime = System.currentTimeMillis();
			long processingTime = endTime - startTime;
			LoggerHandler.getInstance().info("URL assembled in:"+processingTime+"ms,");
		}else{
			url = url + parametersURLEncoded;
		}

		return url;
	}

	/**
	 * This method generate the web service parameter list based on a class member variable.
	 * <p>Non-null String fields, non-zero int fields and double and boolean fields are used.</p>
	 * @param entity Object to be use
	 * @return List<WebServiceParameter> List of web service parameters
	 */
	public static List<WebServiceParameter> getWebServiceParametersFromObject(Object entity){
		long startTime = System.currentTimeMillis(); 
		List<WebServiceParameter> listWebServiceParameters = new ArrayList<WebServiceParameter>();
		// Only fields declared by the entity's own class are read, not inherited ones, and their
		// order does not matter because generateURL sorts the list.
		Field fieldList[] = entity.getClass().getDeclaredFields();
		// This flag never changes, so every produced parameter is marked for URL encoding.
		boolean sensitiveData = true;
		for (Field field : fieldList) {
			field.setAccessible(true);
			try {
				if(field.getType() == String.class){
					if(field.get(entity) != null)
						listWebServiceParameters.add(new WebServiceParameter(field.getName(), (String)field.get(entity), sensitiveData));
				}
				else
					if((field.getType() == int.class ||
					field.getType() == double.class ||
					field.getType() == boolean.class)){
					
					// An int of 0 is treated as unset and skipped, while double and boolean fields
					// are always sent, so false and 0.0 appear. Fields of any other type, such as
					// long or Integer, are ignored.
					if(field.getType() == int.class && (Integer)field.get(entity) == 0)
						continue;
					
					listWebServiceParameters.add(new WebServiceParameter(field.getName(),String.valueOf(field.get(entity)), sensitiveData));
				}				
			} catch (Exception e) {
				// unreadable fields are skipped
			}
		}
		
		long endTime = System.currentTimeMillis();
		long processingTime = endTime - startTime;
		LoggerHandler.getInstance().info("Generated WebServiceParameters completed in:"+processingTime+"ms,");
		return listWebServiceParameters;
	}
}

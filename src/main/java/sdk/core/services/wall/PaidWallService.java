/*
 * Calls two remote wall endpoints through the shared client and turns each JSON reply into a
 * result entity that carries a status string and a RespondCodes value. Both public methods follow
 * the same path: they build parameters from the details object with WebServiceUtils, generate a
 * URL from the client's address, port and API key plus an endpoint name, and read the JSON. They
 * then record the call on the client and map known error markers to codes before parsing the
 * success payload. A JSONException becomes an internal-server-error code and an IOException
 * becomes a server-not-responding code. Only the composite-wall method checks device fields first,
 * using the private validators, and it makes no request when a check fails.
 */
package sdk.core.services.wall;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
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
 * This class is responsible for calling end-point related to the composite offer wall.
 */
public class PaidWallService {

	/**
	 * Shared logger obtained once in the constructor; it receives the method name, the URL and the
	 * parsed JSON of each call.
	 */
	private Logger					logger;
	/**
	 * Supplies the host, port and API key for every URL, and receives each URL together with its
	 * raw JSON reply through addWebServiceCall.
	 */
	private Client client;
	
	/**
	 * Public constructor for this class.
	 * 
	 * @param client SDK client. 
	 */
	public PaidWallService(Client client) 
	{
		// Both public methods read the client without checking it, so a null client is rejected
		// here rather than failing later inside a call.
		if(client == null)
			throw new IllegalArgumentException("Invalid client.");
		
		this.logger		= LoggerHandler.getInstance();
		this.client	= client;
	}
	
	/**
	 * This method calls the end-point responsible for returning the list of targeted wall ids.
	 * 
	 * @param details Parameters given by developer.
	 * @return Result from the end-point call.
	 */
	public TargetWallResultEntity getTargetWallIds(TargetWallDetailsEntity details)
	{
		logger.info("getTargetWallIds");
		// Stays null only until a branch below runs; every path through the method, including both
		// catch blocks, assigns a new entity before the return.
		TargetWallResultEntity result = null;

		
		// A negative user id is rejected locally with no request; zero and positive ids go to the
		// server, so -1 yields ERROR_USER_INVALID_ID at once.
		if(details.getUserId() < 0) {
			result = new TargetWallResultEntity();
			result.setStatus("ERROR");
			result.setCode(RespondCodes.ERROR_USER_INVALID_ID);
		} else {
			List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details); 
			String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "getTargetedWallIds", parameters);
			JSONObject json = null;
			
			try
			{
				logger.info(url);
				
				json = JsonReader.readJsonFromUrl(url);
	
				// getString throws JSONException when a key is missing, so a reply lacking any of
				// these three fields ends in ERROR_INTERNAL_SERVER_ERROR and is never recorded on
				// the client.
				String status = json.getString("status");
				String code = json.getString("code");
				String errorMessage = json.getString("errorMessage");
				
				logger.info(json);
				
				client.addWebServiceCall(url, json.toString());
				
				// The error markers are substring-matched in errorMessage and checked before
				// status, so a reply whose message contains a known marker is an error even if its
				// status says SUCCESS.
				if(errorMessage.contains("ERROR_USER_WITH_GIVEN_ID_NOT_FOUND")) {
					result = new TargetWallResultEntity();
					result.setStatus("ERROR");
					result.setCode(RespondCodes.ERROR_USER_WITH_GIVEN_ID_NOT_FOUND);
				} else if(errorMessage.contains("ERROR_AD_NETWORK_NOT_FOUND")) {
					result = new TargetWallResultEntity();
					result.setStatus("ERROR");
					result.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
				} else if(errorMessage.contains("ERROR_INTERNAL_SERVER_ERROR")) {
					result = new TargetWallResultEntity();
					result.setStatus("ERROR");
					result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				} else if(status.contains("SUCCESS")) {
					result = new TargetWallResultEntity();
					
					// A successful reply without idList still returns SUCCESS, but the id list is
					// left unset rather than set to an empty list.
					if(json.has("idList")) {
						
						JSONArray jsonArray = json.getJSONArray("idList");
				        ArrayList<Integer> idList = new ArrayList<Integer>();

				        for(int i = 0; i < jsonArray.length(); i++)
				        {
				        	// Each element is cast from Object to int, so the array elements are
				        	// expected to be JSON integers.
				        	int value = (int) jsonArray.get(i);
				        	idList.add(value);
				        }
						
						result.setIdList(idList);
					}
					
					result.setStatus("SUCCESS");
					result.setCode(RespondCodes.SUCCESS);

				} else { //UNKNOWN
					result = new TargetWallResultEntity();
					
					result.setStatus("ERROR");
					result.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				}
			} catch (JSONException e) {
				result = new TargetWallResultEntity();
				
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			} catch (IOException e) {
				result = new TargetWallResultEntity();
				
				result.setStatus("ERROR");
				result.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			}
		}
		
		return result;
	}	
	
	/**This method call the end-point responsible for returning offer wall from multiple networks in a single JSON response. 
	 * 
	 * @param details Parameters given by developer.
	 * @return Result from the end-point call.
	 */
	public CompositeWallResultEntity getCompositeOfferWall(CompositeWallDetailsEntity details)
	{
		logger.info("getCompositeOfferWall");
		CompositeWallResultEntity compositeWallResultEntity = null;		
		// The URL is built and logged before validation, so it is logged even when a check below
		// rejects the request and no call is made.
		List<WebServiceParameter> parameters = WebServiceUtils.getWebServiceParametersFromObject(details);
		
		String url = WebServiceUtils.generateURL(client.getIp(), client.getPort(), client.getApiKey(), "getTargetedWall", parameters);
		logger.info(url);
		
		JSONObject json;
		
		// The checks run in the order IDFA, GAID, user agent, device type, and the first failure
		// decides the code; both IDFA and GAID must be non-null for a request to be sent.
		if(validateIdfa(details.getIdfa()) == false) {
			compositeWallResultEntity = new CompositeWallResultEntity();
			compositeWallResultEntity.setStatus("ERROR");
			compositeWallResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_IDFA);
		} else if(validateGaid(details.getGaid()) == false) {
			compositeWallResultEntity = new CompositeWallResultEntity();
			compositeWallResultEntity.setStatus("ERROR");
			compositeWallResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_GAID);
		} else if(validateUa(details.getUa()) == false) {
			compositeWallResultEntity = new CompositeWallResultEntity();
			compositeWallResultEntity.setStatus("ERROR");
			compositeWallResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_UA);
		} else if(validateDeviceType(details.getDeviceType()) == false) {
			compositeWallResultEntity = new CompositeWallResultEntity();
			compositeWallResultEntity.setStatus("ERROR");
			compositeWallResultEntity.setCode(RespondCodes.ERROR_OFFER_INVALID_DEVICE_TYPE);
		} else {			
			try
			{
				json = JsonReader.readJsonFromUrl(url);
				logger.info(json);

				// Unlike getTargetWallIds, the error markers here are matched against the code
				// field, and no errorMessage field is read or required.
				String status = json.getString("status");
				String code = json.getString("code");
			
				logger.info(status);

				client.addWebServiceCall(url, json.toString());
				
				if(code.contains("ERROR_OFFER_NOT_FOUND")) {
					compositeWallResultEntity = new CompositeWallResultEntity();
					compositeWallResultEntity.setStatus("ERROR");
					compositeWallResultEntity.setCode(RespondCodes.ERROR_OFFER_NOT_FOUND);
				} else if(code.contains("ERROR_AD_NETWORK_NOT_FOUND")) {
					compositeWallResultEntity = new CompositeWallResultEntity();
					compositeWallResultEntity.setStatus("ERROR");
					compositeWallResultEntity.setCode(RespondCodes.ERROR_AD_NETWORK_NOT_FOUND);
				} else if(code.contains("ERROR_INTERNAL_SERVER_ERROR")) {
					compositeWallResultEntity = new CompositeWallResultEntity();
					compositeWallResultEntity.setStatus("ERROR");
					compositeWallResultEntity.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
				} else if(status.contains("SUCCESS")) {
					// getJSONObject throws when multiOfferWall is missing; the catch below then
					// replaces the result with a new entity carrying ERROR_INTERNAL_SERVER_ERROR.
					JSONObject multiOfferWall = json.getJSONObject("multiOfferWall");
				
					compositeWallResultEntity = new CompositeWallResultEntity();
					// SUCCESS is set before the payload is parsed, but any JSONException raised
					// further down discards this entity in favour of a fresh error entity.
					compositeWallResultEntity.setCode(RespondCodes.SUCCESS);
					compositeWallResultEntity.setStatus("SUCCESS");
					
					if(multiOfferWall.has("id"))
						compositeWallResultEntity.setId(multiOfferWall.getString("id"));
					
					if(multiOfferWall.has("compositeOfferWallName"))
						compositeWallResultEntity.setCompositeOfferWallName(multiOfferWall.getString("compositeOfferWallName"));
					
					// The timestamp is kept as the decimal text of the long. Once
					// generationTimestamp is present, generationTime must also be present, because
					// getString throws without it.
					if(multiOfferWall.has("generationTimestamp")) {
						compositeWallResultEntity.setGenerationTimestamp(String.valueOf(multiOfferWall.getLong("generationTimestamp")));
						String generationTimeString = multiOfferWall.getString("generationTime");
				    
						// The pattern expects text such as yyyy-MM-dd HH:mm:ss, read in the JVM's
						// default time zone; a parse failure is swallowed and leaves the
						// generation time unset without failing the call.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

				        try {
				            Date date = df.parse(generationTimeString);				            
				            compositeWallResultEntity.setGenerationTime(date);
				        } catch (ParseException e) {
				        	//Unsuccess parse date...
				        }
					}

						
					// The list is always attached to the result, so a reply without offerWalls
					// produces an empty list rather than null.
					List<OfferWallEntity> offerWalls = new ArrayList<OfferWallEntity>();
					if(multiOfferWall.has("offerWalls")) {
						JSONArray offerWallsResult = multiOfferWall.getJSONArray("offerWalls");
					
						for(int i = 0; i < offerWallsResult.length(); i++) {
							OfferWallEntity offerWall = new OfferWallEntity();
	
							JSONObject offerWallObject = (JSONObject) offerWallsResult.getJSONObject(i);
							
							if(offerWallObject.has("adProviderCodeName"))
								offerWall.setAdProviderCodeName(offerWallObject.getString("adProviderCodeName"));
							
							if(offerWallObject.has("generationTime")) {
								String generationWallTimeResult = offerWallObject.getString("generationTime");
							    
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
								try {
									Date date = df.parse(generationWallTimeResult);							
									offerWall.setGenerationTime(date);
								} catch (ParseException e) {
						        	//Unsuccess parse date...
								}
							}
							
							if(offerWallObject.has("id"))
								offerWall.setId(offerWallObject.getString("id"));
							
							if(offerWallObject.has("offerWallName"))
								offerWall.setOfferWallName(offerWallObject.getString("offerWallName"));

							// Each stat entry is a single string in name:value form; the text
							// after the first colon is stored, so number_of_generated_offers:12
							// sets the generated-offers count to "12".
							if(offerWallObject.has("listOfferStats")) {
								JSONArray listOfferStats = offerWallObject.getJSONArray("listOfferStats");
								
								for(int statsIndex = 0; statsIndex < listOfferStats.length(); statsIndex++) {
									String currentListOfferStatsElement = listOfferStats.getString(statsIndex);
									
									if(currentListOfferStatsElement.contains("number_of_requested_offers")) 
										offerWall.setNumberOfRequestedStats(currentListOfferStatsElement.split(":")[1]);
						
									if(currentListOfferStatsElement.contains("number_of_offers_in_selection_pool")) 
										offerWall.setNumberOfOffersInSelectionPool(currentListOfferStatsElement.split(":")[1]);
						
									if(currentListOfferStatsElement.contains("number_of_generated_offers")) 
										offerWall.setNumberOfGeneratedOffers(currentListOfferStatsElement.split(":")[1]);
						
								}
							}
							
							// As with the walls, each wall always receives an offer list, which is
							// empty when the offers key is absent.
							List<OfferEntity> offerList = new ArrayList<OfferEntity>();
							if(offerWallObject.has("offers")) {						
								JSONArray offerWallOffers = offerWallObject.getJSONArray("offers");

								for(int j = 0; j < offerWallOffers.length(); j++) {
									
									JSONObject offerWallOfferObject = (JSONObject) offerWallOffers.getJSONObject(j);
									
									OfferEntity offer = new OfferEntity();
									
									if(offerWallOfferObject.has("id"))
										offer.setId(offerWallOfferObject.getString("id"));
									
									if(offerWallOfferObject.has("internalNetworkId"))
										offer.setInternalNetworkId(offerWallOfferObject.getInt("internalNetworkId"));
									
									if(offerWallOfferObject.has("sourceId"))
										offer.setSourceId(offerWallOfferObject.getString("sourceId"));
									
									if(offerWallOfferObject.has("title"))
										offer.setTitle(offerWallOfferObject.getString("title"));
									
									if(offerWallOfferObject.has("description")) {
										offer.setDescription(offerWallOfferObject.getString("description"));
										
										String description = offer.getDescription();
										
										// The platform line separator is passed to replaceAll as a
										// regular expression, and a second pass then removes any
										// remaining lone CR or LF; for example, a\r\nb becomes ab
										// on any platform.
										description = description.replaceAll(System.getProperty("line.separator"), "");
										description = description.replaceAll("\\r|\\n", "");
										offer.setDescription(description);
									}
									
									if(offerWallOfferObject.has("adProviderCodeName"))
										offer.setAdProviderCodeName(offerWallOfferObject.getString("adProviderCodeName"));
									
									if(offerWallOfferObject.has("url"))
										offer.setUrl(offerWallOfferObject.getString("url"));
				
									if(offerWallOfferObject.has("previewUrl"))
										offer.setPreviewUrl(offerWallOfferObject.getString("previewUrl"));
				
									if(offerWallOfferObject.has("callToAction"))
										offer.setCallToAction(offerWallOfferObject.getString("callToAction"));
									
									if(offerWallOfferObject.has("trackingRequirements")) {
										
										// Collected into a HashSet, so duplicate requirements
										// collapse and array order is not kept; the same applies
										// to country codes and target devices below.
										HashSet<String> trackingRequirments = new HashSet<String>();
										
										JSONArray trackingRequirementsArray = offerWallOfferObject.getJSONArray("trackingRequirements");

							            for (int k = 0; k < trackingRequirementsArray.length(); k++)
							            {
							                trackingRequirments.add(trackingRequirementsArray.getString(k));
							            }

										offer.setTrackingRequirments(trackingRequirments);
									}
									
									if(offerWallOfferObject.has("image")) {
										
										Map<String, String> images = new HashMap<String, String>();
										
										JSONObject imagesObject = offerWallOfferObject.getJSONObject("image");
										
										// keys() is used as a raw iterator, so the warning is
										// suppressed; every key of the image object is copied with
										// its string value.
										@SuppressWarnings("unchecked")
										Iterator<String> keys = imagesObject.keys();
							
										while( keys.hasNext() ) {
										    String key = keys.next();
										    images.put(key, imagesObject.getString(key));
										}
										
										offer.setImage(images);
									}
									
									if(offerWallOfferObject.has("rating"))
										offer.setRating(offerWallOfferObject.getDouble("rating"));
				
									if(offerWallOfferObject.has("currency"))
										offer.setCurrency(offerWallOfferObject.getString("currency"));
				
									if(offerWallOfferObject.has("payout"))
										offer.setPayout(offerWallOfferObject.getDouble("payout"));

									if(offerWallOfferObject.has("payoutInTargetCurrency"))
										offer.setPayoutInTargetCurrency(offerWallOfferObject.getDouble("payoutInTargetCurrency"));
				
									if(offerWallOfferObject.has("rewardValue"))
										offer.setRewardValue(offerWallOfferObject.getDouble("rewardValue"));
				
									if(offerWallOfferObject.has("rewardCurrency"))
										offer.setRewardCurrency(offerWallOfferObject.getString("rewardCurrency"));
				
									if(offerWallOfferObject.has("revenueSplitValue"))
										offer.setRevenueSplitValue(offerWallOfferObject.getDouble("revenueSplitValue"));
				
									if(offerWallOfferObject.has("profitValue"))
										offer.setProfitValue(offerWallOfferObject.getDouble("profitValue"));
				
									if(offerWallOfferObject.has("rewardType"))
										offer.setRewardType(offerWallOfferObject.getString("rewardType"));
				
									if(offerWallOfferObject.has("incentivised"))
										offer.setIncentivised(offerWallOfferObject.getBoolean("incentivised"));
				
									if(offerWallOfferObject.has("affiliateId"))
										offer.setAffiliateId(offerWallOfferObject.getString("affiliateId"));
				
									if(offerWallOfferObject.has("supportedCountryCodes")) {
										
										HashSet<String> supportedCountryCodes = new HashSet<String>();
										
										JSONArray  supportedCountryCodesArray = offerWallOfferObject.getJSONArray("supportedCountryCodes");

							            for (int k = 0; k < supportedCountryCodesArray.length(); k++)
							            {
							            	supportedCountryCodes.add(supportedCountryCodesArray.getString(k));
							            }

										offer.setSupportedCountryCodes(supportedCountryCodes);
									}
				
									if(offerWallOfferObject.has("supportedTargetDevices")) {
										
										HashSet<String> supportedTargetDevices = new HashSet<String>();
										
										JSONArray  supportedTargetDevicesArray = offerWallOfferObject.getJSONArray("supportedTargetDevices");

							            for (int k = 0; k < supportedTargetDevicesArray.length(); k++)
							            {
							            	supportedTargetDevices.add(supportedTargetDevicesArray.getString(k));
							            }

										offer.setSupportedTargetDevices(supportedTargetDevices);
									}
				
									if(offerWallOfferObject.has("rewardPaymentInstant"))
										offer.setRewardPaymentInstant(offerWallOfferObject.getBoolean("rewardPaymentInstant"));
				
									if(offerWallOfferObject.has("rewardPaymentTopUp"))
										offer.setRewardPaymentTopUp(offerWallOfferObject.getBoolean("rewardPaymentTopUp"));
				
									offerList.add(offer);
								}
							}
							//set Offer list into the Offer wall entity
							offerWall.setOffers(offerList);
							
							offerWalls.add(offerWall);
						}
					}
	
					// Set only on the success path, after all walls parsed without a
					// JSONException.
					compositeWallResultEntity.setOfferWalls(offerWalls);
					
				} else { //UNKNOWN
					compositeWallResultEntity = new CompositeWallResultEntity();
					compositeWallResultEntity.setStatus("ERROR");
					compositeWallResultEntity.setCode(RespondCodes.ERROR_UNKNOWN_ERROR);
				}
			} catch (JSONException e) {
				compositeWallResultEntity = new CompositeWallResultEntity();
				compositeWallResultEntity.setStatus("ERROR");
				compositeWallResultEntity.setCode(RespondCodes.ERROR_INTERNAL_SERVER_ERROR);
			} catch (IOException e) {
				compositeWallResultEntity = new CompositeWallResultEntity();
				compositeWallResultEntity.setStatus("ERROR");
				compositeWallResultEntity.setCode(RespondCodes.ERROR_SERVER_NOT_RESPOND);
			}
		}
		
		return compositeWallResultEntity;
	}
	
	
	
	/**
	 * Accepts exactly "Android", "android" or "iOS"; the match is case-sensitive, so "IOS" or
	 * "ANDROID" fails, and null fails.
	 */
	private boolean validateDeviceType(String deviceType) {
		boolean result = false;
		
		if(deviceType != null) {
			if(deviceType.equals("Android") || deviceType.equals("android"))
				result = true;
			else if(deviceType.equals("iOS"))
				result = true;
		}
		
		return result;
	}
	
	/**
	 * Only null is rejected, so an empty user agent passes; the GAID and IDFA checks below follow
	 * the same rule.
	 */
	private boolean validateUa(String ua) {
		boolean result = false;
		
		if(ua != null)
			result = true;
		
		return result;
	}
	
	private boolean validateGaid(String gaid) {
		boolean result = false;
		
		if(gaid != null) {
			result = true;
		}
		
		return result;
	}
	
	private boolean validateIdfa(String idfa) {
		boolean result = false;
		
		if(idfa != null) {
			result = true;
		}
		
		return result;
	}
}

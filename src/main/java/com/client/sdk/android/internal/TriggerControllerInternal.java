/*
 * Keeps locally stored third-party trigger configurations in step with server notifications, and
 * when a trigger key is fired it decides for each stored trigger whether it may run, then queues a
 * client notification reporting the execution. Server notification data is parsed with Gson into
 * the nested configuration classes, whose toTriggerConfiguration copies restrictions, validity and
 * key onto a TriggerThirdParty row saved through the DAO. executeThirdPartyTrigger checks each
 * trigger's validity window and execution counters and persists the updated counters. It then
 * reports the run after a location request, or reports the key directly when no trigger matches.
 * Both reporting paths register a generated event id in eventIds first, and a synchronized guard
 * lets each id produce at most one notification before a notification exchange is started.
 */
package com.client.sdk.android.internal;

import android.text.format.Time;

import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.OnError;
import com.client.sdk.android.internal.database.ClientNotification;
import com.client.sdk.android.internal.database.triggers.TriggerThirdParty;
import com.client.sdk.android.internal.database.triggers.TriggerThirdPartyDao;
import com.client.sdk.android.internal.service.ServiceController;
import com.client.sdk.android.internal.service.internal.notification.NotificationResponse;
import com.client.sdk.android.internal.utils.IdHelper;
import com.client.sdk.android.internal.utils.NotificationExchangeUpdate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriggerControllerInternal {

	private final Logger log = LoggerFactory.getLogger(TriggerControllerInternal.class);
	private TriggerThirdPartyDao triggerThirdPartyDao;
	private ServiceController serviceController;
	//event id -> whether the execution for it has already been handled
	private Map<String, Boolean> eventIds; 

	public TriggerControllerInternal(TriggerThirdPartyDao triggerThirdPartyDao, ServiceController serviceController) {
		this.triggerThirdPartyDao = triggerThirdPartyDao;
		this.serviceController = serviceController;
		// Entries are added without a lock by the registering overloads and are checked and set
		// under synchronized(eventIds) by the reporting overloads; nothing in this class removes
		// them.
		eventIds =  new ConcurrentHashMap<String, Boolean>();;
	}
	
	/**
	 * Parses the notification's data as a third-party trigger configuration and creates or updates
	 * the stored trigger with the same id. A new trigger starts with null counters, which
	 * executeThirdPartyTrigger reads as zero executions and an interval starting at its first run.
	 * An existing trigger keeps its counters and only its settings are overwritten.
	 */
	public TriggerThirdParty upsertFromNotificationExchange(NotificationResponse.ServerNotification serverNotification) throws DonkyException {
		if (log.isDebugEnabled()){
			log.debug("Upserting trigger configuration from server notification: " + serverNotification.getNotificationId());
		}
		
        try {
        	Gson gson = new GsonBuilder().create();
        	// Gson returns null for null or empty input, hence the null check that follows;
        	// malformed JSON throws JsonSyntaxException instead.
        	ThirdPartyTriggerConfiguration newThirdPartyTriggerConfiguration = gson.fromJson(serverNotification.getData(), ThirdPartyTriggerConfiguration.class);                
            if (newThirdPartyTriggerConfiguration == null) {
            	throw new DonkyException("Error parsing trigger configuration data from server notification");
            }            
            
            if (log.isDebugEnabled()){
            	log.debug("Got trigger configuration from server notification with ID: " + newThirdPartyTriggerConfiguration.triggerId);
			}
            
            // The trigger id is the primary key, so this lookup decides between the create and
            // update branches below.
            TriggerThirdParty trigger = triggerThirdPartyDao.queryForId(newThirdPartyTriggerConfiguration.triggerId);
                        
    		if (trigger == null){
    			if (log.isDebugEnabled()){
                	log.debug("Creating new trigger configuration");
    			}    	    		
    			trigger = new TriggerThirdParty(newThirdPartyTriggerConfiguration.triggerId, newThirdPartyTriggerConfiguration.triggerType);
    			//init execution counters;
    			trigger.setExecutedOveral(null); //will be initialized first time in code
    			trigger.setExecutedInInterval(null); //will be initialized first time in code
    			// Null here makes the first execution open a new interval at the moment it runs.
    			trigger.setTimeExecutedFirstTimeInInterval(null);
    		} else {
    			if (log.isDebugEnabled()){
                	log.debug("Updating existing trigger configuration");
    			}    	
    		}
    		
    		//copy the restrictions, validity and trigger key onto the trigger
    		newThirdPartyTriggerConfiguration.toTriggerConfiguration(trigger);    		    				
            // createOrUpdate serves both branches, so one call saves new and existing rows alike.
            triggerThirdPartyDao.createOrUpdate(trigger);
            
            return trigger;
        
        } catch (JsonSyntaxException ex) {
        	throw new DonkyException("Error parsing trigger configuration data from server notification", ex);
        } catch (SQLException ex) {
        	throw new DonkyException("Error saving trigger configuration data from server notification", ex);
		} catch (Throwable ex) {
			throw new DonkyException("Unknown error saving trigger configuration data from server notification", ex);
		}
	}
	
	/**
	 * Parses the notification's data for a trigger id and deletes the stored trigger with that id.
	 * Returns the deleted trigger, or null when no row had that id, so a delete for an unknown
	 * trigger is not treated as an error.
	 */
	public TriggerThirdParty deleteTriggerFromNotificationExchange(NotificationResponse.ServerNotification serverNotification) throws DonkyException {
		if (log.isDebugEnabled()){
			log.debug("Upserting trigger configuration delete from server notification: " + serverNotification.getNotificationId());
		}
		
        try {
        	Gson gson = new GsonBuilder().create();
        	TriggerDeleted newDeletedTrigger = gson.fromJson(serverNotification.getData(), TriggerDeleted.class);
            if (newDeletedTrigger == null) {
            	throw new DonkyException("Error parsing trigger configuration delete from server notification");
            }            
            
            if (log.isDebugEnabled()){
            	log.debug("Got trigger configuration delete from server notification with ID: " + newDeletedTrigger.triggerId);
			}
            
            TriggerThirdParty trigger = triggerThirdPartyDao.queryForId(newDeletedTrigger.triggerId);                        
    		if (trigger == null){
    			if (log.isDebugEnabled()){
                	log.debug("No trigger with id " + newDeletedTrigger.triggerId + " found in data base");
    			}    	    		    			    			
            } else {
            	triggerThirdPartyDao.delete(trigger);
            }
    		    		            
            return trigger;
        
        } catch (JsonSyntaxException ex) {
        	throw new DonkyException("Error parsing trigger configuration delete from server notification", ex);
        } catch (SQLException ex) {
        	throw new DonkyException("Error saving trigger configuration delete from server notification", ex);
		} catch (Throwable ex) {
			throw new DonkyException("Unknown error saving trigger configuration delete from server notification", ex);
		}
	}
	
	/**
	 * Fires every stored trigger registered under triggerKey, applying each one's validity window
	 * and execution limits, and reports each allowed run. Errors are logged and passed to the
	 * error listeners instead of being thrown. A database error on one trigger is only logged, and
	 * the loop moves on to the next trigger.
	 */
	public void executeThirdPartyTrigger(String triggerKey, HashMap<String, String> customData) {	
		// One timestamp is taken up front, so every trigger in the loop is compared against the
		// same moment.
		long currentTime = System.currentTimeMillis();
		Date currentDate = new Date(currentTime);

		//execute trigger
		if (log.isDebugEnabled()){
			log.debug("Executing triggers with key: " + triggerKey);
		}
		try {
			List<TriggerThirdParty> triggers = triggerThirdPartyDao.queryForTriggerKey(triggerKey);
			if( triggers == null || triggers.isEmpty() ){
				// With no stored configuration the execution is still reported once, with no
				// actions, no location and no limit checks.
				executeThirdPartyTriggerFromDMN(triggerKey, null ,customData);
				return;
			}
			for (TriggerThirdParty trigger : triggers) {
				if (log.isDebugEnabled()){
					log.debug("Executing trigger with id : " + trigger.getTriggerId());
				}
				try{

					if (trigger.getValidFrom() != null){
						Date startDate = null;
						// parseTimestamp may return null, and an unparseable start is then treated
						// as having no start limit.
						Long start = NotificationExchangeUpdate.parseTimestamp(trigger.getValidFrom());
						if ( start != null ){
							startDate = new Date(start);
						}
						if (startDate != null && currentDate.before(startDate)){
							if (log.isDebugEnabled()){
								log.debug("Trigger with id " + trigger.getTriggerId() +  " will not be executed because validity period didn't started yet.");
							}
							continue;
						}

					}
					if (trigger.getValidTo() != null){
						Date stopDate = null;
						Long stop = NotificationExchangeUpdate.parseTimestamp(trigger.getValidTo());
						if( stop != null){
							stopDate = new Date(stop);
						}
						if (stopDate != null && currentDate.after(stopDate)){
							// An expired trigger is removed permanently, whereas a not-yet-valid
							// one is only skipped.
							triggerThirdPartyDao.delete(trigger);
							if (log.isDebugEnabled()){
								log.debug("Trigger with id " + trigger.getTriggerId() +  " will not be executed because it's no longer valid. Deleteing trigger.");
							}
							continue;
						}
					}

					Long maximumExecutionsIntervalMillisValue = trigger.getMaximumExecutionsIntervalMillis();
					// Missing restrictions fall back to Integer.MAX_VALUE: an absent interval
					// becomes 2147483647 ms, about 24.8 days, and absent counts are effectively
					// unlimited.
					long maximumExecutionsIntervalMillis = maximumExecutionsIntervalMillisValue != null ? maximumExecutionsIntervalMillisValue : Integer.MAX_VALUE;

					Integer maximumExecutionsPerIntervalValue = trigger.getMaximumExecutionsPerInterval();
					int maximumExecutionsPerInterval = maximumExecutionsPerIntervalValue != null ? maximumExecutionsPerIntervalValue : Integer.MAX_VALUE;

					Integer maximumExecutionsOverallValue = trigger.getMaximumExecutionsOverall();
					int maximumExecutionsOverall = maximumExecutionsOverallValue != null ? maximumExecutionsOverallValue : Integer.MAX_VALUE;

					Long timeExecutedFirstTimeInIntervalValue = trigger.getTimeExecutedFirstTimeInInterval();
					// A trigger that has never run starts its interval at currentTime, which gives
					// a difference of 0 in the interval test below.
					long timeExecutedFirstTimeInInterval = timeExecutedFirstTimeInIntervalValue != null ? timeExecutedFirstTimeInIntervalValue : currentTime;
					if (timeExecutedFirstTimeInIntervalValue == null && log.isDebugEnabled()){
						log.debug("timeExecutedFirstTimeInInterval: " + currentTime);
					}

					Integer executedOveralInt = trigger.getExecutedOveral();
					int executedOveral = executedOveralInt != null ? executedOveralInt : 0;

					Integer executedInIntervalInt = trigger.getExecutedInInterval();
					int executedInInterval = executedInIntervalInt != null ? executedInIntervalInt : 0;

					// Computed before the increment, so it is true only when the stored overall
					// count is null or zero.
					boolean isFirstExecution = executedOveral == 0 ? true : false;

					executedOveral++;

					// Example: with MaximumExecutions 3 and three runs stored, the count becomes
					// 4, which exceeds 3, so the trigger is deleted instead of run. The limit
					// therefore allows exactly 3 runs.
					if (executedOveral > maximumExecutionsOverall) {

						triggerThirdPartyDao.delete(trigger);
						if (log.isDebugEnabled()){
							log.debug("Trigger with id " + trigger.getTriggerId() +  " will not be executed because overall execution limit has been exceeded. Deleteing trigger.");
						}
						continue;

					} else {

						trigger.setExecutedOveral(new Integer(executedOveral));

						// Example: for an interval of 60000 ms started at t=0, a run at t=30000
						// gives 30000 < 60000 and counts in the current interval, while a run at
						// t=70000 starts a new one. An interval of 0 is never current, so every
						// run takes the reset branch.
						boolean areWeStillInCurrentTimeInterval = (currentTime - timeExecutedFirstTimeInInterval) < maximumExecutionsIntervalMillis;

						if (areWeStillInCurrentTimeInterval == true){
							executedInInterval++;

							// Example: with MaximumExecutionsPerInterval 2 and 2 runs already in
							// the interval, the count becomes 3 > 2 and the run is refused.
							if (executedInInterval > maximumExecutionsPerInterval){
								trigger.setExecutedInInterval(new Integer(executedInInterval));

								if (log.isDebugEnabled()){
									log.debug("Trigger with id " + trigger.getTriggerId() +  " will not be executed because overall execution limit per interval has been exceeded.");
								}

								// The refused run must not count toward the overall limit, so the
								// earlier increment is undone before saving; the interval count is
								// stored with the refused attempt included.
								executedOveral--;
								trigger.setExecutedOveral(executedOveral);
								trigger.setExecutedInInterval(executedInInterval);

								triggerThirdPartyDao.update(trigger);

								continue;
							}

						} else{
							// The current run is the first of a new interval that starts now.
							executedInInterval = 1;
							timeExecutedFirstTimeInInterval = currentTime;
							if (log.isDebugEnabled()){
								log.debug("Reseting trigger executions in time interval for trigger: " + trigger.getTriggerId());
							}

						}

						trigger.setTimeExecutedFirstTimeInInterval(timeExecutedFirstTimeInInterval);
						trigger.setExecutedOveral(executedOveral);
						trigger.setExecutedInInterval(executedInInterval);
						// Counters are saved before reporting, so a later call sees this run even
						// while the location request is still pending.
						triggerThirdPartyDao.update(trigger);

						executeThirdPartyTriggerFromDatabase(trigger, null, isFirstExecution, customData);

					}
				} catch (SQLException e) {
					log.debug("Error updating database for trigger " + trigger.getTriggerId(), e);
					
				}
			}

		} catch (Throwable e) {
			log.debug("Error retrieving trigger data", e);
			// Failures outside the per-trigger try, such as in the key query, end the whole loop.
			DonkyController.getInstance().notifyErrorListeners(new OnError(e));
		}
	}	
	
	/**
	 * Registers a fresh event id as unhandled, then reports at once through the overload that
	 * consumes it, without asking for a location.
	 */
	private void executeThirdPartyTriggerFromDMN(final String triggerKey, final LinkedList<TriggerActionExecutedData> actionsExecuted,
			final HashMap<String, String> customData) {
		final String eventId = IdHelper.generateId();
		eventIds.put(eventId,false);
		if (log.isDebugEnabled()){
			log.debug("Event id for DMN trigger " + triggerKey + " execution is :" + eventId);
		}
		
		executeThirdPartyTriggerFromDMN(triggerKey, actionsExecuted,customData,null,eventId);
	}
	
	private void executeThirdPartyTriggerFromDMN(final String triggerKey, final LinkedList<TriggerActionExecutedData> actionsExecuted, final HashMap<String, String> customData, final android.location.Location location, final String eventId) {
		// The check, save and exchange all run while holding the lock on eventIds, so reports go
		// out one at a time and two calls cannot both claim the same id.
		synchronized(eventIds){
			//only handle each registered event id once
			if(!eventIds.containsKey(eventId) || eventIds.get(eventId).booleanValue()){
				return;
			} else {
				// The id is marked handled before the save, so a failed save is not retried under
				// this id.
				eventIds.put(eventId,true);
			}
			log.debug("Event id ="+eventId+"; triggerKey = "+triggerKey+" Time: "+new Time().toString());
			
			// On the key-only path, actionsExecuted and location arrive as null.
			final ClientNotification clientNotification = ClientNotification.forThirdPartyTriggerExecuted(triggerKey, actionsExecuted, customData, location);
			
			 try
	   	        {

					// create the notification
					DonkyController.getInstance().getDatabaseController().getClientNotificationDao().create(clientNotification);
					// The notification is stored first and the exchange is started afterwards; if
					// the save throws, no exchange is started for this event.
					DonkyClient.getInstance().runNotificationExchange(false, null);

	   	        }
			catch (SQLException e) {
				log.error("Error saving trigger executed notification", e);
				DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			}
		}

	}
	
	/**
	 * Registers an event id, then asks the service controller for a location. The run is reported
	 * from the callback, with the location or, on timeout, with none.
	 */
	private void executeThirdPartyTriggerFromDatabase(final TriggerThirdParty trigger, final List<TriggerActionExecutedData> actionsExecuted, final boolean isFirstExecution, final HashMap<String, String> customData) {
		final String eventId = IdHelper.generateId();
		eventIds.put(eventId,false);
		if (log.isDebugEnabled()){
			log.debug("Event id for DB trigger " + trigger.getTriggerId() + " execution is :" + eventId);
		}
		serviceController.requestLocation(serviceController.new ServiceLocationListener() {
			
			@Override
			public void timedOut() {
				// If both callbacks fire for one request, the eventId guard in the overload lets
				// only the first create a notification.
				executeThirdPartyTriggerFromDatabase(trigger, actionsExecuted, isFirstExecution, null, customData, eventId);
			}

			@Override
			public void onLocationChanged(android.location.Location location) {
				executeThirdPartyTriggerFromDatabase(trigger, actionsExecuted, isFirstExecution, location, customData, eventId);

			}
		});
	}
	
	private void executeThirdPartyTriggerFromDatabase(final TriggerThirdParty trigger, final List<TriggerActionExecutedData> actionsExecuted, final boolean isFirstExecution,  final android.location.Location location, final HashMap<String, String> customData, final String eventId) {
		// Uses the same lock and once-per-id rule as the key-only overload; here the event id is
		// also passed into the notification itself.
		synchronized(eventIds){
			//only handle each registered event id once
			if(!eventIds.containsKey(eventId) || eventIds.get(eventId).booleanValue()){
				return;
			} else {
				eventIds.put(eventId,true);
			}
			final ClientNotification clientNotification = ClientNotification.forTriggerExecuted(trigger, actionsExecuted, isFirstExecution, location, customData, eventId);

			try
			{

				// create the notification
				DonkyController.getInstance().getDatabaseController().getClientNotificationDao().create(clientNotification);
				// The exchange is started only after the save succeeds; on failure the error goes
				// to the listeners instead.
				DonkyClient.getInstance().runNotificationExchange(false, null);

			}
			catch (SQLException e) {
				log.error("Error saving trigger executed notification", e);
				DonkyController.getInstance().notifyErrorListeners(new OnError(e));
			}
		}


	}
	
	/**
	 * Holds the data for one executed action, a type name and a timestamp. It is a non-static
	 * inner class, so each instance needs an enclosing controller.
	 */
	public class TriggerActionExecutedData {

		private String actionType;
		private Long timeStamp;
		
		/**
		 * The type of this action
		 * 
		 * @return the type of this action
		 */
		public String getActionType() {
			return actionType;
		}
		
		/**
		 * @param actionType the type of this action
		 */
		public void setActionType(String actionType) {
			this.actionType = actionType;
		}
		
		/**
		 * The time this action was executed
		 * 
		 * @return the time this action was executed
		 */
		public Long getTimeStamp() {
			return timeStamp;
		}
		
		/**
		 * @param timeStamp the time this action was executed
		 */
		public void setTimeStamp(Long timeStamp) {
			this.timeStamp = timeStamp;
		}
		
	}
	
	/**
	 * Plain latitude and longitude pair; the reporting methods take android.location.Location
	 * instead.
	 */
	public class Location {
		
		private double latitude;
		private double longitude;
				
		public double getLatitude() {
			return latitude;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}		
	}
	
	/**
	 * Gson target for a trigger delete notification, which carries only TriggerId.
	 */
	private class TriggerDeleted {
		@SerializedName("TriggerId")
		protected String triggerId;
	}
	
	/**
	 * Gson target for the fields shared by trigger configurations; the SerializedName values are
	 * the JSON keys.
	 */
	private class TriggerConfiguration {
		@SerializedName("TriggerId")
		protected String triggerId;
		@SerializedName("TriggerType")
		protected String triggerType;		
		@SerializedName("Validity")
		protected Validity validity;
		@SerializedName("Restrictions")
		protected Restrictions restrictions;
		
		/**
		 * Copies the parsed settings onto the stored trigger; for example, a
		 * MaximumExecutionsIntervalSeconds of 60 is stored as 60000 ms. Counts inside a present
		 * Restrictions block are copied even when null, clearing earlier values, while a null
		 * interval keeps the old one. An absent Restrictions or Validity block leaves all its
		 * fields unchanged.
		 */
		protected void toTriggerConfiguration(TriggerThirdParty trigger){
			
			if ( restrictions != null ){
				if ( restrictions.maximumExecutionsIntervalSeconds != null ){
					//the interval is in seconds so multiply it with 1000 to make it into milliseconds
					trigger.setMaximumExecutionsIntervalMillis(restrictions.maximumExecutionsIntervalSeconds * 1000);
				}
				
				trigger.setMaximumExecutionsOverall(restrictions.maximumExecutionsOverall);				
				trigger.setMaximumExecutionsPerInterval(restrictions.maximumExecutionsPerInterval);
			}
			
			if( validity != null ){
				trigger.setValidFrom(validity.validFrom);
				trigger.setValidTo(validity.validTo);
			}
			
		}
				
	}
	
	/**
	 * Start and end of the validity window as strings, parsed later by parseTimestamp when a
	 * trigger is executed.
	 */
	private class Validity {
		
		@SerializedName("ValidFrom")
		protected String validFrom;
		@SerializedName("ValidTo")
		protected String validTo;
		
	
	}
	
	/**
	 * Execution limits from the JSON; toTriggerConfiguration reads the seconds interval and the
	 * two counts.
	 */
	class Restrictions {
		
		@SerializedName("MaximumExecutionsInterval")
		protected String maximumExecutionsInterval;
		@SerializedName("MaximumExecutionsIntervalSeconds")
		protected Long maximumExecutionsIntervalSeconds;
		@SerializedName("MaximumExecutionsPerInterval")
		protected Integer maximumExecutionsPerInterval;
		@SerializedName("MaximumExecutions")
		protected Integer maximumExecutionsOverall;
		
	}
	
	
	private class TriggerData {
	}
	
	/**
	 * Adds the third-party TriggerData block, whose TriggerKey is the key that
	 * executeThirdPartyTrigger uses to look triggers up.
	 */
	private class ThirdPartyTriggerConfiguration extends TriggerConfiguration {
		@SerializedName("ActionData")
		protected TriggerActionData actionData;
		@SerializedName("TriggerData")
		protected TriggerThirdPartyData triggerData;
		
		@Override
		protected void toTriggerConfiguration(TriggerThirdParty trigger) {
			super.toTriggerConfiguration(trigger);
			
			// Runs after the shared fields are copied, so the key is set on the same trigger
			// before it is saved.
			trigger.setTriggerKey(triggerData.triggerKey);
		}						
	}
	
	/**
	 * Carries the TriggerKey read from the TriggerData block of the JSON.
	 */
	private class TriggerThirdPartyData extends TriggerData {
		@SerializedName("TriggerKey")		
		protected String triggerKey;		
	}
		
	private class TriggerActionData {
	}
	
}

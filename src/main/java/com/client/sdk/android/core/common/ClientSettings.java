/*
 * Reads SDK configuration from the host app's Android resources once, when an instance is built
 * from a Context, and exposes the results through getters. Each setting has a resource name kept
 * in a KEY_ constant. The constructor passes that name to getString, getBoolean or getInteger,
 * which look it up in the app's own package and fall back to a hard-coded default when no such
 * resource exists. Resources are not read again after construction, so a changed resource only
 * shows up in a new instance. Only the no-contacts message and the home-as-up flag can be changed
 * afterwards, through their setters.
 */
package com.client.sdk.android.core.common;

import android.content.Context;
import android.content.res.Resources;

public class ClientSettings
{
	//-- Settings keys...
	
	private static final String KEY_DEFAULT_GCM_SENDER_ID = "SenderId";
	/**
	 * Each key is used as a resource name in the app's package, so the resource must carry exactly
	 * this spelling; note the mixed leading case, as in NewDeviceMessage beside newDeviceTitle.
	 */
	private static final String KEY_APP_CHAT_ENABLED = "AppChatEnabled";
	private static final String KEY_APP_CHAT_TITLE = "AppChatTitle";
	private static final String KEY_APP_CONTACTS_ENABLED = "AppContactsEnabled";
	private static final String KEY_APP_CONTACTS_TITLE = "AppContactsTitle";
	private static final String KEY_APP_MESSAGES_TITLE = "AppMessagesTitle";
	private static final String KEY_DELETE_CONTACT_ENABLED = "DeleteContactEnabled";
	private static final String KEY_FIND_CONTACTS_ENABLED = "FindContactsEnabled";
	private static final String KEY_IDENTIFIER_TYPE = "IdentifierType";
	private static final String KEY_INVITE_ENABLED = "InviteEnabled";
	private static final String KEY_INVITATION_MESSAGE = "InvitationMessage";
	private static final String KEY_CONTACT_INVITATION_MESSAGE = "ContactInvitationMessage";
	private static final String KEY_LOCATION_TRACKING_ENABLED = "LocationTrackingEnabled";
	private static final String KEY_MANUAL_CONTACT_INVITE_ENABLED = "ManualContactInviteEnabled";
	private static final String KEY_MESSAGE_RATE_EXCEEDED_MESSAGE = "MessageRateExceededMessage";
	private static final String KEY_NAVIGATION_ENABLED = "NavigationEnabled";
	private static final String KEY_NO_PUSH_MESSAGE = "NoPushMessage";
	private static final String KEY_TAG_TITLE = "TagTitle";
	private static final String KEY_SERVICE_URL = "ServiceURL";
	private static final String KEY_SUSPENDED_USER_MESSAGE = "SuspendedUserMessage";
	private static final String KEY_MESSAGE_EXPIRED = "ExpiredBody";
	private static final String KEY_MESSAGE_EXPIRED_FORWARD = "ExpiredForward";
	private static final String KEY_NEW_DEVICE_MESSAGE = "NewDeviceMessage";
	private static final String KEY_NEW_DEVICE_TITLE = "newDeviceTitle";
	private static final String KEY_DEFAULT_VERSION_INFO = "sdkVersionInfo";
	private static final String KEY_HOME_AS_UP_ENABLED = "homeAsUpEnabled";
	private static final String KEY_ON_ERROR_INTENS_ENABLED = "onErrorIntentsEnabled";
	private static final String KEY_NO_CONTACTS_FOUND_MESSAGE = "NoContactsFoundMessage";
	private static final String KEY_LOCALIZED_COUNTRIES = "shouldDisplayLocalizedCountryNames";
	private static final String KEY_RICH_MESSAGE_SHARE_MESSAGE = "shareMessage";
		
	/**
	 * Unlike every other key, this one is read as an integer resource through getInteger rather
	 * than as a string resource.
	 */
	private static final String KEY_MIN_TIME_LOCATION_UPDATE = "minTimeBetweenLocationUpdates";
	
	
	//-- Fields...
	
	private String senderId;
	private boolean appChatEnabled;
	private String appChatTitle;
	private boolean appContactsEnabled;
	private String appContactsTitle;
	private String appMessagesTitle;
	private boolean deleteContactEnabled;
	private boolean findContactsEnabled;
	private String identifierType;
	private boolean inviteEnabled;
	private String invitationMessage;
	private String contactInvitationMessage;
	private boolean locationTrackingEnabled;
	private boolean manualContactInviteEnabled;
	private String messageRateExceededMessage;
	private boolean navigationEnabled;
	private String noPushMessage;
	private String tagTitle;
	private String serviceUrl;
	private String suspendedUserMessage;
	private String messageExpiredBody;
	private String messageExpiredForwardBody;
	private String newDeviceMessage;
	private String newDeviceTitle;
	private String noContactsFoundMessage;
	private String version;	
	private String shareMessage;
	private boolean homeAsUpEnabled;
	private boolean onErrorIntentsEnabled;
	private boolean localizedCountries;
	/**
	 * Filled from an integer resource, or 30000 when none is defined; no unit or range check is
	 * applied here.
	 */
	private int minTimeBetweenLocationUpdates;

	
	//-- Methods...
	
	public static String getDefaultServiceUrl()
	{
		// Static so it can be read without a Context; the constructor also uses it as the fallback
		// when no ServiceURL string resource exists.
		return "https://client-api.service.example";
	}
		
	/**
	 * Every field is set here, and later only through the two setters below; each assignment does
	 * its own resource-name lookup. A null appContext fails on the first lookup with a
	 * NullPointerException.
	 */
	public ClientSettings(Context appContext)
	{
		// Flags come from string resources, not bool resources: for example a string resource
		// AppChatEnabled with value "No" sets this to false, while a value such as "off" is not
		// recognised and leaves the default true.
		this.appChatEnabled = getBoolean(appContext, KEY_APP_CHAT_ENABLED, true);
		this.appChatTitle = getString(appContext, KEY_APP_CHAT_TITLE, "Chat");
		this.appContactsEnabled = getBoolean(appContext, KEY_APP_CONTACTS_ENABLED, true);
		this.appContactsTitle = getString(appContext, KEY_APP_CONTACTS_TITLE, "Contacts");
		this.appMessagesTitle = getString(appContext, KEY_APP_MESSAGES_TITLE, "Messages");
		this.deleteContactEnabled = getBoolean(appContext, KEY_DELETE_CONTACT_ENABLED, true);
		this.findContactsEnabled = getBoolean(appContext, KEY_FIND_CONTACTS_ENABLED, true);
		this.identifierType = getString(appContext, KEY_IDENTIFIER_TYPE, "ExternalUserId");
		this.inviteEnabled = getBoolean(appContext, KEY_INVITE_ENABLED, true);
		this.invitationMessage = getString(appContext, KEY_INVITATION_MESSAGE, "To be defined");
		this.contactInvitationMessage = getString(appContext, KEY_CONTACT_INVITATION_MESSAGE, "To be defined");
		this.locationTrackingEnabled = getBoolean(appContext, KEY_LOCATION_TRACKING_ENABLED, true);
		this.manualContactInviteEnabled = getBoolean(appContext, KEY_MANUAL_CONTACT_INVITE_ENABLED, true);
		this.messageRateExceededMessage = getString(appContext, KEY_MESSAGE_RATE_EXCEEDED_MESSAGE, "Too many messages sent in too a short a period.");
		this.navigationEnabled = getBoolean(appContext, KEY_NAVIGATION_ENABLED, true);
		this.noPushMessage = getString(appContext, KEY_NO_PUSH_MESSAGE, "We recommend you enable push notifications otherwise your messaging experience will be severely impacted!");
		this.tagTitle = getString(appContext, KEY_TAG_TITLE, "Tags");
		this.serviceUrl = getString(appContext, KEY_SERVICE_URL, getDefaultServiceUrl());
		this.suspendedUserMessage = getString(appContext, KEY_SUSPENDED_USER_MESSAGE, "Unfortunately you have been suspended, please contact support to be reactivated.");
		this.messageExpiredBody = getString(appContext, KEY_MESSAGE_EXPIRED, "Message(s) have expired and will not be shown!");
		this.messageExpiredForwardBody = getString(appContext, KEY_MESSAGE_EXPIRED_FORWARD, "Message has expired. You cannot forward expired messages");
		// The default text carries the {DeviceModel} and {DeviceOperatingSystem} tokens verbatim;
		// this class stores the string as is and fills nothing in.
		this.newDeviceMessage = getString(appContext, KEY_NEW_DEVICE_MESSAGE, "A new device {DeviceModel} ({DeviceOperatingSystem}) has been registered against your account; if you did not register this device please let us know immediately.");
		this.newDeviceTitle = getString(appContext, KEY_NEW_DEVICE_TITLE, "New Device");
		this.noContactsFoundMessage = getString(appContext, KEY_NO_CONTACTS_FOUND_MESSAGE, "No more new contacts have started using the app. Why not invite them now?");
		// These two calls use the overload without a default, so when the resource is absent the
		// field stays null and getSenderId or getVersionInfo return null.
		this.senderId = getString(appContext, KEY_DEFAULT_GCM_SENDER_ID);
		this.version = getString(appContext, KEY_DEFAULT_VERSION_INFO);
		this.shareMessage = getString(appContext, KEY_RICH_MESSAGE_SHARE_MESSAGE, "Have a look at this: {UrlToShare}");		
		this.homeAsUpEnabled = getBoolean(appContext, KEY_HOME_AS_UP_ENABLED, true);

		// Defaults to false, whereas every other flag here defaults to true.
		this.onErrorIntentsEnabled = getBoolean(appContext, KEY_ON_ERROR_INTENS_ENABLED, false);
		// 30 * 1000 gives a default of 30000 when no integer resource of this name exists.
		this.minTimeBetweenLocationUpdates = getInteger(appContext, KEY_MIN_TIME_LOCATION_UPDATE, 30 * 1000);
		
		this.localizedCountries = getBoolean(appContext, KEY_LOCALIZED_COUNTRIES, true);
	}

	public boolean isAppChatEnabled()
	{
		return appChatEnabled;
	}

	public String getAppChatTitle()
	{
		return appChatTitle;
	}

	public boolean isAppContactsEnabled()
	{
		return appContactsEnabled;
	}

	public String getAppContactsTitle()
	{
		return appContactsTitle;
	}

	public String getAppMessagesTitle()
	{
		return appMessagesTitle;
	}
	
	public boolean isDeleteContactEnabled()
	{
		return deleteContactEnabled;
	}

	public boolean isFindContactsEnabled()
	{
		return findContactsEnabled;
	}

	public String getIdentifierType()
	{
		return identifierType;
	}

	public boolean isInviteEnabled()
	{
		return inviteEnabled;
	}

	public String getInvitationMessage()
	{
		return invitationMessage;
	}

	public String getContactInvitationMessage()
	{
		return contactInvitationMessage;
	}
	
	public boolean isLocationTrackingEnabled()
	{
		return locationTrackingEnabled;
	}

	public boolean isManualContactInviteEnabled()
	{
		return manualContactInviteEnabled;
	}

	public String getMessageRateExceededMessage()
	{
		return messageRateExceededMessage;
	}

	public boolean isNavigationEnabled()
	{
		return navigationEnabled;
	}

	public String getNoPushMessage()
	{
		return noPushMessage;
	}

	public String getTagTitle()
	{
		return tagTitle;
	}

	public String getServiceUrl()
	{
		return serviceUrl;
	}
	
	public String getSuspendedUserMessage()
	{
		return suspendedUserMessage;
	}  

	public String getMessageExpiredBody()
	{
		return messageExpiredBody;
	}
	
	public String getMessageExpiredForwardBody()
	{
		return messageExpiredForwardBody;
	}
	
	public String getNewDeviceMessage()
	{
		return newDeviceMessage;
	}
	
	public String getNoContactsFoundMessage()
	{
		return noContactsFoundMessage;
	}
	
	public String getSenderId()
	{
		return senderId;
	}
	
	public String getVersionInfo()
	{
		return version;
	}
	
	public String getShareMessage()
	{
		return shareMessage; 
	}

	public String getNewDeviceTitle() {
		return newDeviceTitle;
	}
	/**
	 * Overrides the resource value for this instance only; null is accepted and is then returned
	 * by the getter.
	 */
	public void setNoContactsFoundMessage(String noContactsFoundMessage)
	{
		this.noContactsFoundMessage = noContactsFoundMessage;
	}
	
	public boolean isHomeAsUpEnabled()
	{
		return homeAsUpEnabled;
	}
	/**
	 * Overrides the value read from resources for this instance only; other instances keep their
	 * own value.
	 */
	public void setHomeAsUpEnabled(boolean homeAsUpEnabled)
	{
		this.homeAsUpEnabled = homeAsUpEnabled;
	}
	
	public boolean isOnErrorIntentsEnabled() {
		return onErrorIntentsEnabled;
	}
	
	public boolean isLocalizedCountries() {
		return localizedCountries;
	}
	
	public int getMinTimeBetweenLocationUpdates()
	{
		return minTimeBetweenLocationUpdates;
	}
	
	
	//-- Private methods...

	private boolean getBoolean(Context appContext, String key, boolean defaultVal)
	{
		// Starts from the default and replaces it only on a recognised value, so both an absent
		// resource and an unrecognised one such as "2" yield defaultVal.
		boolean result = defaultVal;
		String v = getString(appContext, key);
		if (v != null)
		{
			// Matching ignores case but not surrounding spaces: "TRUE" and "Yes" give true, while
			// " true" with a leading space falls through to the default.
			if ("true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equalsIgnoreCase(v))
			{
				result = true;
			}
			else if ("false".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v) || "0".equalsIgnoreCase(v))
			{
				result = false;
			}
		}
		return result;
	}

	private String getString(Context appContext, String key, String defaultVal)
	{
		// Null from the two-argument lookup means no resource of that name exists; an existing
		// resource is returned whatever its text, so only absence triggers the default.
		String result = getString(appContext, key);
		if (result == null)
		{
			result = defaultVal;
		}
		return result;
	}
	
	private String getString(Context appContext, String key)
	{
		String v = null;
		Resources resources = appContext.getResources();
		// getIdentifier returns 0 when the app's package has no string-type resource with this
		// name; that 0 is the only signal for a setting that is not configured.
		int resourceId = resources.getIdentifier(key, "string", appContext.getPackageName());
		if (resourceId != 0)
		{
			v = resources.getString(resourceId);
		}
		return v;
	}
	
	private Integer getInteger(Context appContext, String key, int defaultValue)
	{
		Resources resources = appContext.getResources();
		// Same lookup as getString but for the integer resource type, so a string resource with
		// this name is not found here. The int result is boxed to Integer and unboxed again in the
		// constructor.
		int resourceId = resources.getIdentifier(key, "integer", appContext.getPackageName());
		return resourceId == 0
			? defaultValue
			: resources.getInteger(resourceId);
	}

}

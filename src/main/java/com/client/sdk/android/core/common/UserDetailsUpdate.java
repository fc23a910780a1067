/*
 * Bundles every user detail into one request object whose fields are set only by the constructor.
 * ConfigurationControllerInternal.updateUserDetails sends it and, once the server accepts it,
 * stores each field in its settings.
 */
package com.client.sdk.android.core.common;

import java.util.List;

/**
 * All the user's details, sent together in one update. Values fixed at construction.
 */
public class UserDetailsUpdate
{
	//-- Fields...

	private String externalId;
	private String displayName;
	private String emailAddress;
	private String countryCode;
	private String mobileNumber;
	private String avatarAssetId;
	/**
	 * The list is kept as passed, not copied, so later changes to the caller's list show through
	 * this getter too.
	 */
	private List<KeyValuePair> additionalProperties;


	//-- Methods...

	public UserDetailsUpdate(String externalId, String displayName, String emailAddress, String countryCode,
			String mobileNumber, String avatarAssetId, List<KeyValuePair> additionalProperties)
	{
		// Any argument may be null. A null field stored after a successful update removes that
		// setting.
		this.externalId = externalId;
		this.displayName = displayName;
		this.emailAddress = emailAddress;
		this.countryCode = countryCode;
		this.mobileNumber = mobileNumber;
		this.avatarAssetId = avatarAssetId;
		this.additionalProperties = additionalProperties;
	}

	public String getExternalId()
	{
		return externalId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getMobileNumber()
	{
		return mobileNumber;
	}

	public String getAvatarAssetId()
	{
		return avatarAssetId;
	}

	public List<KeyValuePair> getAdditionalProperties()
	{
		return additionalProperties;
	}
}

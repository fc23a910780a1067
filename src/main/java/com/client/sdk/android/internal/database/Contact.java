/*
 * Maps one row of the Contact table through ORMLite annotations, with column names taken from
 * ContactDao, and converts between that row and the public API contact type. toAPI builds an API
 * object from the row, and updateFromAPI copies an API object's fields back into it. The stored
 * account type may be null. getAccountType derives a non-null value from it and the standard flag,
 * and isMessagingIdentity builds on that derived value.
 */
package com.client.sdk.android.internal.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Contact")
public class Contact
{
	/**
	 * internalId is the primary key that ORMLite uses for lookups, updates and deletes. externalId
	 * carries a unique index, so no two rows can share a non-null external id.
	 */
	@DatabaseField(columnName = ContactDao.FIELD_NAME_INTERNAL_ID, id = true)
	private String internalId;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_EXTERNAL_ID, uniqueIndex = true)
	private String externalId;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_DISPLAY_NAME)
	private String displayName;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_AVATAR_ID)
	private String avatarId;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_MOBILE_PHONE)
	private String mobilePhone;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_EMAIL)
	private String email;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_IS_STANDARD)
	private boolean standard;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_SENDER_ACCOUNT_TYPE)
	private String accountType;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_IS_DELETED)
	private boolean deleted;
	@DatabaseField(columnName = ContactDao.FIELD_NAME_CONTACT_CREATED_TIMESTAMP)
	private Long contactCreatedTime;

	public Contact()
	{
		// ormlite required blank constructor
	}

	/**
	 * Starts a row with the account type set to Unknown. The standard and deleted flags stay false
	 * and every other column stays null.
	 */
	public Contact(String internalId)
	{
		this.internalId = internalId;
		this.accountType = ContactDao.accountTypeUnknown;
	}

	public com.client.sdk.android.core.contacts.Contact toAPI()
	{
		com.client.sdk.android.core.contacts.Contact contact = new com.client.sdk.android.core.contacts.Contact();
		contact.setInternalId(this.internalId);
		contact.setExternalId(this.externalId);
		contact.setDisplayName(this.displayName);
		contact.setAvatarId(this.avatarId);
		contact.setMobilePhone(this.mobilePhone);
		contact.setEmail(this.email);
		contact.setStandard(this.standard);
		contact.setAccountType(this.accountType);
		// The raw accountType field, which may be null, is passed on the line above, while this
		// flag uses the derived getAccountType. A standard contact with a null type is therefore
		// flagged as a messaging identity.
		contact.setMessagingIdentity(isMessagingIdentity());
		contact.setContactCreatedTime(this.contactCreatedTime);
		return contact;
	}

	/**
	 * Copies every API field except the internal id, which stays the key, and the deleted flag,
	 * which keeps its stored value.
	 */
	public void updateFromAPI(com.client.sdk.android.core.contacts.Contact contact)
	{
		this.externalId = contact.getExternalId();
		this.displayName = contact.getDisplayName();
		this.avatarId = contact.getAvatarId();
		this.mobilePhone = contact.getMobilePhone();
		this.email = contact.getEmail();
		this.standard = contact.isStandard();
		this.contactCreatedTime = contact.getContactCreatedTime();
		// fall back to unknown when neither side knows the account type
		if (this.accountType == null && contact.getAccountType() == null)
		{
			this.accountType = ContactDao.accountTypeUnknown;
		}
		else
		{
			// Otherwise the incoming value wins even when it is null. For example, a stored
			// ApplicationUser with an incoming null leaves the field null, and getAccountType then
			// reports MessagingIdentity or Unknown depending on the standard flag.
			this.accountType = contact.getAccountType();
		}
	}

	public String getInternalId()
	{
		return internalId;
	}

	public String getExternalId()
	{
		return externalId;
	}

	public void setExternalId(String externalId)
	{
		this.externalId = externalId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getAvatarId()
	{
		return avatarId;
	}

	public void setAvatarId(String avatarId)
	{
		this.avatarId = avatarId;
	}

	public String getMobilePhone()
	{
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone)
	{
		this.mobilePhone = mobilePhone;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public boolean isStandard()
	{
		return standard;
	}

	public void setStandard(boolean standard)
	{
		this.standard = standard;
	}

	/**
	 * Never returns null. A null stored type reads as MessagingIdentity for a standard contact and
	 * as Unknown otherwise, and a non-null stored type is returned as is.
	 */
	public String getAccountType()
	{
		return (this.accountType == null && isStandard())
			? ContactDao.accountTypeMessagingIdentity
			: (this.accountType == null ? ContactDao.accountTypeUnknown : this.accountType);
	}

	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public boolean isMessagingIdentity()
	{
		return getAccountType().equals(ContactDao.accountTypeMessagingIdentity);
	}

	public Long getContactCreatedTime()
	{
		return contactCreatedTime;
	}

	public void setContactCreatedTime(Long contactCreatedTime)
	{
		this.contactCreatedTime = contactCreatedTime;
	}
}

package com.client.sdk.android.core.contacts;

import android.text.TextUtils;

import com.client.sdk.android.core.common.KeyValuePair;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a contact (or user) available to a messaging identity
 */
public class Contact {

    private String internalId;
    private String externalId;

    private String displayName;
    private String avatarId;

    private String mobilePhone;
    private String email;
    private boolean standard;
    private String accountType;

    private boolean isMessagingIdentity;

    /**
     * Starts out empty rather than null, and duplicate keys are kept as separate entries.
     */
    private List<KeyValuePair> additionalProperties = new LinkedList<KeyValuePair>();

    /**
     * Nullable. toString leaves out the timestamp while it is null.
     */
    private Long contactCreatedTime;

    /**
     * Get the unique internal identifier for the contact
     * @return a GUID
     */
    public String getInternalId() {
        return internalId;
    }

    /**
     * Set the unique internal identifier for the contact
     * @param internalId
     */
    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    /**
     * Get the unique and developer-controlled identifier for the contact
     * @return developer-controlled application identifier
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * Set the unique and developer-controlled identifier for the contact
     * @param externalId
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Get the contact's display name
     * @return contacts's display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the contact's display name
     * @param displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the unique identifier of the contact's profile image
     * @return a GUID of the contact's profile image
     */
    public String getAvatarId() {
        return avatarId;
    }

    /**
     * Set the Id of the contact's profile image
     * @param avatarId a GUID of the contact's profile image
     */
    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    /**
     * Get the contact's mobile phone number
     * @return mobile phone number
     */
    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * Set the contact's mobile phone number
     * @param mobilePhone
     */
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Get the contact's email address
     * @return the contact's email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * Set the contact's email address
     * @param email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Indicates whether this contact is 'Standard' in the scope of the current messaging identity.
     *
     * @return Boolean value indicating whether the identity is a standard contact of the current messaging identity or not.
     */
    public boolean isStandard() {
        return standard;
    }

    /**
     * Set whether the contact is a standard contact
     * @param standard
     */
    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    /**
     * Return the AccountType, as a string, of this contact
     *
     * @return The account type
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * Set the AccountType of this contact
     *
     * @param accountType The account type
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * Add an additional 'key,value' pair to this {@link com.client.sdk.android.core.contacts.Contact}
     *
     * @param  key (String)
     * @param  value (String)
     */
    public void addAdditionalProperty(String key, String value) {
        additionalProperties.add(new KeyValuePair(key, value));
    }

    /**
     * Set whether the contact is a messaging identity
     *
     * @param isMessagingIdentity
     */
    public void setMessagingIdentity(boolean isMessagingIdentity)
    {
        this.isMessagingIdentity = isMessagingIdentity;
    }

    /**
     * Indicates whether the contact is a messaging identity or a non-messaging identity - used for display purposes
     *
     * @return
     */
    public boolean isMessagingIdentity()
    {
        return isMessagingIdentity;
    }

    /**
     * Returns the time at which the contact was created.
     *
     * @return
     */
    public Long getContactCreatedTime()
    {
        return contactCreatedTime;
    }

    public void setContactCreatedTime(Long createdTimestamp)
    {
        this.contactCreatedTime = createdTimestamp;
    }

    /**
     * Return a {@link List} of additional properties contained against this {@link com.client.sdk.android.core.contacts.Contact}
     *
     * @return {@link List} of {@link KeyValuePair}
     */
    public List<KeyValuePair> getAdditionalProperties() {
        // Returns the live list, so changes made through it alter this contact.
        return additionalProperties;
    } // end getAdditionalProperties

    /**
     * Builds "name: value" pairs joined by ", " and skips any empty value. For example, internalId
     * "a" plus email "b" gives "internalId: a, email: b". Additional properties follow in
     * insertion order.
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        addToBuffer(buf, "internalId", internalId);
        addToBuffer(buf, "externalId", externalId);
        addToBuffer(buf, "displayName", displayName);
        addToBuffer(buf, "avatarId", avatarId);
        addToBuffer(buf, "mobilePhone", mobilePhone);
        addToBuffer(buf, "email", email);
        addToBuffer(buf, "accountType", accountType);

        if (contactCreatedTime != null)
            addToBuffer(buf, "timestamp", contactCreatedTime.toString());

        if ( (additionalProperties != null) && (additionalProperties.size() > 0) )
        {
            for ( KeyValuePair p : additionalProperties )
            {
                addToBuffer(buf, p.getKey(), p.getValue());
            }
        }

        return buf.toString();
    }

    /**
     * Empty or null values are skipped entirely, so no stray separator is written. A separator is
     * added only once the buffer already holds text.
     */
    protected void addToBuffer(StringBuffer buf, String prefix, String value)
    {
        if ( !TextUtils.isEmpty(value) )
        {
            if ( buf.length() > 0 )
                buf.append(", ");
            buf.append(prefix);
            buf.append(": ");
            buf.append(value);
        }
    }
}

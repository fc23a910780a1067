/*
 * Represents the device's own user: the contact fields plus a country code, which
 * ConfigurationControllerInternal.getUser fills from the stored settings.
 */
package com.client.sdk.android.core;

import com.client.sdk.android.core.contacts.Contact;

/**
 * The user of this device: a {@link Contact} that also carries the user's country code.
 */
public class User extends Contact {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}

package com.client.sdk.android.internal.configuration;

import android.text.TextUtils;

import java.util.Date;

/**
 * Services authorization token class.
 */
public class AuthenticationToken {

    /**
     * Application id key.
     */
    private static final String KEY_APPLICATION_ID = "ApplicationId";

    /**
     * User id key.
     */
    private static final String KEY_USER_ID = "UserId";

    /**
     * Country code key.
     */
    private static final String KEY_COUNTRY_CODE = "CountryCode";

    /**
     * Device id key.
     */
    private static final String KEY_DEVICE_ID = "DeviceId";

    /**
     * Data centre key.
     */
    private static final String KEY_DATA_CENTRE_KEY = "DataCentreKey";

    /**
     * Resource cluster key.
     */
    private static final String KEY_RESOURCE_CLUSTER_KEY = "ResourceClusterKey";

    /**
     * Resource group key.
     */
    private static final String KEY_RESOURCE_GROUP_KEY = "ResourceGroupKey";

    /**
     * Issuer key.
     */
    private static final String KEY_ISSUER_KEY = "Issuer";

    /**
     * Expires on key.
     */
    private static final String KEY_EXPIRES_KEY = "ExpiresOn";

    /**
     * HMACSHA256 key.
     */
    private static final String KEY_HMACSHA256_KEY = "HMACSHA256";

    /**
     * Application id value.
     */
    private String applicationId;

    /**
     * User id value.
     */
    private String userId;

    /**
     * Country code value.
     */
    private String countryCode;

    /**
     * Device id value.
     */
    private String deviceId;

    /**
     * Data centre value.
     */
    private String dataCentreKey;

    /**
     * Resource cluster key value.
     */
    private String resourceClusterKey;

    /**
     * Resource group key value.
     */
    private String resourceGroupKey;

    /**
     * Issuer value.
     */
    private String issuer;

    /**
     * Expires on value.
     */
    private String expiresOn;

    /**
     * HMACSHA256 value.
     */
    private String hMACSHA256;

    /**
     * Constructor.
     *
     * @param authenticationToken the token string
     */
    protected AuthenticationToken(final String authenticationToken) {

        // A null or empty token string leaves every field null, so isValid() returns false and all
        // getters return null.
        if (!TextUtils.isEmpty(authenticationToken)) {
            String[] authenticationTokens = authenticationToken.split("&");

            if (authenticationTokens != null) {

                for (String token : authenticationTokens) {

                    if (!TextUtils.isEmpty(token)) {
                        // A pair is kept only when it splits into exactly two parts, so "Key=" (a
                        // trailing empty part is dropped by split), "=Value", "Key" and "Key=a=b"
                        // are all ignored; a value containing "=" is therefore never stored.
                        String[] tokens = token.split("=");

                        if ((tokens != null) && (tokens.length == 2)) {
                            String key = tokens[0];
                            String value = tokens[1];

                            // Keys are matched case-sensitively and unknown keys are skipped; if a
                            // key appears twice, the later pair overwrites the earlier one.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                if (KEY_APPLICATION_ID.equals(key)) {
                                    this.applicationId = value;
                                } else if (KEY_USER_ID.equals(key)) {
                                    this.userId = value;
                                } else if (KEY_COUNTRY_CODE.equals(key)) {
                                    this.countryCode = value;
                                } else if (KEY_DEVICE_ID.equals(key)) {
                                    this.deviceId = value;
                                } else if (KEY_DATA_CENTRE_KEY.equals(key)) {
                                    this.dataCentreKey = value;
                                } else if (KEY_RESOURCE_CLUSTER_KEY.equals(key)) {
                                    this.resourceClusterKey = value;
                                } else if (KEY_RESOURCE_GROUP_KEY.equals(key)) {
                                    this.resourceGroupKey = value;
                                } else if (KEY_ISSUER_KEY.equals(key)) {
                                    this.issuer = value;
                                } else if (KEY_EXPIRES_KEY.equals(key)) {
                                    this.expiresOn = value;
                                } else if (KEY_HMACSHA256_KEY.equals(key)) {
                                    this.hMACSHA256 = value;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if the token is not expired.
     *
     * @return true if the expiry time is a valid unix time in the future.
     */
    public boolean isValid() {
        // Stays false for a missing, non-numeric or past expiry, so any unreadable token counts as
        // expired.
        boolean success = false;

        if (!TextUtils.isEmpty(expiresOn)) {

            try {
                // The expiry must be whole seconds since the epoch, written as a plain decimal;
                // "1.5e9" or a value with spaces throws and yields false.
                long expiresOnUnixTime = Long.parseLong(expiresOn);
                Date now = new Date();
                // Date.getTime() is in milliseconds, so it is divided by 1000 to compare in
                // seconds, e.g. 1700000000123 ms becomes 1700000000 s.
                long nowUnixTime = now.getTime() / 1000L;

                // Strictly greater: a token whose expiry equals the current second is already
                // treated as expired.
                if (expiresOnUnixTime > nowUnixTime) {
                    success = true;
                }
            } catch (NumberFormatException e) {
                success = false;
            }
        }
        return success;
    }


    /**
     * Get the application id.
     *
     * @return the application id
     */
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Get the user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Get the country code.
     *
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Get the device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Get the data centre key.
     *
     * @return the data centre key
     */
    public String getDataCentreKey() {
        return dataCentreKey;
    }

    /**
     * Get the resource cluster key.
     *
     * @return the resource cluster key
     */
    public String getResourceClusterKey() {
        return resourceClusterKey;
    }

    /**
     * Get the resource group key.
     *
     * @return the resource group key
     */
    public String getResourceGroupKey() {
        return resourceGroupKey;
    }

    /**
     * Get the issuer key.
     *
     * @return the issuer key
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Get the expires on.
     *
     * @return the expires on
     */
    public String getExpiresOn() {
        return expiresOn;
    }

    /**
     * Get the hMACSHA256 key.
     *
     * @return the hMACSHA256 key
     */
    public String gethMACSHA256() {
        return hMACSHA256;
    }
}

package com.client.sdk.android.internal;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The internal representation of the Donky asset controller.
 */
public class AssetControllerInternal {

    /**
     * The status of an asset.
     */
    public enum Status {

        /**
         * An asset is not yet available locally and its download has not been started yet.
         */
        NOT_DOWNLOADED,

        /**
         * An asset is not yet available locally but its download has started.
         */
        DOWNLOADING,

        /**
         * An asset is downloaded and available locally.
         */
        COMPLETED,

        /**
         * The download of an asset has failed.
         */
        FAILED;

        /**
         * This compares against the constant's name, so "COMPLETED" matches COMPLETED, and a null
         * or differently cased string never matches.
         */
        public boolean equals(String type) {
            return toString().equals(type);
        }
    }

    private final Logger log = LoggerFactory.getLogger(AssetControllerInternal.class);

    private static final String ASSET_URL_ID_REPLACEMENT = "{0}";

    private ConfigurationControllerInternal configurationController;

    /**
     * Constructor.
     *
     * @param configurationController a controller for SDK parameters.
     */
    protected AssetControllerInternal(ConfigurationControllerInternal configurationController) {
        this.configurationController = configurationController;
    }

    /**
     * Returns the URL for an asset with the given ID.
     *
     * @param assetId The ID of the requested asset.
     * @return The URL of the requested asset.
     */
    public String getAssetUrl(String assetId) {
        // The id is encoded before substitution so that characters like spaces or slashes can't
        // break the URL; "a b/c" becomes "a+b%2Fc".
        String encodedId;
        try {
            // get the url encoded asset Id so that it's valid to pass to the server
            encodedId = URLEncoder.encode(assetId, "utf-8");
        } catch (UnsupportedEncodingException e) {
            log.error("Error URL encoding the asset Id.", e);
            // If encoding fails, the raw id is substituted unchanged rather than aborting the
            // lookup.
            encodedId = assetId;
        }

        // Every "{0}" in the configured format is replaced, so a format like ".../{0}" yields one
        // URL per asset id.
        return configurationController.getAssetDownloadUrlFormat().replace(ASSET_URL_ID_REPLACEMENT, encodedId);
    }
}

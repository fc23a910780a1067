/*
 * Fetches the device configuration. The constructor builds a Configuration body that adds no
 * fields of its own beyond what InternalRequest sends. doLoadDataFromNetwork posts it with the
 * authorization value after checkCanLoad and returns the parsed ConfigurationResponse.
 */
package com.client.sdk.android.internal.service.internal.device;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;

public class ConfigurationRequest extends InternalRequestCommon<ConfigurationResponse> {

    private ConfigurationRequest.Configuration configuration;

    public ConfigurationRequest(ConfigurationControllerInternal configurationController) {
        super(ConfigurationResponse.class, configurationController);
        configuration = new ConfigurationRequest.Configuration(configurationController);
    }

    @Override
    public ConfigurationResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().getConfiguration(authorization, configuration);
    }

    public class Configuration extends InternalRequest {

        public Configuration(ConfigurationControllerInternal configurationController) {
            super(configurationController);
        }
    }
}

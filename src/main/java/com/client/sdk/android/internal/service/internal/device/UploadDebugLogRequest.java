/*
 * Sends a debug log to the server. The constructor stores the given text in an UploadDebugLog
 * body. doLoadDataFromNetwork posts it with the authorization value after checkCanLoad and returns
 * the parsed UploadDebugLogResponse.
 */
package com.client.sdk.android.internal.service.internal.device;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

public class UploadDebugLogRequest extends InternalRequestCommon<UploadDebugLogResponse> {

    private UploadDebugLogRequest.UploadDebugLog uploadDebugLog;

    public UploadDebugLogRequest(ConfigurationControllerInternal configurationController, String data) {
        super(UploadDebugLogResponse.class, configurationController);

        this.uploadDebugLog = new UploadDebugLogRequest.UploadDebugLog(configurationController, data);
    }

    @Override
    public UploadDebugLogResponse doLoadDataFromNetwork() throws Exception {
        checkCanLoad();
        return getService().uploadDebugLog(authorization, uploadDebugLog);
    }

    public class UploadDebugLog extends InternalRequestCommon<UploadDebugLogResponse>.InternalRequest {

        @SerializedName("Data")
        private String data;

        public UploadDebugLog(ConfigurationControllerInternal configurationController, String data) {
            super(configurationController);
            // The text is sent unchanged as Data; nothing here trims it or limits its length.
            this.data = data;
        }
    }
}

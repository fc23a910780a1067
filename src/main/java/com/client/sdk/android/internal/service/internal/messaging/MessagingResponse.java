/*
 * Base for messaging replies that adds one query. isMessageRateMaxExceeded asks the inherited
 * lookup for a validation failure with code 26, the value of
 * FAILURE_CODE_MESSAGE_RATE_MAX_EXCEEDED, and returns true exactly when that lookup returns a
 * non-null failure.
 */
package com.client.sdk.android.internal.service.internal.messaging;

import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.service.internal.InternalResponse;

public abstract class MessagingResponse extends InternalResponse {

    private static final int FAILURE_CODE_MESSAGE_RATE_MAX_EXCEEDED = 26;

    public boolean isMessageRateMaxExceeded() {
        ValidationFailure validationFailure = getValidationFailureByCode(FAILURE_CODE_MESSAGE_RATE_MAX_EXCEEDED);
        return validationFailure != null;
    }
}

package com.client.sdk.android.internal.service;

import com.client.sdk.android.core.common.ValidationFailure;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ServiceResponse
 * 
 *         Should be extended by any response object coming back from server
 */
public abstract class ServiceResponse {

    /**
     * Request status enum
     * 
     * 
     */
    public enum RequestStatus {
        /**
         * Ids match the numeric "RequestStatus" value sent by the server; keep them in step when
         * adding values.
         */
        NotDefined(0), 
        Success(1), 
        ValidationFailure(2), 
        OtherFailure(3), 
        PartialSuccess(4);

        private int id;

        private RequestStatus(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Get RequestStatus for its numeric id
         * 
         * @param id
         * @return the matching status, null if none matches
         */
        public static RequestStatus fromId(int id) {
            // Linear search over five values; an id outside 0 to 4 returns null.
            for (RequestStatus status : RequestStatus.values()) {
                if (status.getId() == id) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * RequestStatus
     */
    @SerializedName("RequestStatus")
    private int requestStatus;

    /**
     * List of ValidationFailure
     */
    @SerializedName("ValidationFailures")
    private List<ValidationFailure> validationFailures;

    protected ServiceResponse() {
    }

    /**
     * requestStatus getter
     * 
     * @return
     */
    public RequestStatus getRequestStatus() {
        // Can return null when the server sends an unknown status, so callers must not assume a
        // value.
        return RequestStatus.fromId(requestStatus);
    }

    /**
     * Convenient method to check success
     * 
     * @return
     */
    public boolean isSuccess() {
        // Compares the raw int, so these checks work even when the status id is unknown to the
        // enum.
        return RequestStatus.Success.getId() == requestStatus;
    }

    /**
     * Convenient method to check partial success
     * 
     * @return
     */
    public boolean isPartialSuccess() {
        return RequestStatus.PartialSuccess.getId() == requestStatus;
    }

    /**
     * Convenient method to check validation failure
     * 
     * @return
     */
    public boolean isValidationFailure() {
        return RequestStatus.ValidationFailure.getId() == requestStatus;
    }

    /**
     * validationFailures getter
     * 
     * @return
     */
    public List<ValidationFailure> getValidationFailures() {
        return validationFailures;
    }

    /**
     * Get the first failure for a code.
     * 
     * @param code
     *            the response code we want to manage
     * 
     * @return the ValidationFailure if it exists, null otherwise
     */
    protected ValidationFailure getValidationFailureByCode(int code) {
        // Null entries in the list are skipped; only the first failure with the code is returned.
        if (validationFailures != null && validationFailures.size() > 0) {
            for (ValidationFailure failure : validationFailures) {
                if (failure != null) {
                    if (failure.getFailureCode() == code) {
                        return failure;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {

        StringBuilder buf = new StringBuilder();
        buf.append("Result status: ");
        buf.append(requestStatus);
        buf.append(" (");
        // An unknown id prints as "null" in the brackets rather than failing.
        buf.append(getRequestStatus());
        buf.append("). ");
        if (validationFailures == null || validationFailures.size() == 0) {
            buf.append("No validation failures");
        } else {
            buf.append("Validation failures: ");
            for (ValidationFailure f : validationFailures) {
                // Unlike the lookup above, this loop does not skip null entries, so a null failure
                // throws here.
                buf.append(f.toString());
            }
        }

        return buf.toString();
    }
}

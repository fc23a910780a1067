package com.client.sdk.android.core.contacts;

/**
 * An exception thrown when a Contact cannot be added.
 *
 */
public class AddContactException extends Exception {
    /**
     * Fixed serial version; change it only if the serialized form becomes incompatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set when the failure came from trying to add the current user, so callers can tell that case
     * apart from other add failures.
     */
    private boolean attemptedToAddSelf;

    /**
     *
     * @param  detailMessage The detail message.
     */
    public AddContactException(String detailMessage, boolean attemptedToAddSelf) {
        super(detailMessage);
        this.attemptedToAddSelf = attemptedToAddSelf;
    }

    /**
     *
     * @param  innerException The inner exception.
     */
    public AddContactException(Exception innerException, boolean attemptedToAddSelf) {
        super(innerException);
        this.attemptedToAddSelf = attemptedToAddSelf;
    }

    /**
     *
     * @param  detailMessage The detail message.
     * @param  innerException The inner exception.
     */
    public AddContactException(String detailMessage, Throwable innerException, boolean attemptedToAddSelf) {
        super(detailMessage, innerException);
        this.attemptedToAddSelf = attemptedToAddSelf;
    }

    /**
     * Returns true if the {@link com.client.sdk.android.core.contacts.AddContactException} was due to attempting to add the current user.
     * @return whether the {@link com.client.sdk.android.core.contacts.AddContactException} was due to an add-self
     */
    public boolean isAttemptedToAddSelf() {
        return attemptedToAddSelf;
    }
}

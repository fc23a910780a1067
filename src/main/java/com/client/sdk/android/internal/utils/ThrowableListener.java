package com.client.sdk.android.internal.utils;

/**
 * Receives an error raised by a view or component so its owner can handle it.
 */
public interface ThrowableListener {

    /**
     * @param sender    the object that raised the error
     * @param throwable the error
     */
    void handleThrowable(Object sender, Throwable throwable);
}

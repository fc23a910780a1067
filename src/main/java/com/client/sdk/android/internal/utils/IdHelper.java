/*
 * Hands out random UUID strings for use as client-side ids; each call stands alone and keeps no
 * state.
 */
package com.client.sdk.android.internal.utils;

import java.util.UUID;

/**
 * Makes the ids the client gives to its own records and notifications.
 */
public final class IdHelper {

    private IdHelper() {
    }

    /**
     * @return a new random GUID, e.g. "9b2f6d0e-5c1a-4f3e-8d7b-2a6c4e1f0b93"
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}

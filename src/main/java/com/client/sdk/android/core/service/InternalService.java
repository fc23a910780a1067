package com.client.sdk.android.core.service;

/**
 * A private component class intended for internal SDK messaging.
 * <p>
 * This class extends the Donky class InternalService by providing its concrete implementation.
 */
public class InternalService extends com.client.sdk.android.internal.service.internal.InternalService {}

package com.client.sdk.android.core.service;

/**
 * A private component class intended for registering the Donky SDK.
 * <p>
 * This class extends the Donky class RegisterService.
 */
public class RegisterService extends com.client.sdk.android.internal.service.register.RegisterService {}

package com.client.sdk.android.core.service;

import com.client.sdk.android.internal.service.gcm.GcmIntentService;

/**
 * A private component class intended for GCM message processing.
 * <p>
 * This class extends the Donky class GcmIntentService,
 * which is responsible for handling broadcasts originating from Google Cloud Messaging.
 */
public class GcmService extends GcmIntentService {}

package com.client.sdk.android.internal.service;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

/**
 * RoboSpice service that sends the SDK's requests through Retrofit with Gson. Each subclass names
 * its server ({@link #getServerUrl()}) and registers its Retrofit interface in onCreate.
 */
public abstract class DonkyService extends RetrofitGsonSpiceService {
}

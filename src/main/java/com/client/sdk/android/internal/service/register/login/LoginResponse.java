package com.client.sdk.android.internal.service.register.login;

import com.client.sdk.android.internal.service.register.RegisterResponse;

/**
 * Answer to a login: a new authentication token and the root URLs to use with it.
 */
public class LoginResponse extends RegisterResponse {
}

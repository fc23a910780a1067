/*
 * Carries the outcome of asking for the app's user: a status, and the user when the status is
 * Success.
 */
package com.client.sdk.android.core.common;

import com.client.sdk.android.core.User;

/**
 * The registration status of this app's user and, once registered, the user.
 */
public class AppUserDetails
{
	//-- Fields...

	private Status status;
	/**
	 * Set only by the constructor; no setter changes it later.
	 */
	private User user;


	//-- Methods...

	public AppUserDetails(Status status, User user)
	{
		this.status = status;
		this.user = user;
	}

	public Status getStatus()
	{
		return status;
	}

	/**
	 * @return the user, null when not registered
	 */
	public User getUser()
	{
		return user;
	}

	public enum Status
	{
		NotRegistered,
		Success
	}
}

/*
 * Carries notification preferences: a sound Uri, a sound name, and flags for vibration and LED
 * flashing. All are fixed at construction and read through getters.
 */
package com.client.sdk.android.core.common;

import android.net.Uri;

public class NotificationSettings
{
	//-- Fields...
	
	private Uri sound;
	private String soundName;
	private boolean vibration;
	private boolean flashLED;

	
	//-- Methods...
	
	public NotificationSettings(Uri sound, String soundName, boolean vibration, boolean flashLED)
	{
		// Values are stored as given; a null sound Uri or sound name is kept and returned by the
		// getters.
		this.sound = sound;
		this.soundName = soundName;
		this.vibration = vibration;
		this.flashLED = flashLED;
	}

	public Uri getSound()
	{
		return sound;
	}

	public String getSoundName()
	{
		return soundName;
	}

	public boolean isVibration()
	{
		return vibration;
	}

	public boolean isFlashLED()
	{
		return flashLED;
	}

}

/*
 * Pairs a tag value with a changeable selection flag. ConfigurationControllerInternal.setTagsList
 * sends only the values whose flag is set.
 */
package com.client.sdk.android.core.common;

/**
 * A tag the user can subscribe to, with whether the user has selected it.
 */
public class TagOption
{
	//-- Fields...

	private boolean selected;
	private String value;


	//-- Methods...

	public TagOption(boolean selected, String value)
	{
		this.selected = selected;
		this.value = value;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * @return the tag itself
	 */
	public String getValue()
	{
		return value;
	}
}

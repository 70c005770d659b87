package com.renrevik.cmee.entity.form;

/**
 * One choice of a list field: the stored value and the text shown for it.
 */
public class ListValue
{
	String value;
	String display;

	public ListValue(String value, String display)
	{
		this.value = value;
		this.display = display;
	}

	public String getValue() { return value; }
	public String getDisplay() { return display; }
}

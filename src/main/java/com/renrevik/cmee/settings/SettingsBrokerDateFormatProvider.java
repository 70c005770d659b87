/*
 * Implements the date format provider by reading the short and long format strings from the
 * settings broker. The default provider's constants are passed as fallback values.
 */
package com.renrevik.cmee.settings;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.DefaultDateFormatProvider;
import com.renrevik.util.formatter.IDateFormatProvider;

public class SettingsBrokerDateFormatProvider implements IDateFormatProvider
{

	/**
	 * 
	 * @return a short date format string
	 */
	public String getShortDateFormat()
	{
		// Looked up on every call with nothing cached here, so a changed setting shows on the next
		// call.
		return SettingsBroker.getInstance().getStringSetting(
		"cmee.server.date.format.short.default", DefaultDateFormatProvider.SHORT_DATE_FORMAT);
	}

	/**
	 * 
	 * @return a long date format string
	 */
	public String getLongDateFormat()
	{
		return SettingsBroker.getInstance().getStringSetting("cmee.server.date.format.long.default", DefaultDateFormatProvider.LONG_DATE_FORMAT);
	}

}

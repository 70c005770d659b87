/*
 * Writes SettingValue objects straight into SettingsBroker.mSettings. The first time a name is
 * set, its prior value is recorded so that restore can put it back, or remove the name if it had
 * none.
 */
package com.renrevik.enterprise.settings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sets settings in the broker's memory for one test and puts the earlier values back.
 */
public class TestSettings
{
	private final Map mOld = new HashMap();

	public TestSettings set(String pName, String pValue)
	{
		SettingsBroker lBroker = SettingsBroker.getInstance();
		// Only the first set of a name records the old value, so several sets of one name still
		// restore the value from before the first.
		if (!mOld.containsKey(pName))
			mOld.put(pName, lBroker.mSettings.get(pName));
		lBroker.mSettings.put(pName, new SettingValue(lBroker.findSectionForSetting(pName), lBroker.findDescriptor(pName), pValue));
		return this;
	}

	public void restore()
	{
		Map lSettings = SettingsBroker.getInstance().mSettings;
		for (Iterator lIter = mOld.entrySet().iterator(); lIter.hasNext();)
		{
			Map.Entry lEntry = (Map.Entry) lIter.next();
			// A null old value means the name was absent or mapped to null, so it is removed
			// rather than put back.
			if (lEntry.getValue() == null)
				lSettings.remove(lEntry.getKey());
			else
				lSettings.put(lEntry.getKey(), lEntry.getValue());
		}
		mOld.clear();
	}
}

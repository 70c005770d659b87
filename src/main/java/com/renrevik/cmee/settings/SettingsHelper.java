/*
 * Writes one setting value and persists its section through the settings broker. When the broker
 * holds no value for the name, a new value object is created and registered first.
 */
package com.renrevik.cmee.settings;

import com.renrevik.enterprise.settings.SettingValue;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class SettingsHelper
{	
    public static void setSetting(String pSettingName, String pSettingValue)
    {
        // The current value and the descriptor are both looked up by name before anything changes.
        SettingValue lValue = SettingsBroker.getInstance().getSetting(pSettingName);
        SettingsDescriptor lDescriptor =  SettingsBroker.getInstance().findDescriptor(pSettingName);
        
        if(lValue == null)
        {
            SettingsSection lSection =  SettingsBroker.getInstance().findSectionForSetting(pSettingName);
            
            lValue = new SettingValue();
            lValue.setDescriptor(lDescriptor);
            lValue.setSection(lSection);
            // A new value is registered with the broker before its content is set; its section
            // comes from the broker's lookup for the setting name.
            SettingsBroker.getInstance().addValue(lValue);
        }
        
        // The descriptor is reassigned even for an existing value, so the value always carries the
        // broker's current descriptor.
        lValue.setDescriptor(lDescriptor);
        
        lValue.setValue(pSettingValue);
        
        // The save is keyed by the name of the value's section, so the section attached when the
        // value was created decides what is saved.
        SettingsBroker.getInstance().saveSection(lValue.getSection().getName());
    }
}

package com.renrevik.enterprise.settings;

/**
 * One choice of a PLUGIN setting: the key stored as the setting's value and the name shown for it.
 */
public class SettingValueOption {
    protected String mKey;
    protected String mDisplayName;

    public SettingValueOption(String pKey, String pDisplayName) {
        mKey = pKey;
        mDisplayName = pDisplayName;
    }

    public String getKey() {
        return mKey;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}

package com.renrevik.enterprise.settings;

/**
 * Container for Marketplace feature group. Instances are populated from the
 * features.xml file.
 */
public class FeatureGroup {

    private String mName;
    private String mDisplay;
    private String mDesc;


    /**
     * Instantiates the feature group.
     *
     * @param pName        the name of the feature group.
     * @param pDisplay     the feature group's display name.
     * @param pDescription the group's description
     */
    public FeatureGroup(String pName, String pDisplay, String pDescription) {
        // Values are stored as given, with no checks here. When loaded from features.xml, the name
        // is unique among groups and uses only letters and digits.
        mName = pName;
        mDisplay = pDisplay;
        mDesc = pDescription;
    }


    /**
     * Gets the name.
     *
     * @return the name of this feature group.
     */
    public String getName() {
        return mName;
    }


    /**
     * Gets the display name.
     *
     * @return the display name.
     */
    public String getDisplay() {
        return mDisplay;
    }


    /**
     * Gets the description.
     *
     * @return the description.
     */
    public String getDescription() {
        return mDesc;
    }

}

package com.renrevik.enterprise.settings;

/**
 * Container for Marketplace feature. Instances are populated from the
 * features.xml file.
 */
public class Feature {

    private String mName;
    private String mDisplay;
    private String mDesc;


    /**
     * Instantiates the feature.
     *
     * @param pName        the name of the feature.
     * @param pDisplay     the feature's display name.
     * @param pDescription the description of the feature.
     */
    public Feature(String pName, String pDisplay, String pDescription) {
        // Values are stored as given, with no null or format checks here. When loaded from
        // features.xml, the name is unique across all groups and uses only letters and digits.
        mName = pName;
        mDisplay = pDisplay;
        mDesc = pDescription;
    }


    /**
     * Gets the feature's name identifier.
     *
     * @return the name identifier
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
     * Gets the feature's description.
     *
     * @return the description.
     */
    public String getDescription() {
        return mDesc;
    }

}

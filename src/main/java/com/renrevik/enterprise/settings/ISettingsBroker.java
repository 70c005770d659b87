package com.renrevik.enterprise.settings;

import com.renrevik.db.DBconnection;

import java.util.Iterator;

/**
 * Contract for reading, typing and storing settings that are grouped into named sections. The
 * two-argument getters fall back to pDefault when a name is unknown. Of the two saveSection forms,
 * only the one taking a DBconnection may throw a checked exception, so callers that use it must
 * catch or declare Exception. AbstractSettingsBroker answers every method with null, 0 or false.
 */
public interface ISettingsBroker {
    /**
     * No javadoc contract; AbstractSettingsBroker leaves it empty.
     */
    public void init();

    /**
     * Moves any settings from the settings file to the database using the
     * default database connection pool, regardless of whether or not the
     * settings are new.
     */
    public void moveSectionsToDatabase();

    /**
     * Returns the sections of the broker
     */
    public Iterator getSections();

    /**
     * Check to see if this section is already loaded or not
     *
     * @return true if loaded; false if not
     */
    public boolean isSectionLoaded(String pSectionName);

    /**
     * Retrieves all setting sections.
     *
     * @return An iterator of {@link SettingsSection}s
     */
    public Iterator getSections(boolean pShowAll);

    /**
     * Gets the section by its name.
     *
     * @param pName the <code>SettingsSection</code> name.
     *
     * @return a <code>SettingsSection</code>
     */
    public SettingsSection getSectionByName(String pName);

    /**
     * Gets the setting value object for the given setting name.
     *
     * @param pName the name of the setting
     *
     * @return The SettingValue object for that settings.  Null if the setting
     *         can't be found.
     */
    public SettingValue getSetting(String pName);

    /**
     * Gets the setting value object for the given setting name.
     *
     * @param pName             the name of the setting
     * @param pPerformExpansion leave macros expanded
     *
     * @return the SettingValue object for that settings.  Null if the setting
     *         can't be found.
     */
    public SettingValue getSetting(String pName, boolean pPerformExpansion);

    /**
     * Get a String value for a given setting
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return Value as String for named setting. Returns null if not found.
     */
    public String getStringSetting(String pName);

    /**
     * Get multiple String values for a given setting name.
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return An array of setting values as Strings for named setting. If
     *         setting doesn't exists, returns an empty array.
     */
    public String[] getStringSettingArray(String pName);

    /**
     * Get settings using possible replacement values.
     *
     * @param pName Name of the setting to return.
     */
    public SettingValue[] getSettingValueArray(String pName);

    /**
     * Sets the maximum recursion count.
     */
    public void setRecursionCountMax(int pRecursionCountMax);

    /**
     * Get a String value for a given setting
     *
     * @param pName    Name of setting whose value will be returned.
     * @param pDefault the default value to return if the setting is not found
     *
     * @return Value as String for named setting. Returns default if not found.
     */
    public String getStringSetting(String pName, String pDefault);

    /**
     * Get a float value for a given setting
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return Value as float for named setting.
     */
    public float getFloatSetting(String pName);

    /**
     * Get a float value for a given setting
     *
     * @param pName    Name of setting whose value will be returned.
     * @param pDefault the default value to return if the setting is not found
     *
     * @return Value as float for named setting. Returns default if not found.
     */
    public float getFloatSetting(String pName, float pDefault);

    /**
     * Get a double value for a given setting
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return Value as double for named setting.
     */
    public double getDoubleSetting(String pName);

    /**
     * Get a double value for a given setting
     *
     * @param pName    Name of setting whose value will be returned.
     * @param pDefault the default value to return if the setting is not found
     *
     * @return Value as double for named setting. Returns defaults if not
     *         found.
     */
    public double getDoubleSetting(String pName, double pDefault);

    /**
     * Gets the boolean value for the given setting. Returns 'false' if not
     * found.
     *
     * @param pSettingName String representing the setting name whose boolean
     *                     value is to be returnd.
     */
    public boolean getBooleanSetting(String pSettingName);

    /**
     * Gets the boolean value for the given setting. Returns given default if
     * not found.
     *
     * @param pSettingName String representing the setting name whose boolean
     *                     value is to be returnd.
     * @param pDefault     the default value to return if the setting is not
     *                     found
     */
    public boolean getBooleanSetting(String pSettingName, boolean pDefault);

    /**
     * Gets the int value for the given setting. Returns 0 if not found.
     *
     * @param pSettingName String representing the setting name whose integer
     *                     value is to be returnd.
     */
    public int getIntSetting(String pSettingName);

    /**
     * Gets the int value for the given setting. Returns given default if not
     * found.
     *
     * @param pSettingName String representing the setting name whose integer
     *                     value is to be returnd.
     * @param pDefault     the default value to return if the setting is not
     *                     found
     */
    public int getIntSetting(String pSettingName, int pDefault);

    /**
     * Gets the long value for the given setting. Returns 0 if not found.
     *
     * @param pSettingName String representing the setting name whose integer
     *                     value is to be returnd.
     */
    public long getLongSetting(String pSettingName);

    /**
     * Gets the long value for the given setting. Returns given default if not
     * found.
     *
     * @param pSettingName String representing the setting name whose long value
     *                     is to be returnd.
     * @param pDefault     the default value to return if the setting is not
     *                     found
     */
    public long getLongSetting(String pSettingName, long pDefault);

    /**
     * Saves a section to the database
     *
     * @param pSectionName name of the section
     *
     * @return true if successfully stored
     */
    public boolean saveSection(String pSectionName);

    /**
     * Saves a section to the database
     *
     * @param pSectionName name of the section
     *
     * @return true if successfully stored
     */
    public boolean saveSection(DBconnection pConn, String pSectionName)
            throws Exception;

    /**
     * Adds a setting value to this broker. This will find or create a section
     * for this value based on the settings descriptor's section name and will
     * add this value as one more cached setting.
     */
    public void addValue(SettingValue pValue);

    /**
     * Finds the descriptor for the given setting name.
     */
    public SettingsDescriptor findDescriptor(String pName);

    /**
     * Finds a section to which a particular setting belongs given the setting's
     * name
     */
    public SettingsSection findSectionForSetting(String pSettingName);

    /**
     * Finds a section given a section name or null if it doesn't exist in the
     * list
     */
    public SettingsSection findSectionByName(String pSectionName);

    /**
     * Sets the setting value to a given value.
     *
     * @param pKey   setting key which needs to be changed
     * @param pValue value to be set
     */
    public void setSettingValue(String pKey, String pValue);
}

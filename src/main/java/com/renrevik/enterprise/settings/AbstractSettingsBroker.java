package com.renrevik.enterprise.settings;

import com.renrevik.db.DBconnection;

import java.util.Iterator;

/**
 * Default implementation of ISettingsBroker whose methods do nothing and
 * return empty values.
 */
public class AbstractSettingsBroker
        implements ISettingsBroker {

    /**
     * Every method here does nothing or answers with null, 0 or false, and no state is kept.
     * Subclasses override only what they need and inherit the empty answers for the rest.
     */
    public void init() {
    }

    public void moveSectionsToDatabase() {
    }

    public Iterator getSections() {
        // Null rather than an empty iterator, so a caller that loops over the result must check
        // for null first.
        return null;
    }

    /**
     * Check to see if this section is already loaded or not
     *
     * @return true if loaded; false if not
     */
    public boolean isSectionLoaded(String pSectionName) {
        // Reports every section as not loaded, whatever name is passed.
        return false;
    }

    /**
     * Retrieves all setting sections.
     *
     * @return An iterator of {@link SettingsSection}s
     */
    public Iterator getSections(boolean pShowAll) {
        // pShowAll is not read; the result is null as in getSections().
        return null;
    }

    /**
     * Gets the section by its name.
     *
     * @param pName the <code>SettingsSection</code> name.
     *
     * @return a <code>SettingsSection</code>
     */
    public SettingsSection getSectionByName(String pName) {
        // Null for every name.
        return null;
    }

    /**
     * Gets the setting value object for the given setting name.
     *
     * @param pName the name of the setting
     *
     * @return The SettingValue object for that settings.  Null if the setting
     *         can't be found.
     */
    public SettingValue getSetting(String pName) {
        // Null for every name, the same as an unknown setting.
        return null;
    }

    /**
     * Gets the setting value object for the given setting name.
     *
     * @param pName             the name of the setting
     * @param pPerformExpansion leave macros expanded
     *
     * @return the SettingValue object for that settings.  Null if the setting
     *         can't be found.
     */
    public SettingValue getSetting(String pName, boolean pPerformExpansion) {
        // pPerformExpansion is not read; the result is always null.
        return null;
    }

    /**
     * Get a String value for a given setting
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return Value as String for named setting. Returns null if not found.
     */
    public String getStringSetting(String pName) {
        // Null for every name.
        return null;
    }

    /**
     * Get multiple String values for a given setting name.
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return An array of setting values as Strings for named setting. If
     *         setting doesn't exists, returns an empty array.
     */
    public String[] getStringSettingArray(String pName) {
        // Returns null, so a caller that reads length on the result without a check gets a
        // NullPointerException.
        return null;
    }

    /**
     * Get settings using possible replacement values.
     *
     * @param pName Name of the setting to return.
     */
    public SettingValue[] getSettingValueArray(String pName) {
        // Null for every name.
        return null;
    }

    /**
     * Sets the maximum recursion count.
     */
    public void setRecursionCountMax(int pRecursionCountMax) {
    }

    /**
     * Get a String value for a given setting
     *
     * @param pName    Name of setting whose value will be returned.
     * @param pDefault the default value to return if the setting is not found
     *
     * @return Value as String for named setting. Returns default if not found.
     */
    public String getStringSetting(String pName, String pDefault) {
        // pDefault is not returned here; the result is null for every name.
        return null;
    }

    /**
     * Get a float value for a given setting
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return Value as float for named setting.
     */
    public float getFloatSetting(String pName) {
        // Always 0.
        return 0;
    }

    /**
     * Get a float value for a given setting
     *
     * @param pName    Name of setting whose value will be returned.
     * @param pDefault the default value to return if the setting is not found
     *
     * @return Value as float for named setting. Returns default if not found.
     */
    public float getFloatSetting(String pName, float pDefault) {
        // pDefault is not returned here; the result is 0 for every name.
        return 0;
    }

    /**
     * Get a double value for a given setting
     *
     * @param pName Name of setting whose value will be returned.
     *
     * @return Value as double for named setting.
     */
    public double getDoubleSetting(String pName) {
        // Always 0.
        return 0;
    }

    /**
     * Get a double value for a given setting
     *
     * @param pName    Name of setting whose value will be returned.
     * @param pDefault the default value to return if the setting is not found
     *
     * @return Value as double for named setting. Returns defaults if not
     *         found.
     */
    public double getDoubleSetting(String pName, double pDefault) {
        // pDefault is not returned here; the result is 0 for every name.
        return 0;
    }

    /**
     * Gets the boolean value for the given setting. Returns 'false' if not
     * found.
     *
     * @param pSettingName String representing the setting name whose boolean
     *                     value is to be returnd.
     */
    public boolean getBooleanSetting(String pSettingName) {
        // Always false.
        return false;
    }

    /**
     * Gets the boolean value for the given setting. Returns given default if
     * not found.
     *
     * @param pSettingName String representing the setting name whose boolean
     *                     value is to be returnd.
     * @param pDefault     the default value to return if the setting is not
     *                     found
     */
    public boolean getBooleanSetting(String pSettingName, boolean pDefault) {
        // pDefault is not returned here; the result is false for every name.
        return false;
    }

    /**
     * Gets the int value for the given setting. Returns 0 if not found.
     *
     * @param pSettingName String representing the setting name whose integer
     *                     value is to be returnd.
     */
    public int getIntSetting(String pSettingName) {
        // Always 0.
        return 0;
    }

    /**
     * Gets the int value for the given setting. Returns given default if not
     * found.
     *
     * @param pSettingName String representing the setting name whose integer
     *                     value is to be returnd.
     * @param pDefault     the default value to return if the setting is not
     *                     found
     */
    public int getIntSetting(String pSettingName, int pDefault) {
        // pDefault is not returned here; the result is 0 for every name.
        return 0;
    }

    /**
     * Gets the long value for the given setting. Returns 0 if not found.
     *
     * @param pSettingName String representing the setting name whose integer
     *                     value is to be returnd.
     */
    public long getLongSetting(String pSettingName) {
        // Always 0.
        return 0;
    }

    /**
     * Gets the long value for the given setting. Returns given default if not
     * found.
     *
     * @param pSettingName String representing the setting name whose long value
     *                     is to be returnd.
     * @param pDefault     the default value to return if the setting is not
     *                     found
     */
    public long getLongSetting(String pSettingName, long pDefault) {
        // pDefault is not returned here; the result is 0 for every name.
        return 0;
    }

    /**
     * Saves a section to the database
     *
     * @param pSectionName name of the section
     *
     * @return true if successfully stored
     */
    public boolean saveSection(String pSectionName) {
        // Reports failure, and nothing is written.
        return false;
    }

    /**
     * Saves a section to the database
     *
     * @param pSectionName name of the section
     *
     * @return true if successfully stored
     */
    public boolean saveSection(DBconnection pConn, String pSectionName) {
        // Unlike the interface method, this override declares no exception, so callers holding
        // this type need not catch one. pConn is not used.
        return false;
    }

    /**
     * Adds a setting value to this broker. This will find or create a section
     * for this value based on the settings descriptor's section name and will
     * add this value as one more cached setting.
     */
    public void addValue(SettingValue pValue) {
    }

    /**
     * Finds the descriptor for the given setting name.
     */
    public SettingsDescriptor findDescriptor(String pName) {
        // Null for every name, so callers that dereference the descriptor need their own check.
        return null;
    }

    /**
     * Finds a section to which a particular setting belongs given the setting's
     * name
     */
    public SettingsSection findSectionForSetting(String pSettingName) {
        // Null for every setting name.
        return null;
    }

    /**
     * Finds a section given a section name or null if it doesn't exist in the
     * list
     */
    public SettingsSection findSectionByName(String pSectionName) {
        // Null for every section name.
        return null;
    }

    /**
     * Sets the setting value to a given value
     *
     * @param pKey   setting key which needs to be changed
     * @param pValue value to be set
     */
    public void setSettingValue(String pKey, String pValue) {
    }
}

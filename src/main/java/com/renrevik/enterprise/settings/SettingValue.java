/*
 * Holds one setting's string value together with its descriptor and section, plus its load time
 * and whether it came from a properties file. The typed getters parse the stored string on each
 * call and fall back to zero when it does not parse. The typed setters store the value's string
 * form.
 */
package com.renrevik.enterprise.settings;

import java.util.Date;
import java.util.Objects;

/**
 * Provides context for a single setting value by surrounding it with a
 * {@link SettingsDescriptor} and a {@link SettingsSection}.
 */
public class SettingValue {
    protected SettingsSection mSection;
    protected SettingsDescriptor mDescriptor;
    protected String mValue;
    protected Date mLoadTime;
    protected boolean mLoadedFromPropertiesFile;

    public SettingValue() {
    }

    public SettingValue(SettingsSection pSettingsSection, SettingsDescriptor pSettingsDescriptor, String pValue) {
        setSection(pSettingsSection);
        setDescriptor(pSettingsDescriptor);
        setValue(pValue);
    }

    public SettingsSection getSection() {
        return mSection;
    }

    public void setSection(SettingsSection pSection) {
        this.mSection = pSection;
    }

    public SettingsDescriptor getDescriptor() {
        return mDescriptor;
    }

    public void setDescriptor(SettingsDescriptor pDescriptor) {
        this.mDescriptor = pDescriptor;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String pValue) {
        this.mValue = pValue;
    }

    /**
     * Compares value, descriptor and section, treating two nulls as equal; load time and the
     * properties-file flag are ignored. Null or any other type is not equal.
     */
    @Override
    public boolean equals(Object pObj1) {
        // retVal starts true and is ANDed only with comparisons where both sides are non-null; a
        // null on just one side returns false at once.
        boolean retVal = true;
        if (!(pObj1 instanceof SettingValue))
            return false;
        SettingValue lSettingValue = (SettingValue) pObj1;

        if (((lSettingValue.getValue() == null) && (this.getValue() != null)) ||
                ((lSettingValue.getValue() != null) && (this.getValue() == null))) {
            return false;
        }

        if (lSettingValue.getValue() != null && this.getValue() != null)
            retVal &= lSettingValue.getValue().equals(this.getValue());

        if (((lSettingValue.getDescriptor() == null) && (this.getDescriptor() != null)) ||
                ((lSettingValue.getDescriptor() != null) && (this.getDescriptor() == null))) {
            return false;
        }

        if (lSettingValue.getDescriptor() != null && this.getDescriptor() != null)
            retVal &= lSettingValue.getDescriptor().equals(this.getDescriptor());

        if (((lSettingValue.getSection() == null) && (this.getSection() != null)) ||
                ((lSettingValue.getSection() != null) && (this.getSection() == null))) {
            return false;
        }

        if (lSettingValue.getSection() != null && this.getSection() != null)
            retVal &= lSettingValue.getSection().equals(this.getSection());

        return retVal;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal values get equal hash codes;
        // Objects.hash accepts nulls.
        return Objects.hash(getValue(), getDescriptor(), getSection());
    }

    public int getIntValue() {
        int lRet = 0;

        try {
            // A null value also makes parseInt throw NumberFormatException, so it yields 0, as do
            // "12.5" and any number outside the int range.
            lRet = Integer.parseInt(mValue);
        }
        catch (NumberFormatException nfe) {
            lRet = 0;
        }

        return lRet;
    }

    public void setIntValue(int pValue) {
        // Stores the decimal form; e.g. -7 becomes "-7", which getIntValue reads back.
        mValue = pValue + "";
    }

    public long getLongValue() {
        long lRet = 0;

        try {
            // As with int, a null value or "3.0" yields 0, since Long.parseLong throws
            // NumberFormatException for both.
            lRet = Long.parseLong(mValue);
        }
        catch (NumberFormatException nfe) {
            lRet = 0;
        }

        return lRet;
    }

    public void setLongValue(long pValue) {
        mValue = pValue + "";
    }

    public float getFloatValue() {
        float lRet = 0.0f;

        try {
            // mValue must be non-null here: Float.parseFloat(null) throws NullPointerException,
            // which this catch does not handle. Text that does not parse gives 0.0f.
            lRet = Float.parseFloat(mValue);
        }
        catch (NumberFormatException nfe) {
            lRet = 0.0f;
        }

        return lRet;
    }

    public void setFloatValue(float pValue) {
        // Float string forms round-trip through getFloatValue; e.g. 1.5f becomes "1.5" and 1e10f
        // becomes "1.0E10".
        mValue = pValue + "";
    }

    public double getDoubleValue() {
        double lRet = 0.0d;

        try {
            // Like the float getter, a null mValue throws NullPointerException from
            // Double.parseDouble instead of returning 0.
            lRet = Double.parseDouble(mValue);
        }
        catch (NumberFormatException nfe) {
            lRet = 0.0d;
        }

        return lRet;
    }

    public void setDoubleValue(double pValue) {
        mValue = pValue + "";
    }

    public boolean getBooleanValue() {
        boolean lRet = false;
        // Exact, case-sensitive match: only "true" gives true, so "TRUE" or "yes" gives false. A
        // null mValue throws NullPointerException.
        lRet = mValue.equals("true") ? true : false;
        return lRet;
    }

    public void setBooleanValue(boolean pValue) {
        mValue = pValue ? "true" : "false";
    }

    public Date getLoadTime() {
        return mLoadTime;
    }

    public void setLoadTime(Date pLoadTime) {
        this.mLoadTime = pLoadTime;
    }

    public boolean isLoadedFromPropertiesFile() {
        return mLoadedFromPropertiesFile;
    }

    public void setLoadedFromPropertiesFile(boolean pLoadedFromPropertiesFile) {
        this.mLoadedFromPropertiesFile = pLoadedFromPropertiesFile;
    }

    /**
     * <p>Returns this setting as a boolean.</p>
     *
     * @return true if value is 'true', false otherwise.
     */
    public boolean isTrue() {
        return mValue.equals("true") ? true : false;
    }

    /**
     * <p>Returns this setting as a boolean.</p>
     *
     * @return false if value is 'true', true otherwise.
     */
    public boolean isFalse() {
        // Plain negation of isTrue, so any value other than exactly "true" counts as false, and a
        // null value throws as in isTrue.
        return isTrue() ? false : true;
    }
}

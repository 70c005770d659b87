/*
 * Describes one configurable setting: its name, display name, description, suggested value,
 * feature, type tag, choice values, default, visibility and encryption flags, and an optional
 * validator. The settings portlets fetch descriptors from SettingsBroker, check submitted text
 * with getValidator() before storing it, and build per-element copies through the ten-argument
 * constructor. Equality and hashing depend on the display name alone, so two descriptors with the
 * same display name collapse into one entry in a hash-based set or map.
 */
package com.renrevik.enterprise.settings;

import com.renrevik.db.DBconnection;

public class SettingsDescriptor  {

  /**
   * String tags held in mType; this class stores the type as given and never checks it against
   * these constants.
   */
  public static final String TYPE_CHAR = "CHAR";
  public static final String TYPE_NUMBER = "NUMBER";
  public static final String TYPE_BOOLEAN = "BOOLEAN";
  public static final String TYPE_SELECT = "SELECT";
  public static final String TYPE_RADIO = "RADIO";
  public static final String TYPE_URL = "URL";
  public static final String TYPE_PLUGIN = "PLUGIN";
  public static final String TYPE_CHAR_ARRAY = "CHAR_ARRAY";
  public static final String TYPE_PASSWORD = "PASSWORD";
  
  protected String mName;
  protected String mDisplayName;
  protected String mDescription;
  protected String mSuggestedValue;
  protected String mType;
  /**
   * Choice list handed back by getValues; element descriptors built by the portlets receive this
   * same array.
   */
  protected Object[] mValues;
  protected String mDefault;
  /**
   * The portlets set this to true for every array-element descriptor they create.
   */
  protected boolean mVisibleIfUndefined;
  protected boolean mEncrypted;
  private String mFeature; 
  /**
   * Validator the portlets consult before accepting a value; null means any value is accepted.
   */
  private ISettingValidator mValidator;

  /**
   * Leaves every reference field null and both flags false; the setters must fill it in.
   */
  public SettingsDescriptor() {
  }

  /**
   * Same as the eleven-argument form with encryption fixed to false, so element descriptors copied
   * through it are never marked encrypted.
   */
  public SettingsDescriptor(String pName, String pDisplayName, String pDescription, String pSuggestedValue,
                             String pFeature, String pType, Object[] pValues, String pDefault,
                             ISettingValidator pValidator, boolean pVisibleIfUndefined) {
    mName = pName;
    mDisplayName = pDisplayName;
    mDescription = pDescription;
    mSuggestedValue = pSuggestedValue;
    mFeature = pFeature;
    mType = pType;
    mValues = pValues;
    mDefault = pDefault;
    mValidator = pValidator;
    mVisibleIfUndefined = pVisibleIfUndefined;
    mEncrypted = false;
  }

  public SettingsDescriptor(String pName, String pDisplayName, String pDescription, String pSuggestedValue,
                             String pFeature, String pType, Object[] pValues, String pDefault,
                             ISettingValidator pValidator, boolean pVisibleIfUndefined, boolean pEncryptionRequired) {
    mName = pName;
    mDisplayName = pDisplayName;
    mDescription = pDescription;
    mSuggestedValue = pSuggestedValue;
    mFeature = pFeature;
    mType = pType;
    mValues = pValues;
    mDefault = pDefault;
    mValidator = pValidator;
    mVisibleIfUndefined = pVisibleIfUndefined;
    mEncrypted = pEncryptionRequired;
  }

  /**
   * Two descriptors are equal when both display names are null or both are equal strings. Name,
   * type and every other field are ignored. Null or any other type is not equal.
   */
  public boolean equals(Object pObj) {
    // Starts true so that two null display names reach the end unchanged and compare equal.
    boolean retVal = true;

    if (!(pObj instanceof SettingsDescriptor))
      return false;
    SettingsDescriptor lSettingsDescriptor = (SettingsDescriptor)(pObj);
    if (pObj == null)
      return false;

    if ((lSettingsDescriptor.getDisplayName() == null && getDisplayName() != null)
       || (lSettingsDescriptor.getDisplayName() != null && getDisplayName() == null))
      return false;

    if (lSettingsDescriptor.getDisplayName() != null && getDisplayName() != null)
      retVal &= lSettingsDescriptor.getDisplayName().equals(getDisplayName());


    return retVal;
  }

  /**
   * Uses only the display name, matching equals, with 0 for null, so equal descriptors always hash
   * alike.
   */
  public int hashCode() {
    return getDisplayName() == null ? 0 : getDisplayName().hashCode();
  }

  public boolean isEncrypted() {
    return mEncrypted;
  }

  public void setEncrypted(boolean pEncrypted) {
    mEncrypted = pEncrypted;
  }

  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }


  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  public String getSuggestedValue() {
    return mSuggestedValue;
  }

  public void setSuggestedValue(String pSuggestedValue) {
    mSuggestedValue = pSuggestedValue;
  }

  public String getFeature() {
    return mFeature;
  }

  public void setFeature(String pFeature) {
      mFeature = pFeature;
  }

  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }

  /**
   * The connection argument is not read here; the stored array reference itself is returned.
   */
  public Object[] getValues(DBconnection pConn) {
    return mValues;
  }

  public void setValues(Object[] pValues) {
    mValues = pValues;
  }

  public String getDefault() {
    return mDefault;
  }

  public void setDefault(String pDefault) {
    mDefault = pDefault;
  }

  public boolean isVisibleIfUndefined() {
    return mVisibleIfUndefined;
  }

  public void setVisibleIfUndefined(boolean pVisibleIfUndefined) {
    mVisibleIfUndefined = pVisibleIfUndefined;
  }

  /**
   * Accepts every value; the real per-setting check goes through getValidator(), which is what the
   * portlets call.
   */
  public boolean validate(String pValue) {
    return true;
  }

    public ISettingValidator getValidator() {
	return mValidator;
    }

    public void setValidator(ISettingValidator validator) {
	mValidator = validator;
    }
}

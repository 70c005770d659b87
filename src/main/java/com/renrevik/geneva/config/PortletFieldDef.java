package com.renrevik.geneva.config;

import com.quanevik.xml.XQLTool;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.comparator.MethodComparator;

import java.lang.reflect.Method;

/**
 * Encapsulates information about the fields that are displayed in the list view.
 */
public class PortletFieldDef {

    private String displayName;
    private Method method;
    private MethodComparator comparator;
    private String mVisibility = "visible";
    private String mType = TYPE_STRING;
    private String mWidth = null;
    private String mPerm = null;
    private String mTrueText = "";
    private String mFalseText = "";
    private String mWrapText = "";
    private String mTrncText = "";
    private String mSetting = "";
    private String mReqOperator = "or";
    private boolean mHasDB = false;

    /**
     * Sets mHasDB
     */
    public void setHasDB(String pParam) {
        // Only "true", in any case, sets the flag. Any other value, including null, leaves it
        // unchanged, and the flag is never reset to false.
        if (pParam != null && pParam.equalsIgnoreCase("true")) {
            mHasDB = true;
        }
    }

    public static String TYPE_STRING = "string";
    public static String TYPE_IMAGE = "image";
    public static String TYPE_CHKBOX = "checkbox";
    public static String TYPE_BOOL = "boolean";
    public static String TYPE_DATE = "date";

    public PortletFieldDef() {
    }

    // makes a FieldDef with the name of the field as specified in the String,
    // the Method that gets the value of this object, and its MethodComparator
    public PortletFieldDef(String displayName, Method method, MethodComparator comparator) {
        setDisplayName(displayName);
        setMethod(method);
        setMethodComparator(comparator);
    }

    /**
     * Each attribute read below replaces its default only when it is non-empty.
     */
    public PortletFieldDef(String displayName, Method method, MethodComparator comparator, String pFieldPrefix, XQLTool pTool, String pVisibility) {
        this(displayName, method, comparator);
        if (pVisibility != null && pVisibility.length() > 0)
            setVisibility(pVisibility);

        // get the field type
        String type = pTool.getString(pFieldPrefix + "/@type");
        if (type != null && type.trim().length() > 0) {
            // The type is stored lower-cased. For example, "Date" compares equal to TYPE_DATE.
            mType = type.toLowerCase();
        }

        // get the field width
        String width = pTool.getString(pFieldPrefix + "/@width");
        if (width != null && width.trim().length() > 0) {
            mWidth = width.toLowerCase();
        }

        // get permission required to access field
        String perm = pTool.getString(pFieldPrefix + "/@permissionType");
        if (perm.length() > 0)
            mPerm = perm;
        String setting = pTool.getString(pFieldPrefix + "/@reqSetting");
        if (setting.length() > 0) {
            mSetting = setting;
        }
        String operator = pTool.getString(pFieldPrefix + "/@reqOperator");
        if (operator.length() > 0) {
            mReqOperator = operator;
        }

        // if boolean, get the true-text and false-text attributes
        String truetext = pTool.getString(pFieldPrefix + "/@true-text");
        if (truetext.length() > 0)
            mTrueText = truetext;
        String falsetext = pTool.getString(pFieldPrefix + "/@false-text");
        if (falsetext.length() > 0)
            mFalseText = falsetext;

        // get the wrap attribute, valid values are yes and no
        String wraptext = pTool.getString(pFieldPrefix + "/@wrap");
        if (wraptext.length() > 0) {
            // Only "yes" or "no" in any case is accepted. Any other non-empty value aborts
            // construction of the field.
            if (wraptext.equalsIgnoreCase("yes") || wraptext.equalsIgnoreCase("no"))
                mWrapText = wraptext;
            else
                throw new IllegalStateException("The wrap attribute on a column definition must be 'yes' or 'no'");
        }

        // get the truncate attribute, valid values are:
        // a. an int value denoting the length of the field text; use to truncate.
        // b. string beginning with '!!' denoting system settings variable, which is resolved
        //    to an int value. Truncation applies only when that value is positive.
        String trnctext = pTool.getString(pFieldPrefix + "/@truncate");
        // The value is kept as raw text. It is parsed or resolved each time shouldTruncate or
        // getTruncateLength is called.
        if (trnctext.length() > 0)
            mTrncText = trnctext;
    }

    // sets the Method object for this object
    public void setMethod(Method m) {
        method = m;
    }

    // sets the MethodComparator for this Method
    public void setMethodComparator(MethodComparator m) {
        comparator = m;
    }

    // set the display name of this method; e.g. if my method is getName(),
    // this name might be 'Item Name'
    public void setDisplayName(String s) {
        displayName = s;
    }

    public void setVisibility(String s) {
        mVisibility = s;
    }

    // get the Method object
    public Method getMethod() {
        return method;
    }

    // get the MethodComparator object
    public MethodComparator getMethodComparator() {
        return comparator;
    }

    // returns the display name of this field
    public String getDisplayName() {
        return displayName;
    }

    public String getVisibility() {
        return mVisibility;
    }

    public boolean getHasDB() {
        return mHasDB;
    }

    public String getType() {
        // Lower-cases again so that values passed to setType compare the same way as values read
        // from the XML.
        return mType.toLowerCase();
    }

    public void setType(String type) {
        mType = type;
    }

    public String getWidth() {
        return mWidth;
    }

    public void setWidth(String width) {
        mWidth = width;
    }

    public String getTrueText() {
        return mTrueText;
    }

    public String getFalseText() {
        return mFalseText;
    }

    public boolean hasWrapAttr() {
        // Tells an unset wrap attribute apart from an explicit "no". shouldWrap is false in both
        // cases.
        return mWrapText.length() > 0;
    }

    public boolean shouldWrap() {
        return (mWrapText.equalsIgnoreCase("yes")) ? true : false;
    }

    public boolean shouldTruncate() {
        // A "!!" prefix names a setting. For example, "!!maxLen" reads the integer setting
        // "maxLen", and truncation applies only when that setting is greater than 0.
        if (mTrncText.length() > 0 && mTrncText.charAt(0) == '!' && mTrncText.charAt(1) == '!') {
            int lMaxTextSize = SettingsBroker.getInstance().getIntSetting(mTrncText.substring(2, mTrncText.length()));
            if (lMaxTextSize > 0) return true;
            else return false;
        } else {
            // Any non-empty literal counts as truncating, including "0".
            return (mTrncText.length() > 0);
        }
    }

    public int getTruncateLength() {
        if (mTrncText.length() > 0 && mTrncText.charAt(0) == '!' && mTrncText.charAt(1) == '!') {
            return SettingsBroker.getInstance().getIntSetting(mTrncText.substring(2, mTrncText.length()));
        } else {
            // For example, "40" gives 40. Non-numeric text throws NumberFormatException.
            return Integer.parseInt(mTrncText);
        }
    }

    public String getPermissionType() {
        return mPerm;
    }

    public String getReqSetting() {
        return mSetting;
    }

    public String getReqOperator() {
        return mReqOperator;
    }

    public void setPermissionType(String pPerm) {
        mPerm = pPerm;
    }
}

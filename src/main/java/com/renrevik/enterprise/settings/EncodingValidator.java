/*
 * Checks a setting value by trying to decode a few bytes with it as a charset name. It keeps the
 * message from the last failed check for getErrorText.
 */
package com.renrevik.enterprise.settings;

import java.io.UnsupportedEncodingException;

/**
 * Validates that a setting names a supported character encoding.
 */
public class EncodingValidator
        implements ISettingValidator {

    private String mErrText = "";

    public boolean validate(String value) {
        boolean ret = true;
        // Cleared first so that a passing check never reports the text of an earlier failure.
        mErrText = "";
        try {
            // Only the charset lookup matters here; an unsupported name throws
            // UnsupportedEncodingException, and the decoded string is thrown away.
            new String("foo".getBytes(), value);
        }
        catch (UnsupportedEncodingException uee) {
            ret = false;
            mErrText = '\'' + value + "' is an invalid value for Default Character Encoding.  The encoding has been set to the previous value.";
        }
        return ret;
    }

    public String getHelpText() {
        return null;
    }

    public String getErrorText() {
        return mErrText;
    }

    public String getJavascriptValidator() {
        return null;
    }
}

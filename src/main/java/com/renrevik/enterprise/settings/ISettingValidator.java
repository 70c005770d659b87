package com.renrevik.enterprise.settings;

/**
 * This interface validates a setting
 */
public interface ISettingValidator {
    /**
     * This method is called to make sure the setting entered by the user is
     * valid
     *
     * @param value the value to check
     * @return true if valid. Otherwise false
     */
    public boolean validate(String value);

    /**
     * May return null.
     */
    public String getHelpText();

    /**
     * Message that explains the last failed validate call.
     */
    public String getErrorText();

    public String getJavascriptValidator();
}

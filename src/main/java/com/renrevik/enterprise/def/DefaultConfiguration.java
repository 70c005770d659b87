/*
 * Serves default settings for email, full-name formatting, display names, auth-token timing and
 * server URL paths by reading keys through the SettingsBroker singleton, each with a fallback
 * where the code supplies one. The class is itself a lazily created singleton. Every getter
 * queries the broker on each call, so no setting values are stored here.
 * getTokenPurgeFrequencySeconds is the only method that computes anything: it turns a numeric
 * value and a period name into seconds.
 */
package com.renrevik.enterprise.def;

import com.renrevik.enterprise.settings.SettingsBroker;

public class DefaultConfiguration
{
    public static final String NAME_FIRST   = "{first}";
    public static final String NAME_MIDDLE  = "{middle}";
    public static final String NAME_LAST    = "{last}";
    public static final String NAME_PREFIX  = "{prefix}";
    public static final String NAME_SUFFIX  = "{suffix}";

    /**
     * Expands to "{prefix} {first} {middle} {last} {suffix}", with single spaces between the five
     * placeholders; getFullnameFormat falls back to it.
     */
    public static final String FULLNAME_DEFAULT =
      NAME_PREFIX + " " + NAME_FIRST + " " + NAME_MIDDLE + " " + NAME_LAST + 
      " " + NAME_SUFFIX;
      
    public static final int DAY_HOURS = 24;
  
    public static final int HOUR_MINUTES = 60;
    
    public static final int MINUTE_SECONDS = 60;
      
    /**
     * Fetched once when the class initializes, so all getters share this broker reference.
     */
    private static SettingsBroker settingsBroker = SettingsBroker.getInstance();
  
    private static DefaultConfiguration instance;
  
    private DefaultConfiguration()
    {
    }

    public static DefaultConfiguration getInstance()
    {
        // Created on the first call; later calls return the same object.
        if (instance == null)
        {
            instance = new DefaultConfiguration();     
        }
        
        return instance;
    }
    
    /**
     * Gets the email suffix
     * @return  Email suffix
     */
    public String getEmailSuffix()
    {
        return(
          settingsBroker.getStringSetting(
            "enterprise.defaults.email.suffix",
            ""));
    }

    public String getFullnameFormat()
    {
        return(
          settingsBroker.getStringSetting(
            "enterprise.defaults.fullname.format",
            FULLNAME_DEFAULT));
    }

    public boolean getFullnameMiddleAsInitial()
    {
        return(
          settingsBroker.getBooleanSetting(
            "enterprise.defaults.fullname.middleasinitial",
            true));
    }

    public String getDisplayNameField()
    {
        return(
          settingsBroker.getStringSetting(
            "enterprise.defaults.displayname.field",
            ""));
    }

    /**
       Returns the number of seconds between pruning of auth tokens.
    */
    public long getTokenPurgeFrequencySeconds()
    {
        // Stays 0 when the period is none of minutes, hours or days, so an unrecognized period
        // gives a zero frequency.
        long    purgeFrequencySeconds = 0;
        
        // With both keys unset, the defaults of 24 and hours give 24 * 60 * 60 = 86400 seconds.
        int     tokenPurgeFrequencyValue =
                  settingsBroker.getIntSetting("enterprise.defaults.authtokens.purgefrequency.value",
                                               DAY_HOURS);
        String  tokenPurgeFrequencyPeriod =
                  settingsBroker.getStringSetting("enterprise.defaults.authtokens.purgefrequency.period",
                                                  "hours");

        // Period names are compared ignoring case, so HOURS and Hours match as well.
        if (tokenPurgeFrequencyPeriod.equalsIgnoreCase("minutes"))
        {
            purgeFrequencySeconds = (tokenPurgeFrequencyValue * MINUTE_SECONDS);
        }
        else if (tokenPurgeFrequencyPeriod.equalsIgnoreCase("hours"))
        {
            purgeFrequencySeconds = (tokenPurgeFrequencyValue * HOUR_MINUTES *
                                     MINUTE_SECONDS);
        }
        else if (tokenPurgeFrequencyPeriod.equalsIgnoreCase("days"))
        {
            // For example, 2 days gives 2 * 24 * 60 * 60 = 172800 seconds.
            purgeFrequencySeconds = (tokenPurgeFrequencyValue * DAY_HOURS *
                                     HOUR_MINUTES * MINUTE_SECONDS);
        }

        return(purgeFrequencySeconds);
    }

    /**
       Returns the default expiration period as a string in the format of
       {minutes | hours | days}.
    */
    public String getTokenExpirationPeriod()
    {
        return(settingsBroker.getStringSetting("enterprise.defaults.authtokens.expiration.period",
                                                 "hours"));
    }

    /**
       Returns the default expiration value.
    */
    public int getTokenExpirationValue()
    {
        // Falls back to 12; paired with the hours fallback of getTokenExpirationPeriod, unset keys
        // give twelve hours.
        return(settingsBroker.getIntSetting("enterprise.defaults.authtokens.expiration.value",
                                              12));
    }

    public String getUrlPathJsp()
    {
        // Uses the one-argument getStringSetting, so unlike the other getters no fallback value is
        // given.
        return(settingsBroker.getStringSetting("enterprise.server.paths.jsp"));
    }

    public String getUrlPathServlet()
    {
        return(settingsBroker.getStringSetting("enterprise.server.paths.servlet"));
    }
}

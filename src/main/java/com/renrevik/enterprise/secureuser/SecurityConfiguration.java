package com.renrevik.enterprise.secureuser;

import com.renrevik.enterprise.settings.SettingsBroker;

/**
 * This singleton class exposes system settings-related configuration
 * that configures security for the Enterprise installation. 
 */
public class SecurityConfiguration {

  /**
   * The broker is captured once, at class load. Every getter queries it on each call, and nothing
   * is cached in this class.
   */
  private static SettingsBroker settingsBroker = SettingsBroker.getInstance();
  private static SecurityConfiguration instance = null;

  /**
   * Create the instance of this singleton class.
   */
  private SecurityConfiguration() {
    return;
  }

  /**
   * Create the singleton if necessary and return it.
   *
   * @return the instance of <CODE>SecurityConfiguration</CODE>.
   */
  public static SecurityConfiguration getInstance() {
    // This check is not synchronized. Concurrent first calls may each create an instance, which is
    // harmless only because the instance holds no state.
    if (SecurityConfiguration.instance == null) {
      SecurityConfiguration.instance = new SecurityConfiguration();
    }
    return SecurityConfiguration.instance;
  }
  
  /**
   * Get the maximum number of concurrent logins allowed.  Set to -1
   * for unlimited.  
   * 
   * @return maximum number of concurrent logins allowed.
   */
  public int getMaxConcurrentUsers() {
    return settingsBroker.getIntSetting("enterprise.security.concurrentuser.max",-1);
  }
  
  /**
   * Get the maximum number of login attempts allowed.  Set to -1
   * for unlimited.
   * 
   * @return maximum number of login attempts allowed for a user account.
   */
  public int getMaxAttempts() {
    // A default of -1 means no limit on attempts when the setting is absent.
    return settingsBroker.getIntSetting("enterprise.security.loginattempt.max",-1);
  }
  
  /**
   * Get the minimum length that passwords must be.
   * 
   * @return minimum password length.
   */
  public int getPasswordCompositionMinimumlength() {
    // A default of -1 applies when the setting is absent, so callers must treat a non-positive
    // value as no minimum.
    return settingsBroker.getIntSetting("enterprise.security.password.composition.minimumlength",-1);
  }

  /**
   * Get the number of days after which passwords expire.
   * 
   * @return  Number of days after which password expire.
   */
  public int getPasswordExpirationDays() {
    return settingsBroker.getIntSetting("enterprise.security.password.expiration.days",-1);
  }
  
  /**
   * Get the number of password expired logins can happen.  For
   * expiration, a grace login is one in which the user can login
   * but receives a warning from the system and is asked to change
   * their password.  Set to 0 for no grace logins.
   * 
   * @return Number of password expired logins allowed.
   */  
  public int getPasswordExpirationGracelogins() {
    // Unlike the neighboring settings, this default is 0, not -1, meaning no grace logins.
    return settingsBroker.getIntSetting("enterprise.security.password.expiration.gracelogins",0);
  }

  /**
   * Get the number of password to remember and compare with any new password 
   * to prevent reuse.  Set to -1 for no password history.
   * 
   * @return Number of passwords to remember for reuse prevention.
   */
  public int getPasswordHistoryCount() {
    return settingsBroker.getIntSetting("enterprise.security.password.history.count",-1);
  }

  /**
   * Get the number of hours before a password can be reused.  Set to -1 
   * for password reuse allowed.
   * 
   * @return Number of hours before password can be reused.
   */
  public int getPasswordHistoryMinagehours() {
    return settingsBroker.getIntSetting("enterprise.security.password.history.minagehours",-1);
  }
  
  /**
   * Return the username of the guest role
   * 
   * @return the username of the guest role
   */
  public String getGuestUsername() {
    // An empty string is returned when no guest username is configured.
    return settingsBroker.getStringSetting("enterprise.guest.username", "");
  }

  /**
   * Return the password for the guest role
   * 
   * @return the password for the guest role
   */
  public String getGuestPassword() {
    return settingsBroker.getStringSetting("enterprise.guest.password", "");
  }

  /**
   * Should users that have not been approved be allowed to login anyway,
   * or should they be specifically denied access to the system.
   * 
   * @return Should unapproved users be allowed to login.
   */
  public boolean isAllowUnapprovedUserLogin() {
    // This defaults to true, so unapproved users may log in unless the setting says otherwise.
    return settingsBroker.getBooleanSetting("enterprise.security.unapproveduser.allowlogin",true);
  }
  
  /**
   * Should the password need alpha characters when being changed.
   * 
   * @return Should the password need alpha characters when being changed.
   */
  public boolean isPasswordCompositionRequiresAlpha() {
    return settingsBroker.getBooleanSetting("enterprise.security.password.composition.require.alpha",false);
  }
  
  /**
   * Should the password have to contain numeric characters when being changed.
   * 
   * @return Should the password have to contain numeric characters when being changed.
   */
  public boolean isPasswordCompositionRequiresNumeric() {
    return settingsBroker.getBooleanSetting("enterprise.security.password.composition.require.numeric", false);
  }
  
  /**
   * Should the password have to contain special characters when being changed.
   * 
   * @return Should the password have to contain special characters when being changed.
   */
  public boolean isPasswordCompositionRequiresSpecial() {
    return settingsBroker.getBooleanSetting("enterprise.security.password.composition.require.special", false);
  }

  /**
   * Should the login popup appear if the user is not logged in.
   * 
   * @return Should the login popup appear if the user is not logged in.
   */
  public boolean isShowLoginPopup() {
    // This and the two cookie settings pass no default, so their value when unset depends on the
    // broker.
    return settingsBroker.getBooleanSetting("enterprise.security.showloginpopup");
  }

  /**
   * Allow the login cookie to be used to allow the user to login with a cookie.
   * 
   * @return Allow the login cookie to be used to allow the user to login with a cookie.
   */
  public boolean isCookieAllow() {
    return settingsBroker.getBooleanSetting("enterprise.security.cookielogin.allow");
  }

  /**
   * Allow the login cookie to be used to allow the user to login
   * automatically on the user interface at the login screen.
   * 
   * This only applies when the enterprise.security.cookielogin.allow
   * setting is true.
   * 
   * @return Default for the login cookie checkbox the user interface
   */
  public boolean isCookieDefault() {
    return settingsBroker.getBooleanSetting("enterprise.security.cookielogin.default");
  }
  
  /**
   * Is the guest login allowed.
   * 
   * @return true if guest login is allowed else false.
   */
  public boolean isGuestAllow() {
    return settingsBroker.getBooleanSetting("enterprise.guest.allow", false);
  }

}

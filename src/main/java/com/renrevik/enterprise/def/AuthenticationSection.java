/*
 * Defines the enterprise server's authentication, password, login-module, guest, display-name and
 * SSL settings as one settings section. Each setting has a public string key constant. The static
 * mDescriptors array pairs each of those 51 keys with exactly one SettingsDescriptor, which
 * carries a label, description text, group string, value type and a value such as "5" or "TRUE".
 * The constructor names the section, ties it to "enterprise.properties" and hands the whole array
 * to the inherited SettingsSection setters, so other code can use the constants to refer to these
 * settings.
 */
package com.renrevik.enterprise.def;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

/**
 * This subclass of SettingsSection only configures itself in its constructor and adds no methods,
 * so any reading or saving of setting values is left to the inherited code.
 */
public class AuthenticationSection extends SettingsSection
{

    /**
     * Unlike the other keys, this one starts with "cmee.server" rather than "enterprise" and is
     * grouped under "Caching". Its descriptor is one of five whose final boolean argument is
     * false; the others are the synch-roles key and the three guest keys.
     */
    public static final String CACHE_DEPARTMENTS = "cmee.server.cache.departments";
    /**
     * Its descriptor has type "CHAR" and the value "enterprise", and it is grouped under
     * "ServerSettings" with the two web path keys.
     */
    public static final String ENTERPRISE_DBACCESS_CONNECTIONNAME = "enterprise.dbaccess.connectionname";
    /**
     * The key string reads "enterprise.security.showloginpopup" with no "webtool" segment, so a
     * lookup written by hand must use the string as shown, not one derived from the constant name.
     */
    public static final String ENTERPRISE_SECURITY_WEBTOOL_SHOWLOGINPOPUP = "enterprise.security.showloginpopup";
    /**
     * This key is grouped with the cookie login module keys under "CookieLogin" and is given
     * "true". Its descriptor text says that manual login is required when it is off.
     */
    public static final String ENTERPRISE_SECURITY_COOKIE_ALLOW = "enterprise.security.cookielogin.allow";
    /**
     * This key is also under "CookieLogin" and is given "true". Per its descriptor text, it only
     * decides whether the automatic-login checkbox on the login screen starts checked for all
     * users.
     */
    public static final String ENTERPRISE_SECURITY_COOKIE_DEFAULT = "enterprise.security.cookielogin.default";
    /**
     * This is a numeric key whose descriptor text says lockouts are disabled at zero or below, so
     * 0 or -1 turns them off. The given value "5" permits five failed attempts before a user is
     * locked out.
     */
    public static final String ENTERPRISE_SECURITY_LOGINATTEMPT_MAX = "enterprise.security.loginattempt.max";

    /**
     * This boolean is given "TRUE", and its descriptor text names LDAP and container-managed
     * authentication as the cases it serves.
     */
    public static final String ENTERPRISE_SECURITY_UNAPPROVEDUSER_ALLOWLOGIN = "enterprise.security.unapproveduser.allowlogin";
    /**
     * Per its descriptor text, zero or below means no limit. The value given is "0", so concurrent
     * logins per user are unlimited unless this changes; a value of 1 would allow each user one
     * login at a time.
     */
    public static final String ENTERPRISE_SECURITY_CONCURRENTUSER_MAX = "enterprise.security.concurrentuser.max";

	/**
	 * The four composition keys form the "Password" group, and their descriptor texts say they
	 * bind users choosing a password but not administrators setting one. The minimum length is
	 * given as "4".
	 */
	public static final String ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_MINIMUMLENGTH = "enterprise.security.password.composition.minimumlength";
	/**
	 * This key is given "TRUE", so with the shown values a password needs at least one alpha
	 * character and four characters in all. Numeric and special characters are not required,
	 * because the next two keys are given "FALSE".
	 */
	public static final String ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_REQUIRE_ALPHA = "enterprise.security.password.composition.require.alpha";
	/**
	 * This key is given "FALSE". Per its descriptor text, switching it on would require at least
	 * one numeric character, so an all-letter password such as "abcd" would no longer qualify.
	 */
	public static final String ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_REQUIRE_NUMERIC = "enterprise.security.password.composition.require.numeric";
	/**
	 * This key is given "FALSE", matching the numeric requirement, so with the shown values only
	 * an alpha character and the length rule apply.
	 */
	public static final String ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_REQUIRE_SPECIAL = "enterprise.security.password.composition.require.special";

    /**
     * Per its descriptor text, expiration is off at zero or below. The given "90" means a password
     * expires 90 days after it takes effect.
     */
    public static final String ENTERPRISE_SECURITY_PASSWORD_EXPIRATION_DAYS = "enterprise.security.password.expiration.days";
    /**
     * This key is grouped under "eaGeneral" rather than "Password", unlike the other expiration
     * and history keys. Per the descriptor text, the value "10" allows ten logins after a password
     * has expired.
     */
    public static final String ENTERPRISE_SECURITY_PASSWORD_EXPIRATION_GRACELOGINS = "enterprise.security.password.expiration.gracelogins";
    /**
     * The value "5" keeps five prior passwords, and the descriptor text says that list is used to
     * prevent reuse of any of them.
     */
    public static final String ENTERPRISE_SECURITY_PASSWORD_HISTORY_COUNT = "enterprise.security.password.history.count";
    /**
     * This key works with the history count. Per its descriptor text, a password must be in effect
     * for this many hours ("24" as given) before it enters the history. This keeps a user from
     * cycling through several quick changes within a day to get back to an old password.
     */
    public static final String ENTERPRISE_SECURITY_PASSWORD_HISTORY_MINAGEHOURS = "enterprise.security.password.history.minagehours";

    /**
     * This CHAR key is given "admin" and grouped under "rpGeneral". Its descriptor text says a
     * user holding the named role has all permissions, so changing the value changes which role
     * grants that.
     */
    public static final String ENTERPRISE_SECURITY_ROLETYPE_ADMIN = "enterprise.security.roletype.admin";
    /**
     * This is one of three authentication switches grouped under "eaGeneral" with the container
     * and advanced container keys, and all three are given "FALSE".
     */
    public static final String ENTERPRISE_AUTHENTICATION_LDAP_ENABLED = "enterprise.authentication.ldap.enabled";
    /**
     * With this key and the LDAP key both given "FALSE", neither the LDAP nor the container login
     * module is enabled by the shown values.
     */
    public static final String ENTERPRISE_AUTHENTICATION_CONTAINER_ENABLED = "enterprise.authentication.container.enabled";
    /**
     * The key string spells "synchroles" while the constant name says SYNCROLES. Its descriptor's
     * final boolean is false, unlike the neighbouring switches.
     */
    public static final String ENTERPRISE_AUTHENTICATION_CONTAINER_SYNCROLES_ENABLED = "enterprise.authentication.container.synchroles.enabled";
    /**
     * This key is given "FALSE" like the LDAP and container switches, and it shares their
     * "eaGeneral" group.
     */
    public static final String ENTERPRISE_AUTHENTICATION_ADVANCEDCONTAINER_ENABLED = "enterprise.authentication.advancedcontainer.enabled";
    /**
     * This key is grouped under "ContainerLogin" with the container login module keys rather than
     * with the other switches, and it is given "FALSE".
     */
    public static final String ENTERPRISE_LOGINMODULES_FALLBACK_AUTHENTICATION = "enterprise.loginmodules.fallbackauthentication";
    /**
     * The four containerloginmodule keys describe one login module by class name, display name,
     * enabled flag and internal checking flag. The class name value is a fully qualified class in
     * the authentication loginmodule package.
     */
    public static final String ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_CLASSNAME = "enterprise.loginmodules.containerloginmodule.classname";
    public static final String ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_DISPLAYNAME = "enterprise.loginmodules.containerloginmodule.displayname";
    /**
     * This key is given "FALSE", while internal checking for the same module is given "true", so
     * with the shown values the container module is described but switched off.
     */
    public static final String ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_ENABLED = "enterprise.loginmodules.containerloginmodule.enabled";
    public static final String ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_INTERNALCHECKING = "enterprise.loginmodules.containerloginmodule.internalchecking";
    /**
     * The cookie module keys follow the same four-part layout as the container module keys, under
     * "CookieLogin". Here both the enabled and internal checking flags are given "TRUE", and the
     * class name points to CookieLogin in the same package.
     */
    public static final String ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_CLASSNAME = "enterprise.loginmodules.cookieloginmodule.classname";
    public static final String ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_DISPLAYNAME = "enterprise.loginmodules.cookieloginmodule.displayname";
    public static final String ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_ENABLED = "enterprise.loginmodules.cookieloginmodule.enabled";
    public static final String ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_INTERNALCHECKING = "enterprise.loginmodules.cookieloginmodule.internalchecking";
    /**
     * Unlike every other key here, the four pluggableloginmodule keys end with a period. All four
     * descriptors use the type "CHAR_ARRAY", even for the enabled and internal checking flags. The
     * values given name the DBLogin class, with the display name "Enterprise Database Login".
     */
    public static final String ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_CLASSNAME = "enterprise.loginmodules.pluggableloginmodule.classname.";
    public static final String ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_DISPLAYNAME = "enterprise.loginmodules.pluggableloginmodule.displayname.";
    public static final String ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_ENABLED = "enterprise.loginmodules.pluggableloginmodule.enabled.";
    /**
     * Its descriptor text says that LDAP-based and other external modules should pass false here,
     * so that password expiration and grace login checks are left to the external authentication
     * system.
     */
    public static final String ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_INTERNALCHECKING = "enterprise.loginmodules.pluggableloginmodule.internalchecking.";
    /**
     * This key is given "example.com", and per its descriptor text the suffix is added to a
     * username to form that user's default email address.
     */
    public static final String ENTERPRISE_DEFAULTS_EMAIL_SUFFIX = "enterprise.defaults.email.suffix";
    /**
     * This is a SELECT key with five listed choices, from "emailaddress" to "fullname (userid)",
     * and "fullname" as its given value. The descriptor text asks for a server restart after a
     * change.
     */
    public static final String ENTERPRISE_DEFAULTS_DISPLAYNAME_FIELD = "enterprise.defaults.displayname.field";
    /**
     * Per its descriptor text, the format mixes brace placeholders with punctuation that follows a
     * name part, extra space is trimmed, and a server restart is needed after a change. The value
     * given is "{last},  {FIRST} {MIDDLE}".
     */
    public static final String ENTERPRISE_DEFAULTS_FULLNAME_FORMAT = "enterprise.defaults.fullname.format";
    /**
     * This key is given "TRUE" and grouped under "GUI" with the format and display name keys. Per
     * its descriptor text, it shows a middle initial in the display name where visible.
     */
    public static final String ENTERPRISE_DEFAULTS_FULLNAME_MIDDLEASINITIAL = "enterprise.defaults.fullname.middleasinitial";
	/**
	 * The four authtokens keys come in number-and-unit pairs. Each VALUE key is a NUMBER, and each
	 * PERIOD key is a SELECT of "minutes", "hours" or "days". In mDescriptors each VALUE
	 * descriptor is listed before its PERIOD descriptor, the reverse of the constant order here.
	 */
	public static final String ENTERPRISE_DEFAULTS_AUTHTOKENS_EXPIRATION_PERIOD = "enterprise.defaults.authtokens.expiration.period";
	/**
	 * This key is given "12" and its period key "hours". Per the descriptor texts, a token
	 * therefore expires twelve hours after creation and only then becomes eligible to be purged.
	 */
	public static final String ENTERPRISE_DEFAULTS_AUTHTOKENS_EXPIRATION_VALUE = "enterprise.defaults.authtokens.expiration.value";
	public static final String ENTERPRISE_DEFAULTS_AUTHTOKENS_PURGEFREQUENCY_PERIOD = "enterprise.defaults.authtokens.purgefrequency.period";
	/**
	 * This key is given "3" and its period key "hours", so per the descriptor texts expired tokens
	 * are purged every three hours. A change to either key alters the interval; "3" with "minutes"
	 * would mean every three minutes.
	 */
	public static final String ENTERPRISE_DEFAULTS_AUTHTOKENS_PURGEFREQUENCY_VALUE = "enterprise.defaults.authtokens.purgefrequency.value";
	/**
	 * The three guest keys are grouped under "GuestLogin", and all three descriptors end with a
	 * false boolean. Allow is given "false", and the name and password are given empty strings.
	 */
	public static final String ENTERPRISE_GUEST_ALLOW = "enterprise.guest.allow";
	public static final String ENTERPRISE_GUEST_USERNAME = "enterprise.guest.username";
	/**
	 * This key has type "PASSWORD". Like the two REXAPI password keys, its descriptor takes an
	 * extra trailing true argument that no other descriptor here passes.
	 */
	public static final String ENTERPRISE_GUEST_PASSWORD = "enterprise.guest.password";
	/**
	 * Both path keys sit under "ServerSettings". Their values are a key name wrapped in "{%" and
	 * "%}" markers, such as "{%cmee.server.paths.jsp%}", rather than a literal path.
	 */
	public static final String URLPATH_JSP = "enterprise.server.paths.jsp";
	/**
	 * This key is given "{%cmee.server.paths.servlet%}", following the same marker form as the JSP
	 * path above.
	 */
	public static final String URLPATH_SERVLET = "enterprise.server.paths.servlet";
    /**
     * The four REXAPI keys use the "rexapi" prefix and the "rexCommon" group, and their key
     * strings keep mixed case such as "trustStore". The two store paths are CHAR, the two
     * passwords are PASSWORD, and all four are given empty strings.
     */
    public static final String REXAPI_SSL_TRUSTSTORE = "rexapi.ssl.trustStore";
    public static final String REXAPI_SSL_TRUSTSTORE_PASSWORD = "rexapi.ssl.trustStorePassword";
    public static final String REXAPI_SSL_KEYSTORE = "rexapi.ssl.keyStore";
    public static final String REXAPI_SSL_KEYSTORE_PASSWORD = "rexapi.ssl.keyStorePassword";

    /**
     * This array is built once when the class loads, and the constructor passes this same static
     * reference. Each entry starts with one key constant, then a label, a description, a fourth
     * string, a group name and a type. The fourth string is empty except on four entries (the
     * popup, the two cookie keys and the admin role). SELECT entries pass an Object array of
     * choices where all others pass null. Boolean values appear both as "true" and "TRUE".
     */
    public static final SettingsDescriptor[] mDescriptors = new SettingsDescriptor[]
    {
		new SettingsDescriptor(CACHE_DEPARTMENTS,
			"Cache Departments",
			"Enables the server-side caching of Departments.",
			"", "Caching",
			"BOOLEAN",
			null, "true", null, false),
			
			new SettingsDescriptor(ENTERPRISE_SECURITY_UNAPPROVEDUSER_ALLOWLOGIN,
            "Unapproved User Login",
            "Enables unapproved users to log in to the system. This is useful for LDAP or container-managed authentication.",
            "", "eaGeneral",
            "BOOLEAN",
            null, "TRUE", null, true),       
        new SettingsDescriptor(ENTERPRISE_DBACCESS_CONNECTIONNAME,
            "Database Connection Name",
            "The database connection name",
            "", "ServerSettings",
            "CHAR",
            null, "enterprise", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_WEBTOOL_SHOWLOGINPOPUP,
            "Display Login Pop-up",
            "Enables the display of a pop-up box at login for all Users.",
            "true", "eaGeneral",
            "BOOLEAN",
            null, "true", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_COOKIE_ALLOW,
            "Allow Cookie Login",
            "Enables automatic login using a cookie.  If this is not enabled, manual login is required.",
            "true", "CookieLogin",
            "BOOLEAN",
            null, "true", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_COOKIE_DEFAULT,
            "Default to Cookie Login",
            "Enables automatic login checkbox on Login screen to be checked by default for all users.",
            "true", "CookieLogin",
            "BOOLEAN",
            null, "true", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_LOGINATTEMPT_MAX,
            "Maximum Failed Login Attempts",
            "The maximum number of failed login attempts permitted before locking out a user.  Lockouts are disabled if this value is less than or equal to zero.",
            "", "eaGeneral",
            "NUMBER",
                null, "5", null, true),		
				
        new SettingsDescriptor(ENTERPRISE_SECURITY_CONCURRENTUSER_MAX,
            "Concurrent Logins Per User",
            "The maximum number of concurrent logins each user is permitted.   A value of less than or equal to zero permits infinite concurrent user logins.",
            "", "eaGeneral",
            "NUMBER",
                null, "0", null, true),
				

        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_MINIMUMLENGTH,
            "Password - Minimum Length",
            "The minimum number of characters required for a valid user password.  Note that administrators setting a password are not affected by this.",
            "", "Password",
            "NUMBER",
                null, "4", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_REQUIRE_ALPHA,
            "Password - Alpha Character Required",
            "Requires passwords to contain at least one alpha character.  Note that administrators setting a password are not affected by this.",
            "", "Password",
            "BOOLEAN",
            null, "TRUE", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_REQUIRE_NUMERIC,
            "Password - Numeric Character Required",
            "Requires passwords to contain at least one numeric character.  Note that administrators setting a password are not affected by this.",
            "", "Password",
            "BOOLEAN",
            null, "FALSE", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_COMPOSITION_REQUIRE_SPECIAL,
            "Password - Special Character Required",
            "Requires passwords to contain at least one special character.  Note that administrators setting a password are not affected by this.",
            "", "Password",
            "BOOLEAN",
            null, "FALSE", null, true),

        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_EXPIRATION_DAYS,
            "Password Expiration",
            "Number of days until password expires.  Password expiration is disabled if this value is less than or equal to zero.",
            "", "Password",
            "NUMBER",
                null, "90", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_EXPIRATION_GRACELOGINS,
            "Grace Logins",
            "Number of times user is allowed to log in after their password has expired",
            "", "eaGeneral",
            "NUMBER",
                null, "10", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_HISTORY_COUNT,
            "Password History Tracking",
            "Number of prior passwords remembered by the system; This list is used to prevent the reuse of passwords.",
            "", "Password",
            "NUMBER",
                null, "5", null, true),
        new SettingsDescriptor(ENTERPRISE_SECURITY_PASSWORD_HISTORY_MINAGEHOURS,
            "Password History - Minimum Tracking Age",
            "Sets the minimum number of hours a password must be in effect before it is eligible to be added to the password history.  This is useful to prevent circumvention of the password history by repeatedly changing passwords.",
            "", "Password",
            "NUMBER",
                null, "24", null, true),

        new SettingsDescriptor(ENTERPRISE_SECURITY_ROLETYPE_ADMIN,
            "Admin Role",
            "Role that enables a user to have admin rights (all permissions)",
            "admin", "rpGeneral",
            "CHAR",
            null, "admin", null, true),
				
        new SettingsDescriptor(ENTERPRISE_AUTHENTICATION_LDAP_ENABLED,
            "Enable LDAP Login",
            "Enables the LDAP Login Module for authentication.",
            "", "eaGeneral",
            "BOOLEAN",
            null, "FALSE", null, true),
        new SettingsDescriptor(ENTERPRISE_AUTHENTICATION_CONTAINER_ENABLED,
            "Enable Container Login",
            "Enables the Container Login Module for authentication.",
            "", "eaGeneral",
            "BOOLEAN",
            null, "FALSE", null, true),
		
		new SettingsDescriptor( ENTERPRISE_AUTHENTICATION_CONTAINER_SYNCROLES_ENABLED,
            "Synch container roles",
            "Enables the synching of container roles.",
            "", "eaGeneral",
            "BOOLEAN",
            null, "FALSE", null, false),
		
        new SettingsDescriptor(ENTERPRISE_AUTHENTICATION_ADVANCEDCONTAINER_ENABLED,
            "Enable Advanced Container Login",
            "Enables the Advanced Container Login Module for authentication.",
            "", "eaGeneral",
            "BOOLEAN",
            null, "FALSE", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_FALLBACK_AUTHENTICATION,
            "Fallback Authentication",
            "Enables fallback authentication.",
            "", "ContainerLogin",
            "BOOLEAN",
            null, "FALSE", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_CLASSNAME,
            "Container Login Module Class Name",
            "Class name of the container login module",
            "", "ContainerLogin",
            "CHAR",
            null, "com.renrevik.enterprise.authentication.server.loginmodule.ContainerLogin", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_DISPLAYNAME,
            "Container Login Module Display Name",
            "Display name of the container login module",
            "", "ContainerLogin",
            "CHAR",
            null, "Enterprise Container Login", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_ENABLED,
            "Container Login Module",
            "Enables the container login module",
            "", "ContainerLogin",
            "BOOLEAN",
            null, "FALSE", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_CONTAINERLOGINMODULE_INTERNALCHECKING,
            "Container Login Module - Internal Checking",
            "Enables internal checking for the container login module",
            "", "ContainerLogin",
            "BOOLEAN",
            null, "true", null, true),

        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_CLASSNAME,
            "Cookie Login Module Class Name",
            "Class name of the cookie login module",
            "", "CookieLogin",
            "CHAR",
            null, "com.renrevik.enterprise.authentication.server.loginmodule.CookieLogin", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_DISPLAYNAME,
            "Cookie Login Module Display Name",
            "Display name of the cookie login module",
            "", "CookieLogin",
            "CHAR",
            null, "Enterprise Cookie Login", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_ENABLED,
            "Cookie Login Module",
            "Enables the cookie login module",
            "", "CookieLogin",
            "BOOLEAN",
            null, "TRUE", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_COOKIELOGINMODULE_INTERNALCHECKING,
            "Cookie Login Module - Internal Checking",
            "Enables internal checking for the cookie login module",
            "", "CookieLogin",
            "BOOLEAN",
            null, "TRUE", null, true),

        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_CLASSNAME,
            "Plug-in Login Module Class Name",
            "Class name of the plug-in login module",
            "", "PluginLogin",
            "CHAR_ARRAY",
            null, "com.renrevik.enterprise.authentication.server.loginmodule.DBLogin", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_DISPLAYNAME,
            "Plug-in Login Module Display Name",
            "Display name of the plug-in login module",
            "", "PluginLogin",
            "CHAR_ARRAY",
            null, "Enterprise Database Login", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_ENABLED,
            "Plug-in Login Module",
            "Enables the plug-in login module",
            "", "PluginLogin",
            "CHAR_ARRAY",
            null, "TRUE", null, true),
        new SettingsDescriptor(ENTERPRISE_LOGINMODULES_PLUGGABLELOGINMODULE_INTERNALCHECKING,
            "Plug-in Login Module - Internal Checking",
            "Enables internal checking of password expiration and grace logins for the plug-in login module.  LDAP-based " +
            "and other external login modules should always pass a false in this parameter since we will defer these " +
            "types of checks to the external authentication system.",
            "", "PluginLogin",
            "CHAR_ARRAY",
            null, "TRUE", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_EMAIL_SUFFIX,
            "Default Email Suffix",
            "Suffix added to a username to determine their default email address",
            "", "eaGeneral",
            "CHAR",
                null, "example.com", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_FULLNAME_FORMAT,
            "Full Name Format",
            "The format used for the full names in the system. This can " +
            "contain the strings \"{prefix}\",  \"{first}\",  \"{middle}\",  \"{suffix}\" and " +
            "punctuation immediately following any of these name parts in any order. " +
            "Extra space is trimmed. NOTE-Restart server after changing this setting.",
            "", "GUI",
            "CHAR",
                null, "{last},  {FIRST} {MIDDLE}", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_DISPLAYNAME_FIELD,
            "Display Name Field",
            "Field to display for user.  NOTE-Restart server after changing this setting.",
            "", "GUI",
            "SELECT",
                new Object[]{"emailaddress", "fullname", "username", "fullname (username)", "fullname (userid)"}, "fullname", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_FULLNAME_MIDDLEASINITIAL,
            "Display Name - Full Name and Initial",
            "Enables display of a full name and middle initial for the display name where visible.",
            "", "GUI",
            "BOOLEAN",
            null, "TRUE", null, true),

        new SettingsDescriptor(ENTERPRISE_DEFAULTS_AUTHTOKENS_EXPIRATION_VALUE,
            "Authentication Token Expiration",
            "Sets the time until an authentication token expires, and is eligible to be purged",
            "", "AuthenticationToken",
            "NUMBER",
                null, "12", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_AUTHTOKENS_EXPIRATION_PERIOD,
            "Authentication Token Expiration Units",
            "Sets the time units used for determining authentication token expiration",
            "", "AuthenticationToken",
            "SELECT",
                new Object[]{"minutes", "hours", "days"}, "hours", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_AUTHTOKENS_PURGEFREQUENCY_VALUE,
            "Authentication Token Purge Expired Frequency",
            "Sets the amount of time between purges of expired authentication tokens",
            "", "AuthenticationToken",
            "NUMBER",
                null, "3", null, true),
        new SettingsDescriptor(ENTERPRISE_DEFAULTS_AUTHTOKENS_PURGEFREQUENCY_PERIOD,
            "Authentication Token Purge Expired Frequency Units",
            "Sets the time units used to determine the authentication token purge expired frequency",
            "", "AuthenticationToken",
            "SELECT",
                new Object[]{"minutes", "hours", "days"}, "hours", null, true),
        new SettingsDescriptor(ENTERPRISE_GUEST_ALLOW,
            "Allow Guest Users",
            "Enables use of a guest login account",
            "", "GuestLogin",
            "BOOLEAN",
                null, "false", null, false),
		
		new SettingsDescriptor(ENTERPRISE_GUEST_USERNAME,
            "Guest User Name",
            "User name for the guest login account",
            "", "GuestLogin",
            "CHAR",
                null, "", null, false),
		new SettingsDescriptor(ENTERPRISE_GUEST_PASSWORD,
            "Guest User Password",
            "Password for the guest login account",
            "", "GuestLogin",
            "PASSWORD",
                null, "", null, false, true),
            new SettingsDescriptor(URLPATH_JSP,
            "WebApp JSP Path",
            "The application server path to the location where JSPs are stored.",
            "", "ServerSettings",
            "CHAR",
                null, "{%cmee.server.paths.jsp%}", null, true),
        new SettingsDescriptor(URLPATH_SERVLET,
            "WebApp Servlet Path",
            "The application server path to the location where the servlets are hosted.",
            "", "ServerSettings",
            "CHAR",
                null, "{%cmee.server.paths.servlet%}", null, true),                    
        new SettingsDescriptor( REXAPI_SSL_TRUSTSTORE,
		            "REXAPI SSL TrustStore",
		            "The path to the trusted keystore used by the REXAPI to establish SSL connection.",
		            "", "rexCommon",
		            "CHAR",
		            null, "", null, true),
		new SettingsDescriptor( REXAPI_SSL_TRUSTSTORE_PASSWORD,
		            "REXAPI SSL TrustStore Password",
		            "The password to the trusted keystore used by the REXAPI to establish SSL connection.",
		            "", "rexCommon",
		            "PASSWORD",
		            null, "", null, true, true),
		new SettingsDescriptor( REXAPI_SSL_KEYSTORE,
		            "REXAPI SSL KeyStore",
		            "The path to the keystore used by the REXAPI to establish SSL connection.",
		            "", "rexCommon",
		            "CHAR",
		            null, "", null, true),
		new SettingsDescriptor( REXAPI_SSL_KEYSTORE_PASSWORD,
		            "REXAPI SSL KeyStore Password",
		            "The password to the keystore used by the REXAPI to establish SSL connection.",
		            "", "rexCommon",
		            "PASSWORD",
		            null, "", null, true, true)                    
	};

    /**
     * All four calls are inherited setters given fixed values, so every instance is configured
     * identically.
     */
    public AuthenticationSection()
    {
        // The internal name "Authentication" differs from the display name set on the next line.
        setName("Authentication");
        setDisplayName("Enterprise Authentication");
        // Names the section's properties file as a bare file name with no directory.
        setPropertyFile("enterprise.properties");
        // Passes the static array reference itself, so every instance gets the same 51
        // descriptors, in the order they are listed above.
        setSettingsDescriptors(mDescriptors);
    }
}

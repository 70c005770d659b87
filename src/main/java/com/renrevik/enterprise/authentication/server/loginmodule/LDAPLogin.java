package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.authentication.AuthToken;
import com.renrevik.enterprise.authentication.exception.AuthenticationException;
import com.renrevik.enterprise.authentication.server.ILoginModule;
import com.renrevik.enterprise.department.Department;
import com.renrevik.enterprise.department.DepartmentFactory;
import com.renrevik.enterprise.secureuser.ISecUser;
import com.renrevik.enterprise.secureuser.ISecUserFactory;
import com.renrevik.enterprise.secureuser.SecUser;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.secureuser.exception.SecUserException;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.exception.LoggableException;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.util.interfaces.IDataBridge;
import com.renrevik.log4j.Category;
import com.renrevik.util.SSLSocketUtil;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSocketFactory;
import netscape.ldap.LDAPv2;

public class LDAPLogin implements ILoginModule, ILdapLoginModule {

    // ldap properties file name
    public static String LDAP_PROPERTIES_FILENAME = "ldap.properties";
    private static final String LOGIN_MODULE_NAME = "LDAP";

    static Category cat = Category.getInstance(ILoginModule.class.getName());

    public ISecUser login(DBconnection pConn, java.util.Map loginAttributes) throws AuthenticationException, LoggableException {
        // initialize settings params
        int version = 0;
        String host = null;
        int port = 0;
        String bindDN = null;
        String bindPassword = null;
        String mask = null;
        String baseDN = null;
        String scope = null;
        String distinguishedName = null;
        String lRedirectDnAttr = null;
        boolean lSSLEnabled = false;
        boolean lUserFound = false;
        boolean lUsingBaseDn = false;
        boolean lRetrieveDataAsAdmin = false;
        boolean lForceSunProvider = false;
        boolean lFollowReferrals = false;

        LDAPConnection lAdminConnection = null;

        // Read property from framework properties
        if (!SettingsBroker.getInstance().isEnabled("enterprise.authentication.ldap.enabled")) {
            throw new AuthenticationException("LDAP authentication has not been enabled.  Please check if settings are properly configured.");
        }

        // Read property from framework properties
        if (!SettingsBroker.getInstance().isSectionLoaded("LDAP")) {
            throw new AuthenticationException("LDAP Section has not been loaded.  Please check if settings.properties file is properly configured.");
        }

        // get properties from settings
        version = Integer.parseInt(SettingsBroker.getInstance().getStringSetting("ldap.version"));
        cat.debug("version=" + version);

        host = SettingsBroker.getInstance().getStringSetting("ldap.host");
        cat.debug("host=" + host);

        port = Integer.parseInt(SettingsBroker.getInstance().getStringSetting("ldap.port"));
        cat.debug("port=" + port);

        bindDN = SettingsBroker.getInstance().getStringSetting("ldap.bindDN");
        cat.debug("bindDN=" + bindDN);

        bindPassword = SettingsBroker.getInstance().getStringSetting("ldap.bindPassword");

        mask = SettingsBroker.getInstance().getStringSetting("ldap.mask");
        cat.debug("mask=" + mask);

        baseDN = SettingsBroker.getInstance().getStringSetting("ldap.baseDN");
        cat.debug("baseDN=" + baseDN);

        scope = SettingsBroker.getInstance().getStringSetting("ldap.scope");
        cat.debug("scope=" + scope);

        lRetrieveDataAsAdmin = SettingsBroker.getInstance().getBooleanSetting("ldap.retrieve-data-as-admin");
        cat.debug("retrieveDataAsAdmin=" + lRetrieveDataAsAdmin);

        lFollowReferrals = SettingsBroker.getInstance().getBooleanSetting("ldap.follow-referrals");
        cat.debug("followReferrals=" + lFollowReferrals);

        //SSL handling
        lSSLEnabled = SettingsBroker.getInstance().getBooleanSetting("ldap.ssl.enabled");
        cat.debug("SSLEnabled=" + lSSLEnabled);

        //Force Sun SSL provider
        lForceSunProvider = SettingsBroker.getInstance().getBooleanSetting("cmee.ssl.force-sun-provider");
        cat.debug("ForceSunProvider=" + lForceSunProvider);

        String baseMessage = "property not set, ";

        if (bindDN.equalsIgnoreCase(""))
            if (lRetrieveDataAsAdmin)
                throw new RuntimeException("Unable to retrieve data as admin if bindDN is blank");

        lRedirectDnAttr = SettingsBroker.getInstance().getStringSetting("ldap.redirectDnAttrib");

        if (host.equals(""))
            throw new AuthenticationException(baseMessage + "does not have valid host property", AuthenticationException.INVALID_LDAP_PROPERTY);

        if (port == 0)
            throw new AuthenticationException(baseMessage + "does not have valid port property", AuthenticationException.INVALID_LDAP_PROPERTY);

        if (mask.equals(""))
            throw new AuthenticationException(baseMessage + "does not have valid mask property", AuthenticationException.INVALID_LDAP_PROPERTY);

        if (mask.indexOf('^') == -1)
            throw new AuthenticationException(baseMessage + "does not have insert point '^' in mask property", AuthenticationException.INVALID_LDAP_PROPERTY);

        cat.debug("passed all edit checks");

        // get username and password
        String username = (String) loginAttributes.get("username");
        String password = (String) loginAttributes.get("password");

        if (username == null || username.equals(""))
            throw new AuthenticationException("Username is empty", AuthenticationException.USERNAME_BLANK);

        if (password == null || password.equals(""))
            throw new AuthenticationException("Password is empty", AuthenticationException.PASSWORD_BLANK);

        cat.debug("passed username and password edit checks");

        // insert username in mask
        String translatedMask = replace(mask, "^", username);
        cat.debug("translatedMask=" + translatedMask);
        boolean initialBind = true;
        LDAPConnection lc = null;

        try {

            // authenticate
            if (lSSLEnabled) {
                final SSLSocketFactory sf1 = SSLSocketUtil.getSSLSocketFactory(lForceSunProvider);
                LDAPSocketFactory lJSSESocketFactory = new LDAPSocketFactory() {
                    public java.net.Socket makeSocket(String pHost, int pPort) throws LDAPException {
                        try { return sf1.createSocket(pHost, pPort); }
                        catch (java.io.IOException e) { throw new LDAPException(e.toString(), LDAPException.CONNECT_ERROR); }
                    }
                };
                lc = new LDAPConnection(lJSSESocketFactory);
            } else {
                lc = new LDAPConnection();
            }

            cat.debug("attempting to connect using version, host, port, bindDN, and bindPassword");
            lc.connect(version, host, port, bindDN, bindPassword);

            // option 8: referrals
            lc.setOption(LDAPv2.REFERRALS, new Boolean(lFollowReferrals));

            // Save off initial connection in case we need to perform
            // actions after binds under different accounts
            lAdminConnection = (LDAPConnection) lc.clone();

            initialBind = false;

            if (baseDN.equals("")) {

                // Old method: the translated mask is used directly as the DN

                lUsingBaseDn = false;

                distinguishedName = translatedMask;

                cat.debug("attempt bind using old method with distinguishedName=" + distinguishedName);
                lc.bind(distinguishedName, password);

            } else {

                lUsingBaseDn = true;

                cat.debug("searching using baseDN, scope, translatedMask");
                // username is escaped so it cannot alter the search filter
                LDAPSearchResults searchResults = lc.search(baseDN, getTranslatedScope(scope),
                        replace(mask, "^", escapeFilterValue(username)), null, false);

                if (searchResults.hasMoreElements()) {

                    cat.debug("found an entry");

                    LDAPEntry entry = searchResults.next();
                    lUserFound = true;

                    distinguishedName = entry.getDN();
                    cat.debug("found distiguishedName=" + distinguishedName);

                    // new method uses baseDN
                    cat.debug("attempting to bind using new method with distinquishedName and password");
                    lc.bind(distinguishedName, password);
                } else
                    throw new AuthenticationException("Invalid username/password - Check baseDN, scope, and mask properties",
                            AuthenticationException.GENERIC);
            }

            // Retrieve redirected DN attribute
            if (lRedirectDnAttr != null && lRedirectDnAttr.length() > 0) {
                if (lRetrieveDataAsAdmin) {
                    distinguishedName = getRedirectDn(lAdminConnection, distinguishedName, lRedirectDnAttr);
                } else {
                    distinguishedName = getRedirectDn(lc, distinguishedName, lRedirectDnAttr);
                }
            }

            // Populate SecUser
            if (lRetrieveDataAsAdmin)
                secUser = fillSecUser(pConn, lAdminConnection, distinguishedName);
            else
                secUser = fillSecUser(pConn, lc, distinguishedName);

        } catch (AuthenticationException e) {
            throw e;
        } catch (LDAPException e) {
            switch (e.getLDAPResultCode()) {

            case 32:
                if (initialBind)
                    throw new AuthenticationException("Invalid username/password - Problem performing initial bind for Admin account",
                            AuthenticationException.GENERIC);

                if (lUsingBaseDn) {
                    if (lUserFound)
                        throw new AuthenticationException("Invalid username/password", AuthenticationException.INVALID_USERNAME_PASSWORD);
                    else
                        throw new AuthenticationException("Unable to locate user at [" + baseDN + "] with scope [" + scope + "]",
                                AuthenticationException.GENERIC);
                } else
                    throw new AuthenticationException("Unable to find username.  Check username or mask property",
                            AuthenticationException.GENERIC);

            case LDAPException.INVALID_CREDENTIALS:
                if (initialBind)
                    throw new AuthenticationException("Invalid username/password - Problem performing initial bind for Admin account",
                            AuthenticationException.GENERIC);

                throw new AuthenticationException("Invalid username/password", AuthenticationException.INVALID_USERNAME_PASSWORD);
            default:
                String message = "LDAP Exception '" + LDAPException.errorCodeToString(e.getLDAPResultCode()) + "' during login";
                cat.error(message, e);
                throw new AuthenticationException(e.getMessage());

            }
        } catch (Exception e) {
            String message = "Exception '" + e.toString() + "' during login";
            cat.error(message, e);
            throw new AuthenticationException(e.getMessage());
        } finally {
            cat.debug("disconnecting");

            try {
                lc.disconnect();
            } catch (Exception e) {
                // Ignore
            }

            try {
                lAdminConnection.disconnect();
            } catch (Exception e) {
                // Ignore
            }

        } // try/catch

        return secUser;

    } // end login

    public void logout(AuthToken authToken) throws AuthenticationException, com.renrevik.exception.LoggableException {
        // nothing to do
    }

    public String getLoginModuleName() {
        return LOGIN_MODULE_NAME;
    }


    /**
     * Return the current properties filename
     *
     * @return String, the filename
     */
    public String getPropertiesFilename() {
        return LDAP_PROPERTIES_FILENAME;
    }

    /**
     * Sets the LDAP properties filename.  The default filename is "ldap.properties".
     *
     * @param propertiesFilename The name of the new properties filename
     */
    public void setPropertiesFilename(String propertiesFilename) {
        LDAP_PROPERTIES_FILENAME = propertiesFilename;
    }

    private SecUser fillSecUser(DBconnection pConn, LDAPConnection lc, String distinguishedName) throws EntityException, AuthenticationException {
        cat.debug("record dN[" + distinguishedName + "]");

        IDataBridge lDataBridge = null;
        String lDataBridgeClassName = SettingsBroker.getInstance().getStringSetting("ldap.bridge.classname");

        boolean lSynchUserDepartments = false;
        boolean lSynchUserRoles = false;

        lSynchUserDepartments = (SettingsBroker.getInstance().getStringSetting("ldap.enable-synch-depts")).equalsIgnoreCase("true");
        lSynchUserRoles = (SettingsBroker.getInstance().getStringSetting("ldap.enable-synch-roles")).equalsIgnoreCase("true");

        // Set up map for pass-through data
        Map lMapParameters = null;
        lMapParameters = new HashMap();
        lMapParameters.put("ldap.connection", lc);

        cat.debug("ldap.bridge.classname = [" + lDataBridgeClassName + "]");

        // Create our bridge object
        try {
            lDataBridge = (IDataBridge) Class.forName(lDataBridgeClassName).newInstance();
        } catch (Exception e) {
            String message = this.getClass().getName() + "::fillSecUser - Unable to instantiate IDataBridge [" + lDataBridgeClassName + "] - " + e.getMessage();
            cat.error(message, e);
            throw new AuthenticationException(message);
        }

        cat.debug("filling secuser");

        SecUser workSecUser = new SecUser();
        try {
            ISecUser tempSecUser = new SecUser();

            String uniqueIDAttrib = getDefaultValue("ldap.uniqueIDAttrib", "uid");
            cat.debug("uniqueIDAttrib=" + uniqueIDAttrib);
            String emailAttrib = getDefaultValue("ldap.emailAttrib", "mail");
            cat.debug("emailAttrib=" + emailAttrib);
            String givennameAttrib = getDefaultValue("ldap.givennameAttrib", "givenname");
            cat.debug("givennameAttrib=" + givennameAttrib);
            String surnameAttrib = getDefaultValue("ldap.surnameAttrib", "sn");
            cat.debug("surnameAttrib=" + surnameAttrib);
            String telephoneAttrib = getDefaultValue("ldap.telephoneAttrib", "telephonenumber");
            cat.debug("telephoneAttrib=" + telephoneAttrib);
            String lMiddleNameAttrib = getDefaultValue("ldap.middlenameAttrib", "middlename");
            cat.debug("middlename=" + lMiddleNameAttrib);

            //Set up the list of attributes to read
            ArrayList al = new ArrayList();
            if (!uniqueIDAttrib.equals(""))
                al.add(uniqueIDAttrib);
            if (!emailAttrib.equals(""))
                al.add(emailAttrib);
            if (!givennameAttrib.equals(""))
                al.add(givennameAttrib);
            if (!surnameAttrib.equals(""))
                al.add(surnameAttrib);
            if (!telephoneAttrib.equals(""))
                al.add(telephoneAttrib);
            if (!lMiddleNameAttrib.equals(""))
                al.add(lMiddleNameAttrib);
            String[] Attributes = (String[]) al.toArray(new String[al.size()]);

            cat.debug("read entry using distinguisehdName and attributes array");
            LDAPEntry entry = lc.read(distinguishedName, Attributes);

            if (entry == null) {
                throw new AuthenticationException("Unable to retrieve user information");
            }

            tempSecUser.setUserName(getAttributeValue(entry, uniqueIDAttrib));
            tempSecUser.setFirstname(getAttributeValue(entry, givennameAttrib));
            tempSecUser.setMiddlename(getAttributeValue(entry, lMiddleNameAttrib));
            tempSecUser.setLastname(getAttributeValue(entry, surnameAttrib));
            tempSecUser.setEmailAddress(getAttributeValue(entry, emailAttrib));
            tempSecUser.setPhoneNumber(getAttributeValue(entry, telephoneAttrib));

            // Check if the user has logged in before
            boolean isNewWorkSecUser = false;
            workSecUser = SecUserFactory.getInstance().getUserByContainerUserName(pConn, tempSecUser.getUserName(), false);

            if (workSecUser == null) {
                isNewWorkSecUser = true;

                // If allowed, create new user account
                if (SettingsBroker.getInstance().getBooleanSetting("ldap.allow-user-creation")) {
                    workSecUser = SecUserFactory.getInstance().getUserByContainerUserName(pConn, tempSecUser.getUserName(), true);
                } else {
                    workSecUser = new SecUser();
                    workSecUser.setActiveStatus(ISecUser.STATUS_UNAPPROVED);
                    workSecUser.setUserName(tempSecUser.getUserName());
                }
            }

            if (workSecUser != null) {
                // Synch user departments
                if (lSynchUserDepartments) {
                    if ((workSecUser.getID() != 0)) {
                        lDataBridge.synchUserDepartments(pConn, lMapParameters, workSecUser.getID(), distinguishedName);
                    }
                }

                // Synch user roles
                if (lSynchUserRoles) {
                    if ((workSecUser.getID() != 0)) {
                        lDataBridge.synchUserRoles(lMapParameters, workSecUser.getID(), distinguishedName);
                    }
                }

                // Update secuser
                List dpList = DepartmentFactory.getInstance().getUserDepartments(pConn, workSecUser.getID());
                Department[] dps = new Department[dpList.size()];
                dps = (Department[]) dpList.toArray(dps);
                workSecUser.setDepartments(dps);

                workSecUser.setEmailAddress(Formatter.truncate(tempSecUser.getEmailAddress(), ISecUserFactory.SCHEMA_EMAIL_LENGTH));
                workSecUser.setPhoneNumber(Formatter.truncate(tempSecUser.getPhoneNumber(), ISecUserFactory.SCHEMA_PHONENUMBER_LENGTH));
                workSecUser.setFirstname(Formatter.truncate(tempSecUser.getFirstname(), ISecUserFactory.SCHEMA_FIRST_LENGTH));
                workSecUser.setLastname(Formatter.truncate(tempSecUser.getLastname(), ISecUserFactory.SCHEMA_LAST_LENGTH));
                workSecUser.setMiddlename(Formatter.truncate(tempSecUser.getMiddlename(), ISecUserFactory.SCHEMA_MIDDLE_LENGTH));

                String fullname;

                fullname = tempSecUser.getFirstname() + " " + tempSecUser.getLastname();
                if (fullname.trim().equals(""))
                    fullname = workSecUser.getUserName();

                workSecUser.setFullName(fullname);
                workSecUser.setDisplayName(fullname);

                cat.debug("getting user by secuser");

                if (!(SettingsBroker.getInstance().getBooleanSetting("ldap.allow-user-creation")) && workSecUser.getID() == 0) {
                    throw new LoggableException("Only existing users allowed access - Please contact a System Administrator");
                } else {
                    // the department synch above saved this user already: the directory data overwrites that row
                    workSecUser.setOverWriteFlag(true);
                    workSecUser = SecUserFactory.getInstance().save(pConn, workSecUser);

                    // Assign default roles
                    if (!lSynchUserRoles && (SettingsBroker.getInstance().getBooleanSetting("ldap.assign-default-roles")) && isNewWorkSecUser) {
                        lDataBridge.addDefaultRolesToUser(workSecUser.getID());
                    }
                }
            }

        } catch (LDAPException e) {

            workSecUser = null;

            String message = "LDAP Exception '" + LDAPException.errorCodeToString(e.getLDAPResultCode()) + "' while adjusting SecUser";
            cat.error(message, e);

            throw new AuthenticationException(message);

        } catch (SecUserException sue) {

            workSecUser = null;

            String message = "SecUser Exception '" + sue.getMessage() + "' while adjusting SecUser";
            cat.error(message, sue);

            throw new AuthenticationException(message);
        }

        return workSecUser;
    }

    // translate scope
    private int getTranslatedScope(String scope) throws Exception {
        int translatedScope = 0; // base
        if (scope.equalsIgnoreCase("base"))
            translatedScope = LDAPv2.SCOPE_BASE;
        else if (scope.equalsIgnoreCase("one"))
            translatedScope = LDAPv2.SCOPE_ONE;
        else if (scope.equalsIgnoreCase("subtree"))
            translatedScope = LDAPv2.SCOPE_SUB;
        else
            throw new Exception("Invalid scope value '" + scope + "'");
        return translatedScope;
    }

    // replace return new string
    private String replace(String line, String oldString, String newString) {
        int index = 0;
        while ((index = line.indexOf(oldString, index)) >= 0) {
            line = line.substring(0, index) + newString + line.substring(index + oldString.length());
            index += newString.length();
        }
        return line;
    } // end replace

    // escape the characters that are special in an LDAP search filter value
    private String escapeFilterValue(String value) {
        StringBuffer lBuffer = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\':
                lBuffer.append("\\5c");
                break;
            case '*':
                lBuffer.append("\\2a");
                break;
            case '(':
                lBuffer.append("\\28");
                break;
            case ')':
                lBuffer.append("\\29");
                break;
            case '\u0000':
                lBuffer.append("\\00");
                break;
            default:
                lBuffer.append(c);
            }
        }
        return lBuffer.toString();
    }

    private SecUser secUser = null; // The one to be returned

    private String getRedirectDn(LDAPConnection pLdapConn, String pDn, String pRedirectAttr) {

        String lRedirectDn = null;
        Map lMapAttributes = null;
        Vector lVectorAttr = new Vector();

        lVectorAttr.add(pRedirectAttr);

        lMapAttributes = LDAPUtil.getInstance().retrieveAttributes(pLdapConn, pDn, lVectorAttr);

        if (lMapAttributes.size() == 0)
            throw new RuntimeException(getClass().getName() + "::getRedirectDn(" + "dn[" + pDn + "] redirectAttr[" + pRedirectAttr + "]"
                    + " returned " + lMapAttributes.size() + " entries (must be 1)");

        if (lMapAttributes.size() > 1)
            throw new RuntimeException(getClass().getName() + "::getRedirectDn(" + "dn[" + pDn + "] redirectAttr[" + pRedirectAttr + "]"
                    + " returned " + lMapAttributes.size() + " entries (must be 1)");

        Iterator lIteratorRoles;

        lIteratorRoles = ((Vector) lMapAttributes.get(pRedirectAttr)).iterator();

        if (lIteratorRoles.hasNext())
            lRedirectDn = (String) lIteratorRoles.next();

        return lRedirectDn;

    } // getRedirectDn

    /**
     * Gets a setting value, falling back to the given default when it is blank.
     *
     */
    private String getDefaultValue(String pAttributeName, String pValue) {
        String lValue = null;
        lValue = SettingsBroker.getInstance().getStringSetting(pAttributeName, pValue);
        if (lValue == null || (lValue != null && lValue.equals(""))) {
            lValue = pValue;
        }
        return lValue;
    }

    /**
     * Gets the first attribute value of an attribute.
     *
     */
    private String getAttributeValue(LDAPEntry pEntry, String pAttributeName) {
        Enumeration lValues = null;
        String lValue = "";
        LDAPAttribute lAttribute = null;

        if (pAttributeName != null && pAttributeName.length() > 0) {
            lAttribute = pEntry.getAttribute(pAttributeName);

            if (lAttribute != null) {
                lValues = lAttribute.getStringValues();

                if (lValues != null && lValues.hasMoreElements()) {
                    lValue = (String) lValues.nextElement();
                }

            }
        }
        return lValue;
    }
} // end LDAPLogin

package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.exception.LoggableException;

import netscape.ldap.LDAPv2;

/**
 * Stores the attributes for login
 */
public class LDAPLoginSearch {

    /**
     * The LDAP version
     */
    private int ldapVersion;

    /**
     * The LDAP host
     */
    private String host;

    /**
     * The LDAP port
     */
    private int port;

    /**
     * The LDAP bindDN
     */
    private String bindDN;

    /**
     * The LDAP bindPassword
     */
    private String bindPassword;

    /**
     * The LDAP baseDN
     */
    private String baseDN;

    /**
     * The LDAP filter
     */
    private String filter;

    /**
     * The LDAP scope
     */
    private String scope;

    /**
     * The LDAP uniqueIDAttrib - unique user identifcation
     */
    private String uniqueIDAttrib;

    /**
     * The LDAP uniqueEmailAttrib - unique email identification
     */
    private String uniqueEmailAttrib;

    /**
     * Constructor
     *
     * @param ldapVersion       LDAP version
     * @param host              LDAP host
     * @param port              LDAP port
     * @param bindDN            LDAP bind DN
     * @param bindPassword      LDAP bind password
     * @param baseDN            LDAP base DN
     * @param filter            LDAP filter
     * @param scope             LDAP scope
     * @param uniqueIDAttrib    LDAP unique ID attribute
     * @param uniqueEmailAttrib LDAP unique email attribute
     */
    public LDAPLoginSearch(
            int ldapVersion,
            String host,
            int port,
            String bindDN,
            String bindPassword,
            String baseDN,
            String filter,
            String scope,
            String uniqueIDAttrib,
            String uniqueEmailAttrib
    ) {
        // No value is checked here. An empty host, port 0 or an unknown scope is stored as given
        // and only surfaces when it is used; scope is checked only by getTranslatedScope.
        this.ldapVersion = ldapVersion;
        this.host = host;
        this.port = port;
        this.bindDN = bindDN;
        this.bindPassword = bindPassword;
        this.baseDN = baseDN;
        this.filter = filter;
        this.scope = scope;
        this.uniqueIDAttrib = uniqueIDAttrib;
        this.uniqueEmailAttrib = uniqueEmailAttrib;
    }

    /**
     * Retrieves the LDAP version
     *
     * @return The LDAP version
     */
    public int getLDAPVersion() {
        // The method uses "LDAPVersion" while the field is ldapVersion. Renaming either the getter
        // or the setter breaks callers that use the current names.
        return ldapVersion;
    }

    /**
     * Retrieves the LDAP host
     *
     * @return The LDAP host
     */
    public String getHost() {
        return host;
    }

    /**
     * Retrieves the LDAP port
     *
     * @return The LDAP port
     */
    public int getPort() {
        return port;
    }

    /**
     * Retrieves the LDAP bind DN
     *
     * @return The LDAP bind DN
     */
    public String getBindDN() {
        return bindDN;
    }

    /**
     * Retrieves the LDAP bind password
     *
     * @return The LDAP bind password
     */
    public String getBindPassword() {
        // The password is handed back exactly as it was stored, so callers must keep it out of
        // logs and messages.
        return bindPassword;
    }

    /**
     * Retrieves the LDAP base DN
     *
     * @return The LDAP base DN
     */
    public String getBaseDN() {
        return baseDN;
    }

    /**
     * Retrieves the LDAP filter
     *
     * @return The LDAP filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Retrieves the LDAP scope
     *
     * @return The LDAP scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * Retrieves the LDAP unique ID attribute
     *
     * @return The LDAP unique ID attribute
     */
    public String getUniqueIDAttrib() {
        return uniqueIDAttrib;
    }

    /**
     * Retrieves the LDAP unique Email attribute
     *
     * @return The LDAP unique Email attribute
     */
    public String getUniqueEmailAttrib() {
        return uniqueEmailAttrib;
    }

    /**
     * Sets the LDAP version
     *
     * @param ldapVersion The new LDAP version
     */
    public void setLDAPVersion(int ldapVersion) {
        this.ldapVersion = ldapVersion;
    }

    /**
     * Sets the LDAP host
     *
     * @param host The new LDAP host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets the LDAP port
     *
     * @param port The new LDAP port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the LDAP bind DN
     *
     * @param bindDN The new LDAP bind DN
     */
    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    /**
     * Sets the LDAP bind password
     *
     * @param bindPassword The new LDAP bind password
     */
    public void setBindPassword(String bindPassword) {
        this.bindPassword = bindPassword;
    }

    /**
     * Sets the LDAP base DN
     *
     * @param baseDN The new LDAP base DN
     */
    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }

    /**
     * Sets the LDAP filter
     *
     * @param filter The new LDAP filter
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Sets the LDAP scope
     *
     * @param scope The new LDAP scope
     */
    public void setScope(String scope) {
        // A new scope is not checked until getTranslatedScope is next called.
        this.scope = scope;
    }

    /**
     * Sets the LDAP unique ID attribute
     *
     * @param uniqueIDAttrib The new LDAP unique ID attribute
     */
    public void setUniqueIDAttrib(String uniqueIDAttrib) {
        this.uniqueIDAttrib = uniqueIDAttrib;
    }

    /**
     * Sets the LDAP unique email attribute
     *
     * @param uniqueEmailAttrib The new LDAP unique email attribute
     */
    public void setUniqueEmailAttrib(String uniqueEmailAttrib) {
        this.uniqueEmailAttrib = uniqueEmailAttrib;
    }

    /**
     * Maps the scope text, in any letter case, to 0 for "base", 1 for "one" and 2 for "subtree";
     * for example "SubTree" gives 2. Any other value fails here rather than later in a search, and
     * a null scope throws NullPointerException at the first comparison.
     */
    public int getTranslatedScope() throws LoggableException {
        int translatedScope = 0; // base
        if (scope.equalsIgnoreCase("base"))
            translatedScope = LDAPv2.SCOPE_BASE;
        else if (scope.equalsIgnoreCase("one")) {
            translatedScope = LDAPv2.SCOPE_ONE;
        } else if (scope.equalsIgnoreCase("subtree")) {
            translatedScope = LDAPv2.SCOPE_SUB;
        } else {
            // The bad value is logged before the throw, so it is recorded even if a caller
            // discards the exception.
            LoggableException le = new LoggableException(new Exception("Invalid Scope attribute '" + scope + "'"));
            le.log();
            throw le;
        }

        return translatedScope;
    }
}

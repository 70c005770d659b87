/*
 * Declares the LDAP settings section: one key constant per property in the LDAP properties file, a
 * descriptor array that gives each key a label, help text, a type ("CHAR", "NUMBER", "BOOLEAN",
 * "SELECT" or "PASSWORD") and a value, and a constructor that hands the name, display name, file
 * name and descriptors to the SettingsSection base. The key strings are the same text that
 * LDAPUtil passes to getProperty for version, host, port, bindDN and bindPassword. The file name
 * also matches LDAPUtil's starting file name, so both classes work on the same file unless
 * LDAPUtil's name is changed.
 */
package com.renrevik.enterprise.authentication.server.loginmodule;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

/**
 * Section for the LDAP Login Module
 *
 */
public class LDAPSection extends SettingsSection
{
    /**
     * Used both as the section name in the constructor and as the section argument of every
     * descriptor, so changing it here keeps the two consistent; a descriptor built with any other
     * string would not carry this section's name.
     */
    public static final String SECTION_NAME = "LDAP";
	/**
	 * Each key constant is the exact property name stored in the properties file, so changing its
	 * value changes which file entry is read or written; existing files would then no longer
	 * match.
	 */
	public static final String LDAP_SSL_ENABLED = "ldap.ssl.enabled";
	public static final String LDAP_HOST = "ldap.host";
	/**
	 * LDAPUtil parses this value with Integer.parseInt and uses 389 when the key is absent, the
	 * same value given in this key's descriptor, so a non-numeric entry fails there with a
	 * NumberFormatException.
	 */
	public static final String LDAP_PORT = "ldap.port";
	/**
	 * The help text gives this one value two uses, as either the bind pattern or the search
	 * filter, and names it together with the base DN and scope keys as defining a search.
	 */
	public static final String LDAP_MASK = "ldap.mask";
    public static final String LDAP_ALLOW_USER_CREATION = "ldap.allow-user-creation";
	/**
	 * Its descriptor is a "SELECT" that offers only "2" and "3" and carries "3"; LDAPUtil also
	 * uses 3 when the key is missing and parses the value as an int.
	 */
	public static final String LDAP_VERSION = "ldap.version";
	/**
	 * Together with the password key below, this is passed to LDAPConnection.connect by LDAPUtil;
	 * when unset, LDAPUtil uses an empty string for both.
	 */
	public static final String LDAP_BINDDN = "ldap.bindDN";
	/**
	 * The only key whose descriptor is typed "PASSWORD" and the only descriptor built with an
	 * extra trailing boolean argument; LDAPUtil masks this value as asterisks in its debug output.
	 */
	public static final String LDAP_BINDPASSWORD = "ldap.bindPassword";
	public static final String LDAP_BASEDN = "ldap.baseDN";
	/**
	 * Its descriptor offers three choices, "one", "base" and "subtree", and carries "one".
	 */
	public static final String LDAP_SCOPE = "ldap.scope";
	/**
	 * Names the attribute that identifies an entry apart from its distinguished name; the
	 * descriptor marks it required while carrying an empty value.
	 */
	public static final String LDAP_UNIQUEIDATTRIB = "ldap.uniqueIDAttrib";
	/**
	 * This key and the four that follow each hold the name of an attribute to read from a found
	 * entry, not a value; all five descriptors carry an empty value.
	 */
	public static final String LDAP_EMAILATTRIB = "ldap.emailAttrib";
	public static final String LDAP_GIVENNAMEATTRIB = "ldap.givennameAttrib";
	public static final String LDAP_SURNAMEATTRIB = "ldap.surnameAttrib";
	public static final String LDAP_TELEPHONEATTRIB = "ldap.telephoneAttrib";
	public static final String LDAP_MIDDLENAMEATTRIB = "ldap.middlenameAttrib";
    /**
     * Each of the two synchronisation flags pairs with the attribute-name key two lines below it:
     * departments with the department attribute and roles with the role attribute; both flags
     * carry "true" in their descriptors.
     */
    public static final String LDAP_ENABLE_SYNCH_DEPTS	= "ldap.enable-synch-depts";
    public static final String LDAP_ENABLE_SYNCH_ROLES	= "ldap.enable-synch-roles";
    public static final String LDAP_DEPTATTRIB		= "ldap.deptAttrib";
    public static final String LDAP_RBAC_ROLEATTRIB	= "ldap.rbac.roleAttrib";
	/**
	 * Holds an attribute whose value must itself be a distinguished name, used for a second lookup
	 * of user data.
	 */
	public static final String LDAP_REDIRECTDNATTRIB = "ldap.redirectDnAttrib";
    /**
     * The help text for this flag requires the bind DN key to be set when it is true.
     */
    public static final String LDAP_RETRIEVE_DATA_AS_ADMIN  = "ldap.retrieve-data-as-admin";
    public static final String LDAP_ASSIGN_DEFAULT_ROLES = "ldap.assign-default-roles";
    public static final String LDAP_FOLLOW_REFERRALS =	"ldap.follow-referrals";
	/**
	 * This flag and the one after it are the only keys whose names do not repeat an LDAP_ prefix,
	 * although their stored names still begin with "ldap.".
	 */
	public static final String AUTO_CREATE_MISSING_ROLES = "ldap.auto-create-missing-roles";
	public static final String AUTO_CREATE_MISSING_DEPTS = "ldap.auto-create-missing-depts";
	/**
	 * When unset, this falls back to com.renrevik.geneva.rbac.base.ldap.LDAPBridge, the default
	 * given in its descriptor.
	 */
	public static final String LDAP_BRIDGE_CLASS_NAME = "ldap.bridge.classname";

	/**
	 * Holds 27 descriptors, exactly one for each key constant above; SECTION_NAME has none because
	 * it is not a key. The array is public, static and not final, so this single array object is
	 * the one every LDAPSection passes on, and any change to it or to the field reaches all
	 * instances.
	 */
	public static final SettingsDescriptor mDescriptors[] = new SettingsDescriptor[]
	{
		new SettingsDescriptor(LDAPSection.LDAP_HOST,
									  "LDAP Server Host Name",
									  "Host name for the LDAP server; required",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "default",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_PORT,
									  "LDAP Server Port Number",
									  "LDAP server port number; defaults to 389; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "NUMBER",
									  null,
									  "389",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_MASK,
									  "LDAP Mask",
									  "The LDAP mask, either the authentication bind or search criteria; required",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_ALLOW_USER_CREATION,
									  "Creation of Unapproved User Accounts",
									  "Determines if unapproved user accounts can be created; defaults to true; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "false",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_ASSIGN_DEFAULT_ROLES,
									  "Assign default roles to users",
									  "Determines if users shall be assigned default roles",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "false",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.AUTO_CREATE_MISSING_ROLES,
									  "Auto create missing roles",
									  "Determines if should auto create missing roles",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "true",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.AUTO_CREATE_MISSING_DEPTS,
									  "Auto create missing departments",
									  "Determines if should auto create missing departments",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "true",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_VERSION,
									  "LDAP Version",
									  "The LDAP version used, which can be either 2 or 3; defaults to 2; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "SELECT",
									  new Object[] {"2", "3"},
									  "3",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_BINDDN,
									  "Administrator Account Distinguished Name", 
									  "The distinguished name of the administrator account; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_BINDPASSWORD,
									  "Administrator Account Password",
									  "The password for the administrator account; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "PASSWORD",
									  null,
									  "",
									  null,
									  true,
											true),

		new SettingsDescriptor(LDAPSection.LDAP_SSL_ENABLED,
									  "Use SSL Connection",
									  "Enables an SSL Connection for LDAP; defaults to false",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "false",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_FOLLOW_REFERRALS,
									  "Follow referrals",
									  "If true, follow referrals",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "true",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_RETRIEVE_DATA_AS_ADMIN,
									  "Retrieve data using the admin account",
									  "Defaults to false, if true then bindDN must be set",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "false",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_BASEDN,
									  "Search Start Location", 
									  "Start location for a search, works with ldap.mask and ldap.scope to define the search; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_SCOPE,
									  "Search Scope", 
									  "Determines the scope of the search; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "SELECT",
									  new Object[] {"one", "base", "subtree"},
									  "one",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_UNIQUEIDATTRIB,
									  "Attribute Name that Identifies a Found Entry",
									  "Attribute name that identifies a found entry beyond the use of the distinguished name; required; if not specified then defaults to uid",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_EMAILATTRIB,
									  "Found Entry Email Attribute Name", 
									  "Email attribute name of a found entry; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_GIVENNAMEATTRIB,
									  "Found Entry First Name Attribute Name", 
									  "First name attribute name of a found entry; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_MIDDLENAMEATTRIB,
									  "Found Entry Middle Name Attribute Name", 
									  "Middle name attribute name of a found entry; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_SURNAMEATTRIB,
									  "Found Entry Last Name Attribute Name", 
									  "Last name attribute name of a found entry; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_TELEPHONEATTRIB,
									  "Found Entry Telephone Number Attribute Name", 
									  "Telephone number attribute name of a found entry; optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_ENABLE_SYNCH_DEPTS,
									  "Use LDAP Departments",
									  "If true, get user departments from LDAP upon login",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "true",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_DEPTATTRIB,
									  "Department Attribute", 
									  "Name of attribute of the departments of the entry found",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_ENABLE_SYNCH_ROLES,
									  "Use LDAP Roles",
									  "If true, get user roles from LDAP upon login",
									  "",
									  LDAPSection.SECTION_NAME,
									  "BOOLEAN",
									  null,
									  "true",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_RBAC_ROLEATTRIB,
									  "Role Attribute", 
									  "Name of attribute of the roles of the entry found",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_REDIRECTDNATTRIB,
									  "Second Level Lookup Attribute", 
									  "Attribute which identifies a second level lookup to retrieve user info; must be a dn(distinguished name); optional",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "",
									  null,
									  true),

		new SettingsDescriptor(LDAPSection.LDAP_BRIDGE_CLASS_NAME,
									  "Bridge Class Name", 
									  "Class name of the bridge to use; required",
									  "",
									  LDAPSection.SECTION_NAME,
									  "CHAR",
									  null,
									  "com.renrevik.geneva.rbac.base.ldap.LDAPBridge",
									  null,
									  true)
	};

	/**
	 * The "ldap.properties" given here is the same text as LDAPUtil.LDAP_PROPERTIES_FILENAME
	 * starts with, but it is a separate literal, so LDAPUtil.setPropertiesFilename does not change
	 * it.
	 */
	public LDAPSection() {
		this.setName(SECTION_NAME);
		this.setDisplayName("LDAP Section");
		this.setPropertyFile("ldap.properties");
		// Passes the shared static descriptor array rather than building a new one, so every
		// instance is described by the same entries.
		this.setSettingsDescriptors(mDescriptors);
	}
}

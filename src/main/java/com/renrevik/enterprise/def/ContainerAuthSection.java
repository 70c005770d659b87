/*
 * Declares the settings section for container authentication: the names of the request headers
 * that carry a user's identity, roles and departments, plus switches for synchronizing, assigning
 * and auto-creating roles and departments. Each option has a key constant under the
 * enterprise.container.auth prefix. The static descriptor array pairs each key with a label, help
 * text, type and values. The constructor hands that array to the inherited SettingsSection
 * setters, together with the section name, display name and property file name.
 */
package com.renrevik.enterprise.def;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

/**
 * Subclass of SettingsSection whose only added behavior is the constructor; every other member is
 * a static constant.
 */
public class ContainerAuthSection extends SettingsSection
{
    /**
     * The keys from USERNAME through DEPTS are typed CHAR in the descriptor array, and their help
     * texts say each value is the name of a request header holding one user attribute.
     */
    public static final String USERNAME =
      "enterprise.container.auth.username";
      
    public static final String FIRSTNAME =
      "enterprise.container.auth.firstname";
    
    public static final String MIDDLENAME =
      "enterprise.container.auth.middlename";
    
    /**
     * Like the other name keys, its descriptor repeats the header name lastname in both string
     * value positions.
     */
    public static final String LASTNAME =
      "enterprise.container.auth.lastname";
      
    public static final String STATUS =
      "enterprise.container.auth.status";
      
    public static final String EMAIL =
      "enterprise.container.auth.email";
      
    public static final String PHONE =
      "enterprise.container.auth.phone";
    
    /**
     * Roles are described by three related keys: this header name, ROLES_PASSED_IN_SINGLE_HEADER
     * and ROLES_DELIMITER.
     */
    public static final String ROLES =
      "enterprise.container.auth.roles";
    
    /**
     * The key ends in depts, but the header name given in its descriptor is departments, so the
     * two strings differ.
     */
    public static final String DEPTS = 
      "enterprise.container.auth.depts";
    
    /**
     * This key and ENABLE_SYNCH_ROLES are the only BOOLEAN entries whose descriptors carry false;
     * every other BOOLEAN entry carries true.
     */
    public static final String ENABLE_SYNCH_DEPTS =
      "enterprise.container.auth.enable-synch-depts";

    public static final String ENABLE_SYNCH_ROLES =
      "enterprise.container.auth.enable-synch-roles";
    
    /**
     * A BOOLEAN entry whose descriptor carries true, like both auto-create switches below.
     */
    public static final String ASSIGN_DEFAULT_ROLES =
      "enterprise.container.auth.assign-default-roles";
    
    public static final String AUTO_CREATE_MISSING_ROLES = 
      "enterprise.container.auth.auto-create-missing-roles";
      
    public static final String AUTO_CREATE_MISSING_DEPTS = 
      "enterprise.container.auth.auto-create-missing-depts";
      
    /**
     * Paired with ROLES_DELIMITER: the help text says roles may arrive in one header, and the
     * delimiter entry names the separator between role names.
     */
    public static final String ROLES_PASSED_IN_SINGLE_HEADER =
      "enterprise.container.auth.roles-single-header";
      
    /**
     * Typed CHAR like the header-name keys, but its descriptor leaves both string value positions
     * blank instead of naming a header.
     */
    public static final String ROLES_DELIMITER =
      "enterprise.container.auth.roles-delimiter";
      
    /**
     * The department counterpart of ROLES_PASSED_IN_SINGLE_HEADER; its descriptor also carries
     * true.
     */
    public static final String DEPTS_PASSED_IN_SINGLE_HEADER =
      "enterprise.container.auth.depts-single-header";
      
    public static final String DEPTS_DELIMITER =
      "enterprise.container.auth.depts-delimiter";

    /**
     * Holds one descriptor per key constant, eighteen in all. Each is built from the key, a label,
     * a help text, a string value, the group SSO, a type of CHAR or BOOLEAN, then null, a second
     * string value, null and true. For header entries both string values are the header name, such
     * as username. For BOOLEAN entries the first is blank and the second is true or false. The
     * array follows a different order from the constants: each synch switch comes before its
     * single-header flag and delimiter.
     */
    public static final SettingsDescriptor[] mDescriptors =
    {
        new SettingsDescriptor(USERNAME,
                               "Username Header Name",
                               "Name of the header which contains the user's username.",
                               "username", "SSO", "CHAR",
                               null, "username", null, true),
        new SettingsDescriptor(FIRSTNAME,
                               "Firstname Header Name",
                               "Name of the header which contains the user's firstname.",
                               "firstname", "SSO", "CHAR",
                               null, "firstname", null, true),
        new SettingsDescriptor(MIDDLENAME,
                               "Middlename Header Name",
                               "Name of the header which contains the user's middlename.",
                               "middlename", "SSO", "CHAR",
                               null, "middlename", null, true),
        new SettingsDescriptor(LASTNAME,
                               "Lastname Header Name",
                               "Name of the header which contains the user's lastname",
                               "lastname", "SSO", "CHAR",
                               null, "lastname", null, true),
        new SettingsDescriptor(STATUS,
                               "Status Header Name",
                               "Name of the header which contains the user's status.",
                               "status", "SSO", "CHAR",
                               null, "status", null, true),
        new SettingsDescriptor(EMAIL,
                               "Email Header Name",
                               "Name of the header which contains the user's email.",
                               "email", "SSO", "CHAR",
                               null, "email", null, true),
        new SettingsDescriptor(PHONE,
                               "Phone Header Name",
                               "Name of the header which contains the user's phonenumber.",
                               "phone", "SSO", "CHAR",
                               null, "phone", null, true),
        new SettingsDescriptor(ROLES,
                               "Roles Header Name",
                               "Name of the header which contains the user's roles.",
                               "roles", "SSO", "CHAR",
                               null, "roles", null, true),
        new SettingsDescriptor(DEPTS,
                               "Department Header Name",
                               "Name of the header which contains the user's departments.",
                               "departments", "SSO", "CHAR",
                               null, "departments", null, true),
        new SettingsDescriptor(ENABLE_SYNCH_DEPTS,
                               "Use Container passed Departments",
                               "If true, get user departments from the container",
                               "", "SSO", "BOOLEAN",
                               null, "false", null, true),
        new SettingsDescriptor(DEPTS_PASSED_IN_SINGLE_HEADER,
                               "Departments passed within single header",
                               "If true, departments are passed within a single header",
                               "", "SSO", "BOOLEAN",
                               null, "true", null, true),
        new SettingsDescriptor(DEPTS_DELIMITER,
                               "Department Delimiter",
                               "The delimiter between department names",
                               "", "SSO", "CHAR",
                               null, "", null, true),
        new SettingsDescriptor(ENABLE_SYNCH_ROLES,
                               "Use Container passed Roles",
                               "If true, get user roles from the container",
                               "", "SSO", "BOOLEAN",
                               null, "false", null, true),
        new SettingsDescriptor(ROLES_PASSED_IN_SINGLE_HEADER,
                               "Roles passed within single header",
                               "If true, roles are passed within a single header",
                               "", "SSO", "BOOLEAN",
                               null, "true", null, true),
        new SettingsDescriptor(ROLES_DELIMITER,
                               "Role Delimiter",
                               "The delimiter between roles names",
                               "", "SSO", "CHAR",
                               null, "", null, true),
        new SettingsDescriptor(ASSIGN_DEFAULT_ROLES,
                               "Assign default roles to users",
                               "Determines if users shall be assigned default roles",
                               "", "SSO", "BOOLEAN",
                               null, "true", null, true),
        new SettingsDescriptor(AUTO_CREATE_MISSING_ROLES,
                               "Auto create missing roles",
                               "Determines if the system will auto create missing roles",
                               "", "SSO", "BOOLEAN",
                               null, "true", null, true),
        new SettingsDescriptor(AUTO_CREATE_MISSING_DEPTS,
                               "Auto create missing departments",
                               "Determines if the system will auto create missing departments",
                               "", "SSO", "BOOLEAN",
                               null, "true", null, true)
    };

    /**
     * Each instance is given a reference to the same static mDescriptors array, not an array of
     * its own.
     */
    public ContainerAuthSection()
    {
        // The name ContainerAuth and the display name ContainerAuthentication are different
        // strings set by separate calls.
        setName("ContainerAuth");
        setDisplayName("ContainerAuthentication");
        setPropertyFile("containerauth.properties");
        setSettingsDescriptors(mDescriptors);
    }
}

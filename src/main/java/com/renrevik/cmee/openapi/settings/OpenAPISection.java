package com.renrevik.cmee.openapi.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

/**
 * Holds the descriptors for the Open API settings.
 */
public class OpenAPISection extends SettingsSection
{
    /** The name of this settings section */
    public static final String SECTION_NAME = "OpenAPI";

    /** Setting to turn the Open API on / off. */
    public static final String OPENAPI_ENABLED = "cmee.extframework.enabled";

    /** Setting to turn the Open API Test Capabilities on / off. */
    public static final String OPENAPI_TEST_ENABLED = "cmee.extframework.test.enabled";
    
    /** Setting to turn the Import / Export client on / off. */
    public static final String OPENAPI_IMPORT_EXPORT_TOOL_ENABLED = "cmee.importexport.enabled";

    /** Max number of results to return from queries in the Open API. */
    public static final String OPENAPI_ASSETS_MAX = "cmee.extframework.assets.max";

    /** Max number of results to return from queries in the Open API. */
    public static final String OPENAPI_PROJECTS_MAX = "cmee.extframework.projects.max";

    /** Max number of results to return from queries in the Open API. */
    public static final String OPENAPI_USERS_MAX = "cmee.extframework.users.max";

    /** Location of temporary export files. */
    public static final String OPENAPI_EXPORT_TEMP_FILE = "cmee.extframework.export.tempfile";

    /** Max idle time for job monitor. */
    public static final String OPENAPI_JOBMGR_MONITOR_MAX_IDLE = "cmee.extframework.impexp.monitor.maxidle";

    /** Max idle time for job monitor for rex transactions. */
    public static final String OPENAPI_JOBMGR_MONITOR_REX_MAX_IDLE = "cmee.extframework.impexp.monitor.rex.maxidle";

    /** Max runtime for job monitor. */
    public static final String OPENAPI_JOBMGR_MONITOR_MAX_RUNTIME = "cmee.extframework.impexp.monitor.maxruntime";

    /** Autocleanup delay for job monitor. */
    public static final String OPENAPI_JOBMGR_MONITOR_AUTOCLEANUP = "cmee.extframework.impexp.monitor.autocleanup";

    /** Sleep period for job monitor. */
    public static final String OPENAPI_JOBMGR_MONITOR_PERIOD = "cmee.extframework.impexp.monitor.period";

    /** Sleep period for job proxies in the cluster. */
    public static final String OPENAPI_JOBMGR_PROXY_PERIOD = "cmee.extframework.impexp.proxy.period";

    /** Max idle time for proxies in the cluster. */
    public static final String OPENAPI_JOBMGR_PROXY_TIMEOUT = "cmee.extframework.impexp.proxy.timeout";

    /** Dir for audit temp files. */
    public static final String OPENAPI_JOBMGR_AUDIT_TMPFILE_DIR = "cmee.extframework.impexp.audit.dir";


    
    /**
     * Setting key for the content type the OpenAPI uses on attachments.
     */
    public static final String AXIS_DEFAULT_CONTENT_TYPE = "cmee.axis.default-content-type";       

    /**
     * Setting key for matching the OpenAPI username with the container username. Its descriptor
     * defaults to true.
     */
    public static final String OPENAPI_MATCH_USERNAME_WITH_CONTAINER = "cmee.extframework.username.match.container";

    /** Magic string to enable the testing methods built into the OpenAPI. */
    public static final String OPENAPI_TEST_ENABLE_MAGIC = "enable testing methods";
    
    /** array of the descriptors. */
    public static final  SettingsDescriptor[] mDescriptors = new SettingsDescriptor[]{
        new SettingsDescriptor(OPENAPI_IMPORT_EXPORT_TOOL_ENABLED, "Import/Export Client", "Enables the Import/Export client.", "", "ieCommon", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(OPENAPI_ENABLED, "Open API", "Enables the Open API.", "", "rexCommon", "BOOLEAN", null, "true", null, true),
        new SettingsDescriptor(OPENAPI_TEST_ENABLED, "Testing Capabilities of the Open API", "Enables the Testing Functions built into the Open API.", "", "rexCommon", "CHAR", null, "", null, false),
        new SettingsDescriptor(OPENAPI_ASSETS_MAX, "Open API - Max Assets", "Maximum number of assets returned by queries through the Open API. 0 returns an unrestricted number.", "", "rexCommon", "NUMBER", null, "100", null, true),
        new SettingsDescriptor(OPENAPI_PROJECTS_MAX, "Open API - Max Projects", "Maximum number of projects returned by queries through the Open API. 0 returns an unrestricted number.", "", "rexCommon", "NUMBER", null, "0", null, true),
        new SettingsDescriptor(OPENAPI_USERS_MAX, "Open API - Max Users", "Maximum number of users returned by queries through the Open API. 0 returns an unrestricted number.", "", "rexCommon", "NUMBER", null, "0", null, true),
        new SettingsDescriptor(OPENAPI_EXPORT_TEMP_FILE, "Open API - Location for temporary export file", "Path of temporary export file.", "", "rexCommon", "CHAR", null, System.getProperty("java.io.tmpdir") , null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_MONITOR_MAX_IDLE, "Import/Export job monitor max idle (msecs).", "Maximum time (in msecs) that an import/export job can be idle before it is automatically killed by the job monitor.", "600000", "ieCommon", "NUMBER", null, "600000", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_MONITOR_REX_MAX_IDLE, "Import/Export job monitor max idle for Rex transactions(msecs).", "Maximum time (in msecs) that a rex transaction can be idle before it is automatically killed by the job monitor.", "600000", "ieCommon", "NUMBER", null, "600000", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_MONITOR_MAX_RUNTIME, "Import/Export job monitor max runtime (msecs).", "Maximum time (in msecs) that an import/export job can run before it is automatically killed by the job monitor.", "0", "ieCommon", "NUMBER", null, "0", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_MONITOR_PERIOD, "Import/Export job monitor period (msecs).", "Time (in msecs) between scans for the job monitor.", "5000", "ieCommon", "NUMBER", null, "5000", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_MONITOR_AUTOCLEANUP, "Import/Export job monitor auto cleanup (msecs).", "Time (in msecs) that an import/export job's results remain in the system before they are automatically cleaned up by the job monitor.", "3600000", "ieCommon", "NUMBER", null, "3600000", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_PROXY_PERIOD, "Import/Export job proxy period (msecs)", "The time (in msecs) between checks by job proxies for job status on other cluster nodes.", "5000", "ieCommon", "NUMBER", null, "5000", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_PROXY_TIMEOUT, "Import/Export job proxy timeout (msecs)", "The time (in msecs) before a job proxy stops monitoring status of remote jobs on other clustered nodes.", "60000", "ieCommon", "NUMBER", null, "60000", null, true),
        new SettingsDescriptor(OPENAPI_JOBMGR_AUDIT_TMPFILE_DIR, "Import/Export audit temp file location", "The directory in which temp files will be stored as they are created.  These files are cleaned up after being served.", "", "ieCommon", "CHAR", null, System.getProperty("java.io.tmpdir"), null, true),



        new SettingsDescriptor(AXIS_DEFAULT_CONTENT_TYPE, "AXIS Content Type", "Content Type to use for attachments in OpenAPI.", "", "rexCommon", "CHAR", null, "", null, false),

        new SettingsDescriptor(OPENAPI_MATCH_USERNAME_WITH_CONTAINER, "Open API - Authentication", "Match Username with Container Username", "", "rexCommon", "BOOLEAN", null, "true", null, false)
    };
       

    /**
     * Constructor which uses the descriptors.
     */
    public OpenAPISection()
    {
        setName(SECTION_NAME);
        setDisplayName("OpenAPI Settings");
        setPropertyFile("openapi.properties");
        // The job monitor and proxy defaults are in milliseconds. For example, 600000 is ten
        // minutes of idle time, 3600000 is one hour before auto cleanup, 5000 is five seconds
        // between scans or proxy checks, and 60000 is one minute of proxy timeout. For the three
        // max-results settings, 0 means unrestricted. Assets default to 100, while projects and
        // users default to 0. The temp file and audit directory defaults are read from
        // java.io.tmpdir once, when mDescriptors is initialized with the class, not per instance.
        setSettingsDescriptors(mDescriptors);
    }
}

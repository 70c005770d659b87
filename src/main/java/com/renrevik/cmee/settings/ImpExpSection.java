/*
 * Declares the import/export settings section: its property keys, a static table of descriptors
 * with their types and defaults, and a constructor that registers the table under the section name
 * "Sync" with values stored in "impexp.properties". Every descriptor uses the feature "ieCommon"
 * and passes false as the last constructor argument, the position where the plugin descriptors
 * pass their visible-if-undefined flag.
 */
package com.renrevik.cmee.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class ImpExpSection extends SettingsSection
{
    /**
     * These keys are the names other code uses to look settings up, so changing a string detaches
     * it from values already saved under the old key.
     */
    public static final String IMPEXP_REFRESH_DELTA       	 				= "cmee.impexp.refresh.delta";
    public static final String IMPEXP_IMPORT_SERIALIZE		 				= "cmee.impexp.import.serialize";
    public static final String IMPEXP_SAVE_DELTA          	 				= "cmee.impexp.save.delta";
    /**
     * These two keys sit under the cmee.tooling prefix rather than cmee.impexp, yet they are
     * registered in this section.
     */
    public static final String IMPEXP_LIGTHWEIGHT_LOGGING 	 				= "cmee.tooling.submission.logging";
    public static final String IMPEXP_LIGTHWEIGHT_ENABLED 	 				= "cmee.tooling.submission.enabled";
    public static final String IMPEXP_MAX_XLS_EXPORT_SIZE 	 				= "cmee.impexp.xls.max.export.size";
    public static final String IMPEXP_LIGHTWEIGHT_IMPORT_SERIALIZE			= "cmee.impexp.lightweight.import.serialize";
    public static final String IMPEXP_EXPORT_DISASSOCIATED_CMFENTRIES     	= "cmee.impexp.export.disassociated.cmfentries";

    
    /**
     * Each entry passes key, display name, description, suggested value, feature and type, then
     * the default in the eighth position, for example "3" seconds for the refresh delta. The XLS
     * size is the only entry with a suggested value, and it matches its default of 250. The array
     * is public and static, so every instance and any outside code share the same descriptor
     * objects.
     */
    public static final SettingsDescriptor[] mDescriptors =
    {
        new SettingsDescriptor(IMPEXP_REFRESH_DELTA
            ,"Job Refresh Delta"
            ,"Time (in seconds) between checking the job status."
            ,""
            ,"ieCommon"
            ,"NUMBER",null,"3",null, false),
            
        new SettingsDescriptor(IMPEXP_SAVE_DELTA
            ,"Job Save Delta"
            ,"Time (in seconds) between updating the database with the job status."
            ,""
            ,"ieCommon"
            ,"NUMBER",null,"3",null, false),
            
        new SettingsDescriptor(IMPEXP_LIGTHWEIGHT_LOGGING
            ,"Submission Logging of Integrated Endpoint"
            ,"Enables logging of import / export jobs controlling asset submissions through integrations with external endpoints."
            ,""
            ,"ieCommon"
            ,"BOOLEAN",null,"false",null, false),

        new SettingsDescriptor(IMPEXP_LIGTHWEIGHT_ENABLED
            ,"Asset Submission from Integrated Endpoint"
            ,"Enables asset submissions generated through integrations with external endpoints."
            ,""
            ,"ieCommon"
            ,"BOOLEAN",null,"true",null, false),

        new SettingsDescriptor(IMPEXP_IMPORT_SERIALIZE
            ,"Import Serialize"
            ,"Determines whether or not regular import jobs are serialized."
            ,""
            ,"ieCommon"
            ,"BOOLEAN",null,"true",null, false),
            
        new SettingsDescriptor(IMPEXP_LIGHTWEIGHT_IMPORT_SERIALIZE
            ,"Import Serialize"
            ,"Determines whether or not lightweight import jobs are serialized."
            ,""
            ,"ieCommon"
            ,"BOOLEAN",null,"true",null, false),
        
        
        new SettingsDescriptor(IMPEXP_MAX_XLS_EXPORT_SIZE 
            ,"Maximum number of assets to export to an Excel spreadsheet."
            ,"Specifies the maximum number of assets that can be exported to an Excel spreadsheet."
            ,"250"
            ,"ieCommon"
            ,"NUMBER",null,"250",null, false),
        
		new SettingsDescriptor(IMPEXP_EXPORT_DISASSOCIATED_CMFENTRIES
	    	,"Export disassociated metadata entries."
	    	,"Export disassociated metadata entries."
	    	,""
	    	,"ieCommon"
	    	,"BOOLEAN",null,"false",null, false)
    };


    
    ///////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////
    public ImpExpSection()
    {
        // Name, display name, property file and descriptor table are all set here, so every new
        // instance describes the same section backed by the same file.
        setName          (    "Sync"                   );
        setDisplayName   (    "Sync Settings"              );
        setPropertyFile  (    "impexp.properties"     );
        setSettingsDescriptors(  mDescriptors              );
    }
}

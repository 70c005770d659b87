/*
 * Declares the WSDL/UDDI settings section. It mixes plain boolean settings with plugin descriptors
 * whose getValues methods build choice lists from the database: a default business, a
 * business-service relationship type and a default service asset type. The constructor registers
 * the table under the name "WsdlUddi" with the property file "wsdl.properties".
 */
package com.renrevik.cmee.settings;

import com.renrevik.enterprise.settings.SettingsDescriptor;
import com.renrevik.enterprise.settings.SettingsSection;

public class WsdlUddiSection extends SettingsSection
{
    /**
     * These keys are how stored values are found, so each string must stay stable once values
     * exist.
     */
    public static final String UDDI_ENABLE				= "cmee.uddi.enabled";
    public static final String UDDI_SERVER_ENABLE		= "cmee.uddi.server.enabled";
    /**
     * Its default is "Service", an asset type display name, because AssetTypeSettingsDescriptor
     * stores display names as option values.
     */
    public static final String IMPORT_UDDI_SERVICE_ASSET_TYPE                    = "cmee.import.uddi.service.assettype";
    public static final String WSDL_INTROSPECTION		= "cmee.wsdl-introspection.enabled";
    /**
     * Its default is "0", the value of UDDIBusinessSettingsDescriptor's prompt entry.
     */
    public static final String DEFAULT_UDDI_BUSINESS	= "cmee.uddi.default.business";
    /**
     * Its default is an empty string, the value of the relationship descriptor's prompt entry.
     */
    public static final String UDDI_BUSINESS_SERVICE_RELATIONSHIP = "cmee.uddi.business.service.relationship";
    
    
    /**
     * Plugin descriptors take suggested value, default, feature and visibility flag, while plain
     * SettingsDescriptor entries take suggested value, feature, type, null, default, null and the
     * flag, so the argument order differs between the two kinds. Both enable settings share the
     * display name "UDDI".
     */
    public static final SettingsDescriptor[] mDescriptors =
    {
        new SettingsDescriptor(UDDI_ENABLE
            ,"UDDI"
            ,"Enables UDDI Web service plugin."
            ,""
            ,"UDDI"
            ,"BOOLEAN",null,"true",null, true),
            
		new UDDIBusinessSettingsDescriptor(DEFAULT_UDDI_BUSINESS,    
			"UDDI - Default Business",
			"Default UDDI Business Entity.  This will be assigned to any UDDI services that do not have a business.",
			"",	"0", "UDDI", true),

        new RelationshipTypeSettingsDescriptor( UDDI_BUSINESS_SERVICE_RELATIONSHIP,
	            "Business Service Relationship Name",
	            "Name of the relationship that links UDDI Business Services to UDDI Business Entities.",
	            "",	"", "UDDI", true),

        new SettingsDescriptor(UDDI_SERVER_ENABLE
	            ,"UDDI"
	            ,"Enables the ability to identify Types as either UDDI Business Entities or UDDI Business Services.  It also allows for the storing of tModel Keys for Categorization Types."
	            ,""
	            ,"UDDI"
	            ,"BOOLEAN",null,"true",null, true),

        new AssetTypeSettingsDescriptor(IMPORT_UDDI_SERVICE_ASSET_TYPE
			, "Import - Default UDDI Service Type"
			, "Specifies the name of the default AssetType to which UDDI services will be imported."
			, ""
			, "Service"
			, "UDDI"
			, true),         

        new SettingsDescriptor(WSDL_INTROSPECTION
            ,"Enable WSDL Introspection Element"
            ,"Enables an asset detail plugin element that displays WSDL Summary information."
            ,""
            ,"WSDL"
            ,"BOOLEAN",null,"true",null, true)
    };
	
    ///////////////////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////////////////
    public WsdlUddiSection()
    {
        // Name, display name, property file and descriptor table are fixed here, so every instance
        // describes the same section stored in the same file.
        setName          (       "WsdlUddi"          );
        setDisplayName   (       "WSDL/UDDI"        );
        setPropertyFile  (       "wsdl.properties"  );
        setSettingsDescriptors(  mDescriptors          );

    }

}

/*
 * Shared constants for the UDDI layer: asset type names, default operator and registry labels, the
 * key prefix, API version numbers, tModel key types copied from EntityUUID, and query paths into
 * WSDL summary metadata.
 */
package com.renrevik.fluddi.vx.entity;

public interface IDefines
{
    String ASSET_TYPE_BUSINESS = "Business";
    String ASSET_TYPE_SERVICE = "Service";
    String OPERATOR_DEFAULT = "oracle.com";
    String REGISTRY_NAME = "Oracle Enterprise Repository";
    String UDDI_DOMAIN_KEY = "uddi:oracle.com?assetid=";
    String BUSINESS_ENTITY_ARCHETYPEID = "200";
    String BUSINESS_SERVICE_ENTITY_ARCHETYPEID = "201";
    
    /**
     * KeyGenerator switches on these two values and Util.determineAPIVersion returns one of them;
     * any other version makes both KeyGenerator methods return null.
     */
    int API_VERSION_2 = 2;
    int API_VERSION_3 = 3;
    
    /**
     * These copy EntityUUID's non-final key types (30, 31, 32) when the interface is initialized,
     * so later reassignment there is not seen here.
     */
    int TYPE_TMODEL_WSDLSPEC = EntityUUID.TYPE_TMODEL_WSDLSPEC;
    int TYPE_TMODEL_PORTTYPE = EntityUUID.TYPE_TMODEL_PORTTYPE;
    int TYPE_TMODEL_BINDING = EntityUUID.TYPE_TMODEL_BINDING;
    /**
     * Domain key prefix followed by asset id 0.
     */
    String GENERIC_BUSINESS_KEY = UDDI_DOMAIN_KEY + "0";
    
    /**
     * Queries
     */
    
    /** Query for tmodel */
    String SEARCH_ALL_TMODELS = "UDDI:/localname";
    /** Query for binding tmodels */
    String SEARCH_BINDING_TMODELS = "metadata.internal.wsdl.summary/custom-data/wsdl-summary/bindings/binding/binding-localname";
    /** Query for portType tmodels */
    String SEARCH_PORTTYPE_TMODELS = "metadata.internal.wsdl.summary/custom-data/wsdl-summary/porttypes/porttype/porttype-localname";
    /** Query for port tmodels */
    String SEARCH_PORT_TMODELS = "metadata.internal.wsdl.summary/custom-data/wsdl-summary/services/service/ports/port/port-localname";
    String SEARCH_LEGACY_DATA = "metadata.internal.wsdl.summary/legacy-data";
    
    /**
     * Same paths as the SEARCH_* queries above, minus the metadata prefix.
     */
    String TMODEL_BINDING_STRING = "/custom-data/wsdl-summary/bindings/binding/binding-localname";
    String TMODEL_PORT_STRING = "/custom-data/wsdl-summary/services/service/ports/port/port-localname";
    String TMODEL_PORTTYPE_STRING = "/custom-data/wsdl-summary/porttypes/porttype/porttype-localname";
    String TMODEL_PORTADDRESS_STRING = "/custom-data/wsdl-summary/services/service/ports/port/port-address";
    String CANONICAL_REGISTRY_PREFIX = "regfield:";
}

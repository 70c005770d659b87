/*
 * Holds a tModelKey, any number of descriptions and optional instance details as a JavaBean that
 * Apache Axis maps to the tModelInstanceInfo type of urn:uddi-org:api_v3. The static block adds
 * one attribute description and two element descriptions to a shared TypeDesc. getSerializer and
 * getDeserializer both build on that same TypeDesc, so a change there alters writing and reading
 * alike.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * One tModel a binding template is compatible with.
 */
public class TModelInstanceInfo  implements java.io.Serializable {
    private Description[] description;

    /**
     * Optional: minOccurs 0 lets instanceDetails be absent, and then this stays null.
     */
    private InstanceDetails instanceDetails;

    /**
     * Carried as an xsd:anyURI attribute rather than as a child element.
     */
    private URI tModelKey;

    public TModelInstanceInfo() {
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    /**
     * Has no bounds or null check: an unset array gives NullPointerException, and a bad index
     * gives ArrayIndexOutOfBoundsException.
     */
    public Description getDescription(int i) {
        return this.description[i];
    }

    /**
     * Only overwrites an existing slot; to add a description, pass a longer array to
     * setDescription(Description[]).
     */
    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public InstanceDetails getInstanceDetails() {
        return instanceDetails;
    }

    public void setInstanceDetails(InstanceDetails instanceDetails) {
        this.instanceDetails = instanceDetails;
    }

    public URI getTModelKey() {
        return tModelKey;
    }

    public void setTModelKey(URI tModelKey) {
        this.tModelKey = tModelKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TModelInstanceInfo.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelInstanceInfo"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("TModelKey");
        // The empty namespace makes tModelKey an unqualified attribute.
        attrField.setXmlName(new javax.xml.namespace.QName("", "tModelKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Repeatable: each description element becomes one array entry.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("instanceDetails");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "instanceDetails"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "instanceDetails"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unlike description, no unbounded maxOccurs is set here, matching the single-valued
        // instanceDetails property.
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        return
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Each call returns a new deserializer, and mechType is not consulted.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

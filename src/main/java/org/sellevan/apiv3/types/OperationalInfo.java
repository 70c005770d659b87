/*
 * Holds an entity key and two optional timestamps, and maps them for Axis to the operationalInfo
 * type in the UDDI v3 namespace. The key is written as an attribute on the element. The created
 * and modified values are child elements of type xsd:dateTime, converted to and from Calendar. A
 * static typeDesc filled at class load drives both the bean serializer and the deserializer
 * returned by the factories.
 */
package org.sellevan.apiv3.types;

import java.util.Calendar;
import org.apache.axis.types.URI;

/**
 * Creation and change dates of one registry entity.
 */
public class OperationalInfo  implements java.io.Serializable {
    /**
     * The setter stores the Calendar reference it is given, so later changes to that Calendar by
     * the caller show up here too.
     */
    private Calendar created;

    private Calendar modified;

    /**
     * Written as an attribute, not an element, even though it is declared last among the fields.
     */
    private URI entityKey;

    public OperationalInfo() {
    }

    public Calendar getCreated() {
        return created;
    }

    public void setCreated(Calendar created) {
        this.created = created;
    }

    public Calendar getModified() {
        return modified;
    }

    public void setModified(Calendar modified) {
        this.modified = modified;
    }

    public URI getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(URI entityKey) {
        this.entityKey = entityKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(OperationalInfo.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "operationalInfo"));
        // Attributes go on the start tag whatever their position here, so the entityKey descriptor
        // can come first without changing the element order.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("entityKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "entityKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        // Axis orders bean properties by these descriptors, so created is written before modified.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("created");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "created"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        // With minOccurs 0, either timestamp may be absent, and a null Calendar is then left out
        // of the XML.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modified");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "modified"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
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
        // A new bean serializer per call, all built from the one static typeDesc.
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
        // The deserializer fills a new instance through its setters, using the same typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

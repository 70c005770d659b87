/*
 * Pairs a business key with a RelatedBusinessInfos container, and maps both for Axis to the
 * relatedBusinessesList type in the UDDI v3 namespace. Both are optional child elements, with
 * businessKey written first. The related businesses sit two levels down: this object holds the
 * container, and the container holds the array. In the XML, a relatedBusinessInfos element
 * therefore wraps the repeated relatedBusinessInfo elements. The static typeDesc is shared by the
 * bean serializer and deserializer factories.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Answer of find_relatedBusinesses for the given business key.
 */
public class RelatedBusinessesList  implements java.io.Serializable {
    /**
     * The key of the business the related entries refer to, written as an xsd:anyURI child
     * element.
     */
    private URI businessKey;

    /**
     * A single container, not an array, so its descriptor below has no unbounded maxOccurs. The
     * repetition lives inside RelatedBusinessInfos.
     */
    private RelatedBusinessInfos relatedBusinessInfos;

    public RelatedBusinessesList() {
    }

    public URI getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(URI businessKey) {
        this.businessKey = businessKey;
    }

    public RelatedBusinessInfos getRelatedBusinessInfos() {
        return relatedBusinessInfos;
    }

    public void setRelatedBusinessInfos(RelatedBusinessInfos relatedBusinessInfos) {
        this.relatedBusinessInfos = relatedBusinessInfos;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RelatedBusinessesList.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "relatedBusinessesList"));
        // businessKey is added first, so it is written before relatedBusinessInfos.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "businessKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("relatedBusinessInfos");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "relatedBusinessInfos"));
        // Named by XML type, so Axis writes this child with the RelatedBusinessInfos mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "relatedBusinessInfos"));
        // With minOccurs 0, a null container is left out of the XML entirely.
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
        // Returns a new bean serializer built from the shared typeDesc.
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
        // The deserializer fills a new instance through the setters, using the same typeDesc.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

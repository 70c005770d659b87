/*
 * Represents the get_publisherAssertions request as an Axis bean with no properties, written as an
 * empty urn:uddi-org:api_v3 get_publisherAssertions element. The static block sets only the XML
 * type, and the serializer and deserializer factories build on that one descriptor.
 */
package org.sellevan.apiv3.types;

/**
 * Request of the get_publisherAssertions call.
 */
public class Get_publisherAssertions  implements java.io.Serializable {
    public Get_publisherAssertions() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_publisherAssertions.class, true);

    static {
        // Only the XML type name is set, since the bean has no fields to describe.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_publisherAssertions"));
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
        // The deserializer finds no properties to fill, so it only creates the empty bean.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

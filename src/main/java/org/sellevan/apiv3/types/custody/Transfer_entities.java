/*
 * Binds the urn:uddi-org:custody_v3 transfer_entities element to a JavaBean without properties,
 * for Apache Axis serialisation. The static block gives the shared TypeDesc only its XML type. The
 * two factory methods build a new bean serializer or deserializer on that TypeDesc at each call.
 */
package org.sellevan.apiv3.types.custody;

/**
 * Request of the transfer_entities call.
 */
public class Transfer_entities  implements java.io.Serializable {
    public Transfer_entities() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Transfer_entities.class, true);

    static {
        // Only the type QName is set, so matching with the XML rests on this namespace and local
        // name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:custody_v3", "transfer_entities"));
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
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

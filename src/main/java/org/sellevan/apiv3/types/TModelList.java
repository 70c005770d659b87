/*
 * Maps the urn:uddi-org:api_v3 tModelList type to a JavaBean for Apache Axis. It nests one
 * optional TModelInfos container, which in turn holds the tModelInfo array. The static block
 * records the single element field in a shared TypeDesc, and getSerializer and getDeserializer
 * hand that TypeDesc to a new bean serializer or deserializer per call.
 */
package org.sellevan.apiv3.types;

/**
 * Answer of find_tModel.
 */
public class TModelList  implements java.io.Serializable {
    /**
     * Null when the answer has no tModelInfos element, which minOccurs 0 permits.
     */
    private TModelInfos tModelInfos;

    public TModelList() {
    }

    public TModelInfos getTModelInfos() {
        return tModelInfos;
    }

    public void setTModelInfos(TModelInfos tModelInfos) {
        this.tModelInfos = tModelInfos;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TModelList.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelList"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("TModelInfos");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelInfos"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelInfos"));
        elemField.setMinOccurs(0);
        // Not nillable, so the schema rules out an explicit xsi:nil for tModelInfos.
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
        // mechType is ignored; only the static typeDesc shapes the result.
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

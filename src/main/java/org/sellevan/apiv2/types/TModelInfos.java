/*
 * Wraps an array of TModelInfo summaries and maps it for Apache Axis to the tModelInfos XML type
 * of urn:uddi-org:api_v2, where each repeated tModelInfo child becomes one array entry. The type
 * metadata is built once in the static block and shared by the serializers and deserializers made
 * on each call.
 */
package org.sellevan.apiv2.types;

/**
 * Container for tModel summaries.
 */
public class TModelInfos  implements java.io.Serializable {
    /**
     * Null until set. Indexed access then throws NullPointerException, and an index outside 0 to
     * length minus one throws ArrayIndexOutOfBoundsException.
     */
    private TModelInfo[] tModelInfo;

    public TModelInfos() {
    }

    public TModelInfo[] getTModelInfo() {
        return tModelInfo;
    }

    public void setTModelInfo(TModelInfo[] tModelInfo) {
        this.tModelInfo = tModelInfo;
    }

    public TModelInfo getTModelInfo(int i) {
        return this.tModelInfo[i];
    }

    /**
     * Only overwrites an existing slot; to change the count, pass a new array to
     * setTModelInfo(TModelInfo[]).
     */
    public void setTModelInfo(int i, TModelInfo _value) {
        this.tModelInfo[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TModelInfos.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModelInfos"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // TModelInfo keeps its leading capitals because Introspector leaves a name unchanged when
        // its first two letters are both capitals.
        elemField.setFieldName("TModelInfo");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModelInfo"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModelInfo"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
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
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

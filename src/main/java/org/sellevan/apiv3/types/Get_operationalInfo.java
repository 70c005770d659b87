/*
 * Wraps the entity keys of a get_operationalInfo request as an Axis bean. Each key is an
 * xsd:anyURI held as an Axis URI and written as a repeated entityKey child element in the
 * urn:uddi-org:api_v3 namespace. One array field backs both the whole-array and the indexed
 * accessors, and the static typeDesc is shared by the serializer and deserializer factories.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;

/**
 * Request of the get_operationalInfo call.
 */
public class Get_operationalInfo  implements java.io.Serializable {
    private URI[] entityKey;

    public Get_operationalInfo() {
    }

    public URI[] getEntityKey() {
        // Returns the array field itself rather than a copy.
        return entityKey;
    }

    public void setEntityKey(URI[] entityKey) {
        this.entityKey = entityKey;
    }

    public URI getEntityKey(int i) {
        // Needs a stored array and an index in 0..length-1; otherwise a NullPointerException or
        // ArrayIndexOutOfBoundsException is thrown.
        return this.entityKey[i];
    }

    public void setEntityKey(int i, URI _value) {
        // Replaces in place: with a URI[3], setEntityKey(2, k) changes the last key, and
        // setEntityKey(3, k) throws.
        this.entityKey[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Get_operationalInfo.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_operationalInfo"));
        // With minOccurs 0 and unbounded maxOccurs, any number of entityKey elements is accepted,
        // including none.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("entityKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "entityKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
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
        // Each call gives a new BeanSerializer that shares the static typeDesc.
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

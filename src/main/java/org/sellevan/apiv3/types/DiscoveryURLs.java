/*
 * Holds zero or more DiscoveryURL values as repeated discoveryURL child elements of a
 * discoveryURLs element. The bean serializer and deserializer use the whole-array accessors
 * through the static descriptor. The indexed accessors read and write single slots of that same
 * array.
 */
package org.sellevan.apiv3.types;

/**
 * Container for the discovery URLs of a business entity.
 */
public class DiscoveryURLs  implements java.io.Serializable {
    /**
     * Null when no URLs were set. The setter stores the array as given, so later changes the
     * caller makes to it show through.
     */
    private DiscoveryURL[] discoveryURL;

    public DiscoveryURLs() {
    }

    public DiscoveryURL[] getDiscoveryURL() {
        return discoveryURL;
    }

    public void setDiscoveryURL(DiscoveryURL[] discoveryURL) {
        this.discoveryURL = discoveryURL;
    }

    /**
     * Throws NullPointerException while the array is null, and ArrayIndexOutOfBoundsException
     * outside 0..length-1; with two URLs, index 1 gives the second and index 2 throws.
     */
    public DiscoveryURL getDiscoveryURL(int i) {
        return this.discoveryURL[i];
    }

    /**
     * Replaces an existing slot only; the array never grows, so setDiscoveryURL(DiscoveryURL[])
     * must first be called with the wanted length.
     */
    public void setDiscoveryURL(int i, DiscoveryURL _value) {
        this.discoveryURL[i] = _value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DiscoveryURLs.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "discoveryURLs"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("discoveryURL");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "discoveryURL"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "discoveryURL"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs makes the field a repeated element backed by the array, rather than
        // a single child.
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

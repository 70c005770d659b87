/*
 * Describes an overviewDoc: a list of Description objects and one overview URL string, with Apache
 * Axis metadata that maps them to child elements in the urn:uddi-org:api_v2 namespace. The static
 * block adds the description field first and overviewURL second, using a repeated element for the
 * array and a single element for the string. getSerializer and getDeserializer wrap the shared
 * TypeDesc in bean serializers and deserializers.
 */
package org.sellevan.apiv2.types;

/**
 * Pointer to documentation of a tModel.
 */
public class OverviewDoc  implements java.io.Serializable {
    private Description[] description;

    /**
     * Kept as an uninterpreted String; nothing here checks that it is a well-formed URL.
     */
    private String overviewURL;

    public OverviewDoc() {
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    /**
     * Gives index access to the description array. The array must be set and i must be inside its
     * bounds, or the access throws.
     */
    public Description getDescription(int i) {
        return this.description[i];
    }

    /**
     * Replaces an existing entry only; to change the count, set a new array.
     */
    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public String getOverviewURL() {
        return overviewURL;
    }

    public void setOverviewURL(String overviewURL) {
        this.overviewURL = overviewURL;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(OverviewDoc.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "overviewDoc"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        // A new ElementDesc is made for overviewURL so that the description entry already added
        // keeps its own settings.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("overviewURL");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "overviewURL"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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

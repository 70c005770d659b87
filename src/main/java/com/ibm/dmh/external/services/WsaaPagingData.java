/*
 * Carries two ints, pageSize and pageNumber, that the stub's getAssets call sends alongside a
 * WsaaQuery; Axis maps them to two optional xsd:int elements. The static block builds the
 * descriptor once, and every serializer and deserializer the class returns works from it.
 */
package com.ibm.dmh.external.services;

/**
 * Page of a query result to return: page size and page number, counted from 1.
 */
public class WsaaPagingData  implements java.io.Serializable {
    /**
     * A primitive int, so it is 0 until set; nothing here rejects a zero or negative size, and
     * either is sent as given.
     */
    private int pageSize;

    /**
     * Also defaults to 0, which lies outside the numbering from 1 described in the class comment,
     * so callers should set it before sending.
     */
    private int pageNumber;

    public WsaaPagingData() {
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(WsaaPagingData.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "WsaaPagingData"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("pageSize");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "pageSize"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        // minOccurs 0 on an int field: a primitive can't be null, so the bean always holds a
        // value, and an absent element on reading leaves the default 0.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("pageNumber");
        elemField.setXmlName(new javax.xml.namespace.QName("http://services.external.dmh.ibm.com", "pageNumber"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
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

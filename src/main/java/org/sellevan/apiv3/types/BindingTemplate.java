/*
 * Models one service endpoint binding for Axis bean serialization. Two URI keys become unqualified
 * anyURI attributes. Descriptions, the access point, a hosting redirector, tModel instance
 * details, a category bag and XML signatures become optional child elements. The static block
 * builds one shared type descriptor, listing the attributes first and then the elements, and both
 * factory methods pass that descriptor to a new BeanSerializer or BeanDeserializer. Each nested
 * value has a type of its own, so serializing a template recurses into AccessPoint, CategoryBag
 * and the others.
 */
package org.sellevan.apiv3.types;

import org.apache.axis.types.URI;
import org.w3.xmldsig.SignatureType;

/**
 * Technical description of one service endpoint.
 */
public class BindingTemplate  implements java.io.Serializable {
    /**
     * Zero or more descriptions; the array is stored and returned as given, not copied.
     */
    private Description[] description;

    /**
     * A single optional child; no unbounded max is set for it.
     */
    private AccessPoint accessPoint;

    private HostingRedirector hostingRedirector;

    private TModelInstanceDetails tModelInstanceDetails;

    private CategoryBag categoryBag;

    /**
     * XML signature elements from the xmldsig namespace, kept as an array because the descriptor
     * allows any number of them.
     */
    private SignatureType[] signature;

    /**
     * Both keys are Axis URI objects, which matches the anyURI attribute type in the descriptor.
     */
    private URI bindingKey;

    private URI serviceKey;

    public BindingTemplate() {
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    public Description getDescription(int i) {
        // No null or bounds check: a null array throws NullPointerException, and a bad index
        // throws ArrayIndexOutOfBoundsException.
        return this.description[i];
    }

    public void setDescription(int i, Description _value) {
        // Overwrites a slot of the existing array; it never creates or grows the array.
        this.description[i] = _value;
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public void setAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    public HostingRedirector getHostingRedirector() {
        return hostingRedirector;
    }

    public void setHostingRedirector(HostingRedirector hostingRedirector) {
        this.hostingRedirector = hostingRedirector;
    }

    public TModelInstanceDetails getTModelInstanceDetails() {
        return tModelInstanceDetails;
    }

    public void setTModelInstanceDetails(TModelInstanceDetails tModelInstanceDetails) {
        this.tModelInstanceDetails = tModelInstanceDetails;
    }

    public CategoryBag getCategoryBag() {
        return categoryBag;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        this.categoryBag = categoryBag;
    }

    public SignatureType[] getSignature() {
        return signature;
    }

    public void setSignature(SignatureType[] signature) {
        this.signature = signature;
    }

    public SignatureType getSignature(int i) {
        // Follows the same indexed rules as description: the signature array must exist and must
        // hold index i.
        return this.signature[i];
    }

    public void setSignature(int i, SignatureType _value) {
        this.signature[i] = _value;
    }

    public URI getBindingKey() {
        return bindingKey;
    }

    public void setBindingKey(URI bindingKey) {
        this.bindingKey = bindingKey;
    }

    public URI getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(URI serviceKey) {
        this.serviceKey = serviceKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BindingTemplate.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "bindingTemplate"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        // The attribute descriptors have an empty namespace, which keeps bindingKey and serviceKey
        // unqualified on the element.
        attrField.setFieldName("bindingKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "bindingKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("serviceKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "serviceKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "anyURI"));
        typeDesc.addFieldDesc(attrField);
        // Each element descriptor below is a new instance that sets min 0 and nillable false, so
        // every child may be left out but is not written as nil; only description and signature
        // also get an unbounded max.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("accessPoint");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "accessPoint"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "accessPoint"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("hostingRedirector");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "hostingRedirector"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "hostingRedirector"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // Here the property name and the XML name differ only in the first letter:
        // TModelInstanceDetails versus tModelInstanceDetails.
        elemField.setFieldName("TModelInstanceDetails");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelInstanceDetails"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "tModelInstanceDetails"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("categoryBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "categoryBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "categoryBag"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("signature");
        // The Java property signature maps to the element Signature, of type SignatureType, in the
        // xmldsig namespace. It is the only child here outside urn:uddi-org:api_v3.
        elemField.setXmlName(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "Signature"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2000/09/xmldsig#", "SignatureType"));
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
        // Built on each call from the caller's Java and XML types plus the shared descriptor, so
        // any change to the static block reaches every serializer.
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
        // The deserializer uses the same descriptor to match the attributes and child elements
        // back to their properties by name.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

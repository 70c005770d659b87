/*
 * Describes one service as a serializable bean: repeated name and description elements, optional
 * bindingTemplates and categoryBag children, and serviceKey and businessKey as string attributes.
 * The class-level TypeDesc records which fields are attributes and which are elements, along with
 * their XML names and cardinality. The static factory methods give that TypeDesc to Axis
 * BeanSerializer and BeanDeserializer. The all-fields constructor and the setters store the given
 * references as they are, and the array accessors share the caller's arrays.
 */
package org.sellevan.apiv2.types;

/**
 * Full description of one service of a business.
 */
public class BusinessService  implements java.io.Serializable {
    /**
     * Serialized as zero or more sibling name elements, one per array entry, with no wrapper
     * element.
     */
    private Name[] name;

    private Description[] description;

    private BindingTemplates bindingTemplates;

    private CategoryBag categoryBag;

    /**
     * Sent as an attribute rather than an element. Null leaves the attribute off.
     */
    private String serviceKey;

    private String businessKey;

    public BusinessService() {
    }

    /**
     * Arguments are stored without copying or checks. Passing null for an array means no elements
     * of that kind are written.
     */
    public BusinessService(
           Name[] name,
           Description[] description,
           BindingTemplates bindingTemplates,
           CategoryBag categoryBag,
           String serviceKey,
           String businessKey) {
           this.name = name;
           this.description = description;
           this.bindingTemplates = bindingTemplates;
           this.categoryBag = categoryBag;
           this.serviceKey = serviceKey;
           this.businessKey = businessKey;
    }

    public Name[] getName() {
        return name;
    }

    public void setName(Name[] name) {
        this.name = name;
    }

    /**
     * Reads one entry of the current array. It throws NullPointerException if name is null and
     * ArrayIndexOutOfBoundsException if i is outside 0 to length-1.
     */
    public Name getName(int i) {
        return this.name[i];
    }

    /**
     * Replaces an entry in place and cannot grow the array. To add a third name to a two-entry
     * array, pass a new three-entry array to setName(Name[]).
     */
    public void setName(int i, Name _value) {
        this.name[i] = _value;
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    /**
     * Same bounds and null rules as getName(int), applied to the description array.
     */
    public Description getDescription(int i) {
        return this.description[i];
    }

    /**
     * Writes into the existing description array, so the slot must already exist.
     */
    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public BindingTemplates getBindingTemplates() {
        return bindingTemplates;
    }

    public void setBindingTemplates(BindingTemplates bindingTemplates) {
        this.bindingTemplates = bindingTemplates;
    }

    public CategoryBag getCategoryBag() {
        return categoryBag;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        this.categoryBag = categoryBag;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BusinessService.class, true);

    static {
        // This block depends on typeDesc being assigned first, which its earlier field initializer
        // guarantees. The two key fields are registered as attributes with an empty namespace, so
        // they appear unqualified on the businessService element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "businessService"));
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("serviceKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "serviceKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("businessKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "businessKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs with minOccurs 0 lets the name array have any length, including zero
        // or null.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("bindingTemplates");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "bindingTemplates"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "bindingTemplates"));
        // Unlike name and description, bindingTemplates is a single optional element and is not
        // repeated.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("categoryBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "categoryBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "categoryBag"));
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
        // The mechType argument is ignored. A new serializer is made per call, and all of them
        // share the one static typeDesc.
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
        // The deserializer fills the bean through its setters using the same typeDesc, so renaming
        // a field without updating the static block breaks reading.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

/*
 * Describes one tModel: a single name, any number of descriptions, an optional overview document,
 * identifier and category bags, and tModelKey, operator and authorizedName strings. Apache Axis
 * maps it to the tModel element of the urn:uddi-org:api_v2 namespace through the static TypeDesc.
 * The three strings become unqualified attributes and the other properties become namespaced child
 * elements. The factory methods give Axis bean (de)serializers that read this TypeDesc, and the
 * bulk and indexed accessors share the description array by reference.
 */
package org.sellevan.apiv2.types;

/**
 * Technical model: a reusable concept such as an interface or a taxonomy.
 */
public class TModel  implements java.io.Serializable {
    /**
     * A single Name rather than an array, unlike ServiceInfo, so at most one name element is
     * written.
     */
    private Name name;

    /**
     * Null until set; the indexed accessors below assume it is already non-null.
     */
    private Description[] description;

    private OverviewDoc overviewDoc;

    private IdentifierBag identifierBag;

    private CategoryBag categoryBag;

    private String tModelKey;

    private String operator;

    /**
     * A plain string carried as an attribute; this class neither checks it nor fills it in.
     */
    private String authorizedName;

    public TModel() {
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Description[] getDescription() {
        return description;
    }

    public void setDescription(Description[] description) {
        this.description = description;
    }

    /**
     * Unchecked index: with a two-entry array, i = 2 throws ArrayIndexOutOfBoundsException, and
     * before any array is set the call throws NullPointerException.
     */
    public Description getDescription(int i) {
        return this.description[i];
    }

    /**
     * Replaces one entry in place. Adding a description means passing a longer array to
     * setDescription(Description[]).
     */
    public void setDescription(int i, Description _value) {
        this.description[i] = _value;
    }

    public OverviewDoc getOverviewDoc() {
        return overviewDoc;
    }

    public void setOverviewDoc(OverviewDoc overviewDoc) {
        this.overviewDoc = overviewDoc;
    }

    public IdentifierBag getIdentifierBag() {
        return identifierBag;
    }

    public void setIdentifierBag(IdentifierBag identifierBag) {
        this.identifierBag = identifierBag;
    }

    public CategoryBag getCategoryBag() {
        return categoryBag;
    }

    public void setCategoryBag(CategoryBag categoryBag) {
        this.categoryBag = categoryBag;
    }

    public String getTModelKey() {
        return tModelKey;
    }

    public void setTModelKey(String tModelKey) {
        this.tModelKey = tModelKey;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getAuthorizedName() {
        return authorizedName;
    }

    public void setAuthorizedName(String authorizedName) {
        this.authorizedName = authorizedName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TModel.class, true);

    static {
        // Static initializers run in textual order, so the typeDesc above already exists when this
        // block adds descriptors.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "tModel"));
        // Field names are the property names java.beans.Introspector gives the getters, so
        // getTModelKey is the property TModelKey; the XML names keep their own case.
        org.apache.axis.description.AttributeDesc attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("TModelKey");
        attrField.setXmlName(new javax.xml.namespace.QName("", "tModelKey"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("operator");
        attrField.setXmlName(new javax.xml.namespace.QName("", "operator"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        // There are three attribute descriptors in all, each in the empty namespace and typed
        // xsd:string.
        attrField = new org.apache.axis.description.AttributeDesc();
        attrField.setFieldName("authorizedName");
        attrField.setXmlName(new javax.xml.namespace.QName("", "authorizedName"));
        attrField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        typeDesc.addFieldDesc(attrField);
        // Child element descriptors follow. Each has min occurs 0, so name, description,
        // overviewDoc, identifierBag or categoryBag may be missing, and the matching property then
        // stays null after reading.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("name");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "name"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("description");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "description"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Only description is unbounded: a three-entry array becomes three sibling description
        // elements, while name, overviewDoc and the bags appear at most once.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("overviewDoc");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "overviewDoc"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "overviewDoc"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("identifierBag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "identifierBag"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v2", "identifierBag"));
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
        // Returns the shared descriptor that both factory methods below also use.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType,
           Class _javaType,
           javax.xml.namespace.QName _xmlType) {
        // Builds a new BeanSerializer per call from the shared typeDesc; mechType is not used.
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
        // Builds a new BeanDeserializer per call, which fills the properties through the setters
        // named by the descriptors.
        return
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

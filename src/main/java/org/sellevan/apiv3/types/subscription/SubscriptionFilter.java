/*
 * Bundles up to ten optional inquiry request objects (find and get requests on bindings,
 * businesses, related businesses, services, tModels and assertion status) into one serializable
 * bean with getters, setters and an all-arguments constructor. Apache Axis maps it to the
 * subscriptionFilter type of the urn:uddi-org:sub_v3 namespace through the static TypeDesc built
 * in the class initializer. The getSerializer and getDeserializer factories hand that shared
 * descriptor to Axis bean serializers. equals and hashCode cover all ten fields, treat null as a
 * value of its own, and keep per-instance flags so that a re-entrant call on a cyclic object graph
 * stops instead of recursing. Nothing limits how many fields are set, so any mix is accepted,
 * including none.
 */
package org.sellevan.apiv3.types.subscription;

import org.sellevan.apiv3.types.Find_binding;
import org.sellevan.apiv3.types.Find_business;
import org.sellevan.apiv3.types.Find_relatedBusinesses;
import org.sellevan.apiv3.types.Find_service;
import org.sellevan.apiv3.types.Find_tModel;
import org.sellevan.apiv3.types.Get_assertionStatusReport;
import org.sellevan.apiv3.types.Get_bindingDetail;
import org.sellevan.apiv3.types.Get_businessDetail;
import org.sellevan.apiv3.types.Get_serviceDetail;
import org.sellevan.apiv3.types.Get_tModelDetail;

public  class SubscriptionFilter  implements java.io.Serializable {
    /**
     * Each of the ten request fields is null by default, and null means that criterion is absent.
     * The static descriptor marks every element with minOccurs 0, so a null field is left out of
     * the XML rather than written as nil.
     */
    private Find_binding find_binding;

    private Find_business find_business;

    private Find_relatedBusinesses find_relatedBusinesses;

    private Find_service find_service;

    private Find_tModel find_tModel;

    private Get_bindingDetail get_bindingDetail;

    private Get_businessDetail get_businessDetail;

    private Get_serviceDetail get_serviceDetail;

    private Get_tModelDetail get_tModelDetail;

    /**
     * This is the last of the ten request fields, and equals, hashCode and the static descriptor
     * all take the fields in this same order.
     */
    private Get_assertionStatusReport get_assertionStatusReport;

    /**
     * Axis bean deserialization creates the object through this no-argument constructor and then
     * fills it through the setters, so removing it would stop incoming XML from being read into
     * this class.
     */
    public SubscriptionFilter() {
    }

    /**
     * Stores each argument as given, with no null checks or copies, so the caller and this filter
     * share the same request objects afterwards.
     */
    public SubscriptionFilter(
           Find_binding find_binding,
           Find_business find_business,
           Find_relatedBusinesses find_relatedBusinesses,
           Find_service find_service,
           Find_tModel find_tModel,
           Get_bindingDetail get_bindingDetail,
           Get_businessDetail get_businessDetail,
           Get_serviceDetail get_serviceDetail,
           Get_tModelDetail get_tModelDetail,
           Get_assertionStatusReport get_assertionStatusReport) {
           this.find_binding = find_binding;
           this.find_business = find_business;
           this.find_relatedBusinesses = find_relatedBusinesses;
           this.find_service = find_service;
           this.find_tModel = find_tModel;
           this.get_bindingDetail = get_bindingDetail;
           this.get_businessDetail = get_businessDetail;
           this.get_serviceDetail = get_serviceDetail;
           this.get_tModelDetail = get_tModelDetail;
           this.get_assertionStatusReport = get_assertionStatusReport;
    }


    /**
     * Gets the find_binding value for this SubscriptionFilter.
     * 
     * @return find_binding
     */
    public Find_binding getFind_binding() {
        return find_binding;
    }


    /**
     * Sets the find_binding value for this SubscriptionFilter.
     * 
     * @param find_binding
     */
    public void setFind_binding(Find_binding find_binding) {
        // The setters do no validation. Passing null removes that criterion, which drops the
        // element from the serialized output and makes it count as null in equals and hashCode.
        this.find_binding = find_binding;
    }


    /**
     * Gets the find_business value for this SubscriptionFilter.
     * 
     * @return find_business
     */
    public Find_business getFind_business() {
        return find_business;
    }


    /**
     * Sets the find_business value for this SubscriptionFilter.
     * 
     * @param find_business
     */
    public void setFind_business(Find_business find_business) {
        this.find_business = find_business;
    }


    /**
     * Gets the find_relatedBusinesses value for this SubscriptionFilter.
     * 
     * @return find_relatedBusinesses
     */
    public Find_relatedBusinesses getFind_relatedBusinesses() {
        return find_relatedBusinesses;
    }


    /**
     * Sets the find_relatedBusinesses value for this SubscriptionFilter.
     * 
     * @param find_relatedBusinesses
     */
    public void setFind_relatedBusinesses(Find_relatedBusinesses find_relatedBusinesses) {
        this.find_relatedBusinesses = find_relatedBusinesses;
    }


    /**
     * Gets the find_service value for this SubscriptionFilter.
     * 
     * @return find_service
     */
    public Find_service getFind_service() {
        return find_service;
    }


    /**
     * Sets the find_service value for this SubscriptionFilter.
     * 
     * @param find_service
     */
    public void setFind_service(Find_service find_service) {
        this.find_service = find_service;
    }


    /**
     * Gets the find_tModel value for this SubscriptionFilter.
     * 
     * @return find_tModel
     */
    public Find_tModel getFind_tModel() {
        return find_tModel;
    }


    /**
     * Sets the find_tModel value for this SubscriptionFilter.
     * 
     * @param find_tModel
     */
    public void setFind_tModel(Find_tModel find_tModel) {
        this.find_tModel = find_tModel;
    }


    /**
     * Gets the get_bindingDetail value for this SubscriptionFilter.
     * 
     * @return get_bindingDetail
     */
    public Get_bindingDetail getGet_bindingDetail() {
        return get_bindingDetail;
    }


    /**
     * Sets the get_bindingDetail value for this SubscriptionFilter.
     * 
     * @param get_bindingDetail
     */
    public void setGet_bindingDetail(Get_bindingDetail get_bindingDetail) {
        this.get_bindingDetail = get_bindingDetail;
    }


    /**
     * Gets the get_businessDetail value for this SubscriptionFilter.
     * 
     * @return get_businessDetail
     */
    public Get_businessDetail getGet_businessDetail() {
        return get_businessDetail;
    }


    /**
     * Sets the get_businessDetail value for this SubscriptionFilter.
     * 
     * @param get_businessDetail
     */
    public void setGet_businessDetail(Get_businessDetail get_businessDetail) {
        this.get_businessDetail = get_businessDetail;
    }


    /**
     * Gets the get_serviceDetail value for this SubscriptionFilter.
     * 
     * @return get_serviceDetail
     */
    public Get_serviceDetail getGet_serviceDetail() {
        return get_serviceDetail;
    }


    /**
     * Sets the get_serviceDetail value for this SubscriptionFilter.
     * 
     * @param get_serviceDetail
     */
    public void setGet_serviceDetail(Get_serviceDetail get_serviceDetail) {
        this.get_serviceDetail = get_serviceDetail;
    }


    /**
     * Gets the get_tModelDetail value for this SubscriptionFilter.
     * 
     * @return get_tModelDetail
     */
    public Get_tModelDetail getGet_tModelDetail() {
        return get_tModelDetail;
    }


    /**
     * Sets the get_tModelDetail value for this SubscriptionFilter.
     * 
     * @param get_tModelDetail
     */
    public void setGet_tModelDetail(Get_tModelDetail get_tModelDetail) {
        this.get_tModelDetail = get_tModelDetail;
    }


    /**
     * Gets the get_assertionStatusReport value for this SubscriptionFilter.
     * 
     * @return get_assertionStatusReport
     */
    public Get_assertionStatusReport getGet_assertionStatusReport() {
        return get_assertionStatusReport;
    }


    /**
     * Sets the get_assertionStatusReport value for this SubscriptionFilter.
     * 
     * @param get_assertionStatusReport
     */
    public void setGet_assertionStatusReport(Get_assertionStatusReport get_assertionStatusReport) {
        this.get_assertionStatusReport = get_assertionStatusReport;
    }

    /**
     * Holds the object that a comparison on this instance is currently running against, or null
     * when no comparison is in progress. Because equals is synchronized, only the thread holding
     * this instance's lock can see a non-null value here.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        // This instanceof test also returns false for a null argument, because instanceof is never
        // true for null.
        if (!(obj instanceof SubscriptionFilter)) return false;
        SubscriptionFilter other = (SubscriptionFilter) obj;
        if (obj == null) return false;
        // An object compared with itself is equal at once, and this shortcut skips the guard and
        // the field walk.
        if (this == obj) return true;
        // A non-null marker means this call is nested inside another comparison of this same
        // instance, reached through cyclic references among the field objects. The nested call
        // only checks identity against the object already being compared, which breaks the cycle
        // that would otherwise overflow the stack.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        // The marker is set before any field is compared so that any recursion back into this
        // instance's equals hits the guard above.
        __equalsCalc = obj;
        boolean _equals;
        // A field matches when both sides are null, or when this side is non-null and its equals
        // accepts the other side's value. For example, if this.find_binding is null and the other
        // filter's is not, the first clause fails and the whole result is false. The && chain then
        // stops without comparing the remaining fields.
        _equals = true && 
            ((this.find_binding==null && other.getFind_binding()==null) || 
             (this.find_binding!=null &&
              this.find_binding.equals(other.getFind_binding()))) &&
            ((this.find_business==null && other.getFind_business()==null) || 
             (this.find_business!=null &&
              this.find_business.equals(other.getFind_business()))) &&
            ((this.find_relatedBusinesses==null && other.getFind_relatedBusinesses()==null) || 
             (this.find_relatedBusinesses!=null &&
              this.find_relatedBusinesses.equals(other.getFind_relatedBusinesses()))) &&
            ((this.find_service==null && other.getFind_service()==null) || 
             (this.find_service!=null &&
              this.find_service.equals(other.getFind_service()))) &&
            ((this.find_tModel==null && other.getFind_tModel()==null) || 
             (this.find_tModel!=null &&
              this.find_tModel.equals(other.getFind_tModel()))) &&
            ((this.get_bindingDetail==null && other.getGet_bindingDetail()==null) || 
             (this.get_bindingDetail!=null &&
              this.get_bindingDetail.equals(other.getGet_bindingDetail()))) &&
            ((this.get_businessDetail==null && other.getGet_businessDetail()==null) || 
             (this.get_businessDetail!=null &&
              this.get_businessDetail.equals(other.getGet_businessDetail()))) &&
            ((this.get_serviceDetail==null && other.getGet_serviceDetail()==null) || 
             (this.get_serviceDetail!=null &&
              this.get_serviceDetail.equals(other.getGet_serviceDetail()))) &&
            ((this.get_tModelDetail==null && other.getGet_tModelDetail()==null) || 
             (this.get_tModelDetail!=null &&
              this.get_tModelDetail.equals(other.getGet_tModelDetail()))) &&
            ((this.get_assertionStatusReport==null && other.getGet_assertionStatusReport()==null) || 
             (this.get_assertionStatusReport!=null &&
              this.get_assertionStatusReport.equals(other.getGet_assertionStatusReport())));
        // The marker is cleared once the comparison finishes, so that a later independent call to
        // equals walks the fields again instead of falling into the identity check.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * This flag is true only while hashCode is running on this instance. It lets a cyclic call
     * back into hashCode return early instead of recursing without end.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            // A re-entrant call adds 0 for this object, so the outer computation still completes
            // and still gives a consistent value.
            return 0;
        }
        __hashCodeCalc = true;
        // The hash starts at 1 and adds the hash of each non-null field. For example, a filter
        // with no fields set hashes to 1, and one with only find_business set, whose hash is 41,
        // hashes to 42. Since the hashes are simply added, int overflow wraps silently. Two
        // filters holding the same values in different fields can collide, but objects that equals
        // accepts still get the same hash.
        int _hashCode = 1;
        if (getFind_binding() != null) {
            _hashCode += getFind_binding().hashCode();
        }
        if (getFind_business() != null) {
            _hashCode += getFind_business().hashCode();
        }
        if (getFind_relatedBusinesses() != null) {
            _hashCode += getFind_relatedBusinesses().hashCode();
        }
        if (getFind_service() != null) {
            _hashCode += getFind_service().hashCode();
        }
        if (getFind_tModel() != null) {
            _hashCode += getFind_tModel().hashCode();
        }
        if (getGet_bindingDetail() != null) {
            _hashCode += getGet_bindingDetail().hashCode();
        }
        if (getGet_businessDetail() != null) {
            _hashCode += getGet_businessDetail().hashCode();
        }
        if (getGet_serviceDetail() != null) {
            _hashCode += getGet_serviceDetail().hashCode();
        }
        if (getGet_tModelDetail() != null) {
            _hashCode += getGet_tModelDetail().hashCode();
        }
        if (getGet_assertionStatusReport() != null) {
            _hashCode += getGet_assertionStatusReport().hashCode();
        }
        // The flag is reset before returning so that the next top-level call computes the sum
        // again. Nothing is cached between calls.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SubscriptionFilter.class, true);

    static {
        // The bean as a whole maps to the subscriptionFilter type in the sub_v3 namespace, while
        // each child element below lives in the api_v3 namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:sub_v3", "subscriptionFilter"));
        // A single ElementDesc variable is reused, and each block replaces it with a fresh
        // instance before configuring it, so each field gets its own descriptor. Each field name
        // matches the Java property name, which is how Axis ties a descriptor to the matching
        // getter and setter.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("find_binding");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_binding"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_binding"));
        // minOccurs 0 together with nillable false makes the element optional, so a null field is
        // omitted rather than sent as an explicit nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("find_business");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_business"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_business"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("find_relatedBusinesses");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_relatedBusinesses"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_relatedBusinesses"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("find_service");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_service"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_service"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("find_tModel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_tModel"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "find_tModel"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("get_bindingDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_bindingDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_bindingDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("get_businessDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_businessDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_businessDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("get_serviceDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_serviceDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_serviceDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("get_tModelDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_tModelDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_tModelDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("get_assertionStatusReport");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_assertionStatusReport"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:uddi-org:api_v3", "get_assertionStatusReport"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one static descriptor filled in by the class initializer. Callers share it,
        // so changing it affects every serializer created afterwards.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The mechanism type is ignored. Each call builds a new BeanSerializer for the requested
        // Java and XML types, and all of them share the same static descriptor.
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
        // Like the serializer factory, this ignores the mechanism type and builds a new
        // BeanDeserializer each time. That deserializer fills a new instance by matching incoming
        // elements against the shared descriptor's field names.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}

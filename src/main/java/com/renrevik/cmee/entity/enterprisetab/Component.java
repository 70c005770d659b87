/*
 * Holds one component's catalogue data (identity, version, related record IDs, dates, descriptive
 * text and audit names) as a plain bean built on DataItem, which receives the ID passed to the
 * constructor. Only the name and version are set at construction. Every other field starts at
 * zero, false or null until its setter runs, and getLongName joins the name and version into one
 * display string.
 */
package com.renrevik.cmee.entity.enterprisetab;

import java.util.Date;

public class Component extends DataItem {
    String name;
    String version;
    /**
     * A new component reports 0 for each of these IDs and null for each date and text field below
     * until a setter is called.
     */
    long frameworkid = 0;
    long assettypeid = 0;
    long vendorid = 0;
    long registrarid = 0;
    long submitterid = 0;
    long acceptedbyid = 0;
    java.util.Date accepteddate = null;
    long registeredby = 0;
    java.util.Date registereddate = null;
    boolean notsupported = false;
    String description = null;
    String status = null;
    String license = null;
    long developmenttime = 0;
    long granularity = 0;
    long coupling = 0;
    String testresults = null;
    String location = null;
    String notificationemail = null;
    java.util.Date submitteddate = null;
    String   submittedby = null;
    java.util.Date createddate = null;
    String   createdby = null;
    java.util.Date updateddate = null;
    String   updatedby = null;
    
    // Getters and setters.
    public long getFrameworkID() { return frameworkid; }
    public void setFrameworkID(long x) { frameworkid = x; }
    public long getAssetTypeID() { return assettypeid; }
    public void setAssetTypeID(long x) { assettypeid = x; }

    public long getVendorID() { return vendorid; }
    public void setVendorID(long x) { vendorid = x; }
    public long getRegistrarID() { return registrarid; }
    public void setRegistrarID(long x) { registrarid = x; }
    public long getSubmitterID() { return submitterid; }
    public void setSubmitterID(long x) { submitterid = x; }
    public long getAcceptedByID() { return acceptedbyid; }
    public void setAcceptedByID(long x) { acceptedbyid = x; }
    public java.util.Date getAcceptedDate() { return accepteddate; }
    public void setAcceptedDate(java.util.Date x) { accepteddate = x; }
    public long getRegisteredBy() { return registeredby; }
    public void setRegisteredBy(long x) { registeredby = x; }
    public java.util.Date getRegisteredDate() { return registereddate; }
    public void setRegisteredDate(java.util.Date x) { registereddate = x; }
    public boolean getNotSupported() { return notsupported; }
    public void setNotSupported(boolean x) { notsupported = x; }
    public String getDescription() { return description; }
    public void setDescription(String x) { description = x; }
    public String getStatus() { return status; }
    public void setStatus(String x) { status = x; }
    public String getLicense() { return license; }
    public void setLicense(String x) { license = x; }
    public long getDevelopmentTime() { return developmenttime; }
    public void setDevelopmentTime(long x) { developmenttime = x; }
    public long getGranularity() { return granularity; }
    public void setGranularity(long x) { granularity = x; }
    public long getCoupling() { return coupling; }
    public void setCoupling(long x) { coupling = x; }
    public String getTestResults() { return testresults; }
    public void setTestResults(String x) { testresults = x; }
    public String getLocation() { return location; }
    public void setLocation(String x) { location = x; }
    public String getNotificationEmail() { return notificationemail; }
    public void setNotificationEmail(String x) { notificationemail = x; }
    public java.util.Date getSubmittedDate() { return submitteddate; }
    public void setSubmittedDate(java.util.Date x) { submitteddate = x; }
    public String getSubmittedBy() { return submittedby; }
    public void setSubmittedBy(String x) { submittedby = x; }
    public java.util.Date getCreatedDate() { return createddate; }
    public void setCreatedDate(java.util.Date x) { createddate = x; }
    public String getCreatedBy() { return createdby; }
    public void setCreatedBy(String x) { createdby = x; }
    public java.util.Date getUpdatedDate() { return updateddate; }
    public void setUpdatedDate(java.util.Date x) { updateddate = x; }
    public String getUpdatedBy() { return updatedby; }
    public void setUpdatedBy(String x) { updatedby = x; }
    public String getVersion() { return version; }
    public void setVersion(String x) { version = x; }

    /**
     * The ID goes to DataItem; name and version may be null, and getLongName handles a null
     * version.
     */
    public Component(long id, String name, String version) {
        super(id);
        this.name = name;
        this.version = version;
    }

    public void setName(String x) {
        name = x;
    }
    
    public String getName() {
        return name;
    }
    
    // Formats the name to include the version, if it exists.
    public String getLongName() {
        // Example: name "Widget" with version "2.1" gives "Widget (2.1)", while a null or empty
        // version gives just "Widget". Starting from an empty string means a null name comes out
        // as the text "null" rather than throwing.
        String ret = "";
        ret += name;
        if( version != null && !version.equals("") )
            ret += " (" + version + ")";  
        return ret;
    }
}

/*
 * Holds one hash record (hash value, type, source, comment, active status, file link and three
 * dates) and converts it to and from XML. The hash can be produced through FlashTrax from a string
 * or a file, which also fills type and source. fromXML clears the object with reset and then reads
 * each field below a base XPath. toXML writes the same element names, with the ID as an attribute
 * of the root element. clone copies every field and gives the copy its own Date objects.
 */
package com.renrevik.cmee.entity.sfid;

import com.quanevik.xml.XQLTool;
import com.renrevik.util.flashtrax.FlashTrax;
import com.renrevik.util.formatter.Formatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

/**
 * SFID related information.
 * 
 */
public class SFIDInfo implements Cloneable{

    
    public static final String TYPE_ARTIFACTSFID = "ARTIFACTSFID";
    

    /** Primary key of database record. */ 
    protected long ID;
    /** Optional Foreign Key that points to FILEINFO. */
    protected long mFileInfoID;
    /**
     * Exposed through getSFIDValue and setSFIDValue, and written as the hashValue element.
     */
    protected String mHashValue;
    protected String mType;
    protected String mComment;
    protected String mSource;
    /**
     * getActiveStatusBaseName treats 0 as enabled and every other value as disabled.
     */
    protected int mActiveStatus;
    /** Date/time this SFID was generated. */
    protected Date mGeneratedDate;
    
    /** Creation date of this object. */
    protected Date mCreatedDate;

    /** Last modification date of this object. */
    protected Date mUpdatedDate;

    /**
     * All three fields point at one Date, so mutating that Date through any getter changes all
     * three; the setters replace the reference instead of mutating it.
     */
    public SFIDInfo() {
        // Create a date, then share it for all the date fields in this object.
        mCreatedDate = new Date();
        mUpdatedDate = mCreatedDate;
        mGeneratedDate = mCreatedDate;
    }
    /**
     * Unlike the no-argument constructor, this one leaves all three dates null.
     */
    public SFIDInfo(String pHashValue) {
        setSFIDValue(pHashValue);
    }
    public SFIDInfo(String pHashValue, String pType){
        this(pHashValue);
        setType(pType);
    }

    public String getComment() { return mComment; }
    public void setComment(String pComment) { mComment = pComment; }
    
    public String getSFIDValue() {
        return mHashValue;
    }
    public void setSFIDValue(String pHashValue) {
        mHashValue = pHashValue;
    }

    public long getID() {
        return ID;
    }

    public String getSource() {
        return mSource;
    }
    public void setSource(String pSource) {
        mSource = pSource;
    }
    public void setID(long pId) {
        ID = pId;
    }

    public int getActiveStatus() {
        return this.mActiveStatus;
    }

    /**
     * Maps a status name to its active status: 0 for "enabled", 10 otherwise.
     * @param pStatus
     * @return
     */
    public int resolveActiveStatus(String pStatus) {
        // For example, "enabled" gives 0, while null or "Enabled" gives 10, because the comparison
        // is case-sensitive.
        int result = 10;
        if (pStatus == null)
            return result;

        if (pStatus.equals("enabled"))
            result = 0;
        return result;
    }
    /**
     * For example, a status of 10 gives "disabled".
     */
    public String getActiveStatusBaseName() {
        String result = "disabled";
        if (mActiveStatus == 0)
            result = "enabled";

        return result;
    }
    public void setActiveStatus(int pActiveStatus) {
        mActiveStatus = pActiveStatus;
    }


    public Date getCreatedDate(){
        return mCreatedDate;
    }
    public void setCreatedDate(Date pCreatedDate) {
        mCreatedDate = pCreatedDate;
    }
    
    
    public Date getGeneratedDate() {
        return mGeneratedDate;
    }
    public void setGeneratedDate(Date pGeneratedDate) {
        mGeneratedDate = pGeneratedDate;
    }

    public long getFileInfoID() {
        return mFileInfoID;
    }
    public void setFileInfoID(long pFileInfoID) {
        mFileInfoID = pFileInfoID;
    }

    public String getType() { return mType; }
    public void setType(String pType) { mType = pType; }
    
    public Date getUpdatedDate() {
        return mUpdatedDate;
    }
    public void setUpdatedDate(Date pUpdatedDate) {
        this.mUpdatedDate = pUpdatedDate;
    }
    
    /**
     * Use our flashtrax methods to create a hash from a string.  Assume token ("String") to symbolize this
     * @param pStringToHash 
     */
    public void generateHashFromString(String pStringToHash) {
        // The whole input string becomes the source, however long it is.
        setSFIDValue(FlashTrax.getHashFromString(pStringToHash));
        setType("String");
        setSource(pStringToHash);
    }
    /**
     * Use our flashtrax methods to create a hash from a file.  Assume token ("File") to symbolize this
     * @param pFileToHash 
     */
    public void generateHashFromFile(File pFileToHash) throws FileNotFoundException {
        // The hash is computed before any field changes, so if FlashTrax throws
        // FileNotFoundException the object is left untouched. Only the file name, without its
        // directory, is kept as the source.
        setSFIDValue(FlashTrax.getHashFromFile(pFileToHash));
        setType("File");
        setSource(pFileToHash.getName());
    }

    /**
     * A new Date is created so the clone and the original never share a mutable date.
     */
    private Date cloneDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    @Override
    public Object clone() {
        // The dates created by this constructor are replaced by the copies made below.
        SFIDInfo lNew = new SFIDInfo();
        lNew.setID(getID());
        lNew.setFileInfoID(getFileInfoID());
        lNew.setSFIDValue(getSFIDValue());
        lNew.setType(getType());
        lNew.setComment(getComment());
        lNew.setSource(getSource());
        lNew.setActiveStatus(getActiveStatus());

        lNew.setGeneratedDate( cloneDate(getGeneratedDate()) );
        lNew.setUpdatedDate( cloneDate(getUpdatedDate()) );
        lNew.setCreatedDate( cloneDate(getCreatedDate()) );

        return lNew;
    }

    /**
     * Status 0 means the reset object reports itself as "enabled".
     */
    public void reset() {
        setID(0);
        setFileInfoID(0);
        setSFIDValue(null);
        setType(null);
        setComment(null);
        setSource(null);
        setActiveStatus(0);
        
        setGeneratedDate(null);
        setUpdatedDate(null);
        setCreatedDate(null);

      }

    /** Reads the first hashInfos/hashInfo element of the given XML. */    
    public boolean fromXML(String pXML) throws Exception {
        XQLTool lXQL = new XQLTool();
        lXQL.setXML(pXML);
        
        // toXML() writes a hashInfo root element, so its output must be wrapped in a hashInfos
        // element before it can be read here.
        return fromXML(lXQL, "hashInfos/hashInfo");
    }

    /** Reads the fields below the given base XPath. */ 
    public boolean fromXML(XQLTool pXQLTool, String pBaseXPath) throws Exception {
        // If an XQLTool call throws part-way through, the object is left partly cleared and partly
        // filled.
        reset();

        // The ID comes from the root element's attribute, matching where toXML writes it.
        setID(pXQLTool.getLong(pBaseXPath + "/@ID"));
        setFileInfoID(pXQLTool.getLong(pBaseXPath + "/fileInfoID"));
        setSFIDValue(pXQLTool.getString(pBaseXPath + "/hashValue"));
        setType(pXQLTool.getString(pBaseXPath + "/type"));
        setComment(pXQLTool.getString(pBaseXPath + "/comment"));
        setSource(pXQLTool.getString(pBaseXPath + "/source"));
        setActiveStatus(pXQLTool.getInt(pBaseXPath + "/activeStatus"));


        // Dates use the internal format, which is the same one that toXML produces with
        // formatInternalDate.
        setGeneratedDate( Formatter.parseInternalDate(  pXQLTool.getString(pBaseXPath + "/generatedDate")  ) );
        setUpdatedDate( Formatter.parseInternalDate(  pXQLTool.getString(pBaseXPath + "/updatedDate")  ) );
        setCreatedDate( Formatter.parseInternalDate(  pXQLTool.getString(pBaseXPath + "/createdDate")  ) );
        return true;
   }

    public String toXML() {
        return toXML("hashInfo");
    }

    /** Resulting XML is wrapped in the given root node, unless it is null. */
    public String toXML(String pRootNodeName) {
        // With a null root name, no wrapper element is written, so the ID is left out of the
        // output.
        StringBuffer xml = new StringBuffer();
        if (pRootNodeName != null)
            xml.append("<" + pRootNodeName + " ID=\"" + getID() + "\">");

        xml.append("<fileInfoID>").append(getFileInfoID()).append("</fileInfoID>");
        // String fields are escaped with formatForXML, while numeric fields are appended directly.
        xml.append("<hashValue>").append(Formatter.formatForXML(getSFIDValue())).append("</hashValue>");
        xml.append("<type>").append(Formatter.formatForXML(getType())).append("</type>");
        xml.append("<comment>").append(Formatter.formatForXML(getComment())).append("</comment>");
        xml.append("<source>").append(Formatter.formatForXML(getSource())).append("</source>");
        xml.append("<activeStatus>").append(getActiveStatus()).append("</activeStatus>");

        xml
            .append("<generatedDate>")
            .append(Formatter.formatInternalDate(getGeneratedDate()))
            .append("</generatedDate>");
        xml.append("<updatedDate>").append(Formatter.formatInternalDate(getUpdatedDate())).append("</updatedDate>");
        xml.append("<createdDate>").append(Formatter.formatInternalDate(getCreatedDate())).append("</createdDate>");

        if (pRootNodeName != null)
            xml.append("</" + pRootNodeName + ">");
        return xml.toString();
    }

}

/*
 * Writes an SFIDInfo as an <sfid> element and reads the same layout back. The ID, file info ID and
 * three dates are attributes, and type, value, comment, source and active status are child
 * elements. Dates go through Formatter with one shared pattern in both directions. Active status
 * is written as its base name and turned back into a status by resolveActiveStatus on load.
 */
package com.renrevik.cmee.entity.serializer;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.sfid.SFIDInfo;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

public class LightweightSFIDSerializer {
    /**
     * The quoted 'Z' is printed and expected as a literal letter, not a zone offset; changing the
     * pattern changes both written and accepted dates.
     */
    static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"; // ISO-8601 pattern
    
    public String toXML(SFIDInfo pInfo) {
        StringBuffer xml = new StringBuffer();
        String newline = "\r\n";

        xml.append("<sfid ");
        xml.append(" ID=\"" + pInfo.getID() + "\" ");
        xml.append(" fileInfoID=\"" + pInfo.getFileInfoID() + "\" ");
        // Created and updated dates pass null as the third argument, while generatedDate passes
        // the current time; this is the only non-null value supplied there.
        xml.append("createdDate=\"" + Formatter.formatDate(pInfo.getCreatedDate(), DATE_FORMAT, null) + "\" ");
        xml.append("generatedDate=\"" + Formatter.formatDate(pInfo.getGeneratedDate(), DATE_FORMAT, new Date()) + "\" ");
        xml.append("updatedDate=\"" + Formatter.formatDate(pInfo.getUpdatedDate(), DATE_FORMAT, null) + "\">");

        xml.append("<type>").append(Formatter.formatForXML(pInfo.getType())).append("</type>" + newline);

        xml.append("<value>").append(Formatter.formatForXML(pInfo.getSFIDValue())).append("</value>" + newline);
        xml.append("<comment>").append(Formatter.formatForXML(pInfo.getComment())).append("</comment>" + newline);
        xml.append("<source>").append(Formatter.formatForXML(pInfo.getSource())).append("</source>" + newline);
        xml.append("<activeStatus>").append(pInfo.getActiveStatusBaseName()).append("</activeStatus>" + newline);

        xml.append("</sfid>" + newline);
        return xml.toString();    
        }
    
    /**
     * pRoot takes no trailing slash, since each path starts with "/". All three dates are parsed
     * with DATE_FORMAT and null as the third argument.
     */
    public boolean fromXML(SFIDInfo pInfo,String pRoot,String pXML) throws Exception{
        XQLTool lXql = new XQLTool();
        lXql.setXML(pXML);
        pInfo.setID(lXql.getLong(pRoot+"/@ID"));
        pInfo.setFileInfoID(lXql.getLong(pRoot+"/@fileInfoID"));
        pInfo.setCreatedDate(Formatter.parseDate(lXql.getString(pRoot+"/@createdDate"),DATE_FORMAT,null));
        pInfo.setGeneratedDate(Formatter.parseDate(lXql.getString(pRoot+"/@generatedDate"),DATE_FORMAT,null));
        pInfo.setUpdatedDate(Formatter.parseDate(lXql.getString(pRoot+"/@updatedDate"),DATE_FORMAT,null));
        pInfo.setType(lXql.getString(pRoot+"/type"));
        pInfo.setSFIDValue(lXql.getString(pRoot+"/value"));
        pInfo.setComment(lXql.getString(pRoot+"/comment"));
        pInfo.setSource(lXql.getString(pRoot+"/source"));
        // The stored base name is mapped back to a status value by resolveActiveStatus before
        // being set.
        pInfo.setActiveStatus(pInfo.resolveActiveStatus(lXql.getString(pRoot+"/activeStatus")));
        return true;
    }
    
	public static void main(String[] args) {

	}
}

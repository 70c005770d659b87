/*
 * Converts a FileInfo to and from a <fileInfo> XML element. The ID and an optional storage type go
 * in attributes, and storage, description, download link, name, access settings, URL and relative
 * URL go in child elements. toXML needs the database connection only to build the download URI.
 * fromXML reads the other fields back from a root path given without a trailing slash, and does
 * not read the downloadURL element.
 */
package com.renrevik.cmee.entity.serializer;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.FileInfo;
import com.renrevik.db.DBconnection;
import com.renrevik.util.formatter.Formatter;

import java.util.List;

public class LightweightFileInfoSerializer {
    
    /**
     * Provides the XML for file info.
     */
    public String toXML(DBconnection pConn, FileInfo pFileInfo) {
        StringBuffer xml = new StringBuffer();
        
        xml.append("<fileInfo ID=\"" + pFileInfo.getID()+"\" ");
        // The storageTypeID attribute is written only for a non-null, non-empty file type ID;
        // fromXML defaults it to "" when absent, so an empty ID comes back as empty.
        if (pFileInfo.getFileTypeID()!=null&&(pFileInfo.getFileTypeID().length()>0 )) {
            xml.append("storageTypeID=\"" + pFileInfo.getFileTypeID()+"\"");
        }
        xml.append(">");
        xml.append("\r\n");
        xml.append("<configFile>" + Formatter.formatForXML(pFileInfo.getFileStorage()) + "</configFile>");
        xml.append("\r\n");
        xml.append("<description>" + Formatter.formatForXML(pFileInfo.getDescription()) + "</description>");
        xml.append("\r\n");
        
        xml.append("<downloadURL>" + Formatter.formatForXML(pFileInfo.getDownloadURI(pConn)) + "</downloadURL>");
        xml.append("\r\n");
        xml.append("<name>" + Formatter.formatForXML(pFileInfo.getName()) + "</name>");
        xml.append("\r\n");
        
        List lSecuritySettings = pFileInfo._getSecuritySettings();
        
        // The container is always written, even with no settings, giving
        // <customAccessSettings></customAccessSettings>; each list entry is cast to String.
        xml.append("<customAccessSettings>");
        if(lSecuritySettings!=null && lSecuritySettings.size()>0){
            xml.append("\r\n");
            for(int i=0;i<lSecuritySettings.size();i++){
                xml.append( "<customAccessSetting>"+ Formatter.formatForXML((String)lSecuritySettings.get(i))+ "</customAccessSetting>" );
                xml.append("\r\n");
            }
        }
        xml.append("</customAccessSettings>");
        
        xml.append("\r\n");
        xml.append("<URL>" + Formatter.formatForXML(pFileInfo.getURI()) + "</URL>");
        xml.append("\r\n");
        xml.append("<relativeURL>" + Formatter.formatForXML(pFileInfo.getRelativeUri()) + "</relativeURL>");
        xml.append("\r\n");
                
        xml.append("</fileInfo>");
        xml.append("\r\n");
        return xml.toString();
    }

    public boolean fromXML(FileInfo pFileInfo, String pRoot, String pXML) throws Exception{
        XQLTool lXql = new XQLTool();
        lXql.setXML(pXML);
        
        // Paths are built as pRoot plus "/...", so pRoot must not end in a slash: "/fileInfo"
        // gives "/fileInfo/@ID".
        pFileInfo.setID( lXql.getLong( pRoot + "/@ID" ) );
        pFileInfo.setName( lXql.getString( pRoot + "/name" ) );
        pFileInfo.setDescription( lXql.getString( pRoot + "/description" ) );

        // configFile and the storage type attribute fall back to "" when missing, while the other
        // strings use the single-argument getString.
        pFileInfo.setFileStorage( lXql.getString( pRoot + "/configFile", "" ) );

        pFileInfo.setFileTypeID( lXql.getString( pRoot + "/@storageTypeID", "" ) );

        pFileInfo.setURI( lXql.getString( pRoot + "/URL" ) );

        pFileInfo.setRelativeUri( lXql.getString( pRoot + "/relativeURL" ) );
        
        // Settings are fetched by zero-based index from 0 to count-1 and passed to
        // addSecuritySetting in document order; three entries give indexes 0, 1 and 2.
        int count = lXql.getNodeCount(pRoot + "/customAccessSettings/customAccessSetting");
        for(int i = 0; i < count; i++){            
            pFileInfo.addSecuritySetting
                            (lXql.getString
                                    (pRoot + "/customAccessSettings/customAccessSetting[" + i + "]"));
  }

        return true;
    }
    
	public static void main(String[] args) {

	}
}

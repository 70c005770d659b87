/*
 * Indexes a metadata entry whose blob holds Java properties text. The blob is decoded as UTF-8 and
 * parsed by Properties. Each key becomes a child element of a properties root, with its value
 * escaped, and the resulting XML is passed to the inherited three-argument index. A null or empty
 * blob indexes nothing, and keys that are not valid XML element names are logged and skipped.
 */
package com.renrevik.enterprise.metadata.indexing;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.util.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Verifier;

public class NameValuePropertyIndexer extends XMLIndexer
{
    public NameValuePropertyIndexer(IMetadataFactory pFactory, String pArgs)
    {
        super(pFactory, pArgs);
        
        init();
    }
    
    @Override
    public void index(DBconnection pConn, IMetadataEntry pEntry)
    {
        byte[] lBlob = pEntry.getBlob();
        
        //don't index if the blob is null or empty
        if (lBlob == null ||
            lBlob.length == 0)
        {
            return;
        }
        
        Properties lProps = new Properties();
            
        try
        {
            // Going through a String and StringReader makes load(Reader) read characters, avoiding
            // the ISO-8859-1 byte rule of load(InputStream).
            lProps.load(
                new StringReader(new String(lBlob, "UTF-8")));
        }
        catch (IOException lEx)
        {            
            sLog.error("Encountered error while indexing", lEx);
        }
        
        //convert to a simple property document
        String LINE_SEPARATOR = System.getProperty("line.separator");
        
        String lDocXML = "<properties>" + LINE_SEPARATOR;        
        
        // Properties is a Hashtable, so elements come out in hash order rather than in the order
        // of lines in the blob.
        Set lKeys = lProps.keySet();
        
        //now construct the xml document for xpath'ing
        for (Iterator lKeysIterator = lKeys.iterator(); lKeysIterator.hasNext();)
        {
            String lPropKey = (String)lKeysIterator.next();
            String lPropVal = lProps.getProperty(lPropKey);
            
            // Each valid key becomes an element name as it is; only the value is escaped.
            if (Verifier.checkElementName(lPropKey) != null)
            {
                // checkElementName returns null for a valid name and a reason otherwise, so a key
                // such as "my key" or "1st" lands here.
                sLog.error("Skipping property whose key is not a valid element name: " + lPropKey);
                continue;
            }
            // For example, key "color" with value "a<b" appends "<color>a&lt;b</color>".
            lDocXML += "<" + lPropKey + ">" + escapeXml(lPropVal) + "</" + 
                lPropKey + ">" + LINE_SEPARATOR;
        }
        
        lDocXML += "</properties>" + LINE_SEPARATOR;
        
        Document lEntryDoc = XmlUtil.createDocument(lDocXML, true);
        
        // Hands the assembled document to the superclass's three-argument index, which does the
        // actual indexing work.
        index(pConn, pEntry, lEntryDoc);        
    }
    
    /**
     * Escapes XML markup characters so a property value is kept as text.
     */
    private static String escapeXml(String pValue)
    {
        if (pValue == null)
        {
            return null;
        }
        
        StringBuffer lBuf = new StringBuffer(pValue.length());
        for (int i = 0; i < pValue.length(); i++)
        {
            char lChar = pValue.charAt(i);
            switch (lChar)
            {
                case '&': lBuf.append("&amp;"); break;
                case '<': lBuf.append("&lt;"); break;
                case '>': lBuf.append("&gt;"); break;
                default: lBuf.append(lChar);
            }
        }
        return lBuf.toString();
    }
}

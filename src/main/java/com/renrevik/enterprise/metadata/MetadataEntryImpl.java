/*
 * Holds the raw content bytes of one metadata entry on top of the summary fields that
 * MetadataEntrySummary provides. The blob can be set from bytes, from a string in a chosen
 * encoding, or from a stream. fromXML fills it from the data element according to its escaping
 * attribute, and toXML writes it back encoded by the entry type's escaping. getSize reports the
 * blob length for cache sizing. clone shares the blob array but copies the tag list.
 */
package com.renrevik.enterprise.metadata;

import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.cache.base.ISizedCacheElement;
import com.renrevik.geneva.entity.EntityTypeDefFactory;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataEntryType;
import com.renrevik.geneva.metadata.IMetadataSummary;
import com.renrevik.util.Base64;
import com.renrevik.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of a Metadata Entry that has a blob size Attribute
 *  
 */
public class MetadataEntryImpl extends MetadataEntrySummary implements IMetadataEntry, ISizedCacheElement, Cloneable
{
    /**
     * Stays null until set. getSize then reports 0, while getBlobStream and getBlobAsString need
     * it to be set.
     */
    private byte[] mBlob = null;

    /**
     * Constructor for MetadataEntryImpl.
     */
    public MetadataEntryImpl()
    {
        super();
    }

    /**
     * Returns the blob.
     * 
     * @return byte[]
     */
    public byte[] getBlob()
    {
        return mBlob;
    }

    /**
     * Sets the blob using UTF-8 encoding
     * 
     * @param pBlob
     *            The blob to set
     */
    public void setBlob(String pBlob)
    {
        setBlob(pBlob, "UTF-8");
    }

    /**
     * Returns the blob as a ByteArrayInputStream
     * 
     * @return the blob as a ByteArrayInputStream
     */
    public InputStream getBlobStream()
    {
        // Each call returns a fresh stream over the same array, without copying it.
        return new ByteArrayInputStream(mBlob);
    }

    /**
     * Sets the blob byte array to the bytes from the InputStream
     * 
     * @param pStream
     *            fill in blob with this.
     */
    public void setBlob(InputStream pStream)
    {
        // Reads in 8 KB chunks until read returns -1. The caller's stream is left open. A read
        // error becomes a RuntimeException and leaves mBlob unchanged.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            int size = pStream.read(buffer);
            while (size != -1)
            {
                out.write(buffer, 0, size);
                size = pStream.read(buffer);
            }
            // The blob is replaced only after the whole stream has been read.
            mBlob = out.toByteArray();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ioe)
            {
            }
        }
    }

    /**
     * Sets the blob.
     * 
     * @param pBlob
     *            The blob to set
     */
    public void setBlob(byte[] pBlob)
    {
        // Stores the caller's array itself, so later changes to that array alter the blob.
        mBlob = pBlob;
    }

    public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception
    {

        super.fromXML(pConn, xql);
        String lData = null;

        // A missing or blank escaping attribute is treated as "none".
        String lEscaping = xql.getString("/metadataentry/data/@escaping", "none");
        if (lEscaping == null || lEscaping.trim().equals(""))
        {
            lEscaping = "none";
        }
        if (lEscaping.equals("base64"))
        {
            lData = xql.getString("/metadataentry/data", "");
            // With base64, the element text is decoded into raw bytes.
            mBlob = Base64.decode(lData);
        }
        else if (lEscaping.equals("entityexpansion"))
        {
            lData = xql.getString("/metadataentry/data", "");
            // With entityexpansion, the element's text value is stored as UTF-8 bytes.
            mBlob = lData.getBytes("UTF-8");
        }
        else if (lEscaping.equals("none"))
        {
            // With none, each child node is serialized back to markup and joined, so the blob
            // keeps the inner XML rather than only its text.
            String lXmlStr = "";
            Node lNode = xql.getNode("/metadataentry/data");
            NodeList lContents = lNode.getChildNodes();

            // loop through child nodes, and get the xml or chardata
            for (int i = 0; i < lContents.getLength(); i++)
            {
                lXmlStr = lXmlStr + xql.getXML(lContents.item(i));
            }
            // Falls back to the trimmed text value when the serialization is empty.
            if (lXmlStr.length() == 0) // no child content, fall back to the text value
            {
                String lValue = xql.getString("/metadataentry/data");
                lXmlStr = lXmlStr + lValue.trim();
            }
            else if (lXmlStr.indexOf("<metadata-type>") >= 0)
            {
                // create the entry type if it does not exist yet
                String lEntryType = lXmlStr.substring(lXmlStr.indexOf("<metadata-type>") + 15);
                // Skipping 15 characters, the length of "<metadata-type>", and then cutting at the
                // closing tag turns "<metadata-type>foo</metadata-type>" into "foo".
                lEntryType = lEntryType.substring(0, lEntryType.indexOf("</metadata-type"));
                IMetadataEntryType lMetadataEntryTypes[] = MetadataFactory.getInstance().findMetadataEntryType(pConn, lEntryType);

                // A type name that is not found is created as a text/xml type with no escaping and
                // no validation or indexing, then saved through the factory.
                if (lMetadataEntryTypes == null || lMetadataEntryTypes.length == 0)
                {
                    IMetadataEntryType lMetadataEntryType = new MetadataEntryType();
                    lMetadataEntryType.setName(lEntryType);
                    lMetadataEntryType.setContentType("text/xml");
                    lMetadataEntryType.setEscaping("none");
                    lMetadataEntryType.setValidated(false);
                    lMetadataEntryType.setIndexed(false);
                    lMetadataEntryType.setIndexingClassname("com.renrevik.enterprise.metadata.indexing.XMLIndexer");

                    lMetadataEntryType = MetadataFactory.getInstance().saveMetadataEntryType(pConn, lMetadataEntryType);
                }
            }

            // The collected markup is stored as UTF-8 bytes.
            mBlob = lXmlStr.getBytes("UTF-8");
        }
        else if (lEscaping.equals("entityexpansion"))
        {
            throw new RuntimeException("Unsupported Escaping Scheme: entityexpansion");
        }
        else
        {
            throw new RuntimeException("Unsupported Escaping Scheme: " + lEscaping);
        }
        return super.fromXML(pConn, xql);
    }

    public String toXML(DBconnection pConn)
    {

        // The superclass output ends with </metadataentry>, and the data element is inserted just
        // before that tag.
        String lRet = super.toXML(pConn);

        // Chop off ending metadataentry tag
        int lIdx = lRet.indexOf("</metadataentry>");
        String lEncodedBlob = null;
        try
        {
            // The encoding follows the entry type's escaping, not the way the blob was read, so an
            // entry type must be set.
            if (_getEntryType().getEscaping().equals("base64"))
            {
                lEncodedBlob = formatBlobForBase64();
            }
            else if (_getEntryType().getEscaping().equals("none"))
            {
                lEncodedBlob = new String(mBlob, "UTF-8");
            }
            else if (_getEntryType().getEscaping().equals("entityexpansion"))
            {
                // With entityexpansion, the text is wrapped in a CDATA section after
                // StringUtils.formatForCDATA processes it.
                lEncodedBlob = "<![CDATA[" + StringUtils.formatForCDATA(new String(mBlob, "UTF-8")) + "]]>";
            }
            else if (_getEntryType().getEscaping().equals("entityexpansion"))
            {
                throw new RuntimeException("Unsupported Escaping Scheme: entityexpansion");
            }
            else
            {
                throw new RuntimeException("Unsupported Escaping Scheme: " + _getEntryType().getEscaping());
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // The size attribute is the raw byte count from getSize, not the length of the encoded
        // text.
        lRet = lRet.substring(0, lIdx) 
                + "  <data escaping=\"" + _getEntryType().getEscaping() + "\" size=\"" + getSize() + "\">\n"
                + "    " + lEncodedBlob + "\n" 
                + "  </data>\n" 
                + "</metadataentry>\n";

        return lRet;
    }

    private String formatBlobForBase64()
    {
        StringBuffer lRet = new StringBuffer();
        byte[] lBytes = Base64.encode(mBlob);
        lRet.append("\n    ");
        for (int i = 0; i < lBytes.length; i++)
        {
            lRet.append((char) lBytes[i]);

            if (i > 0 && i % 64 == 0)
            {
                lRet.append("\n    ");
            }
        }

        return lRet.toString();
    }
    
    /**
     * Matches the root element name that fromXML reads and toXML closes.
     */
    public static final String ENTITY_TYPE = "metadataentry";
    public static final String NAMESPACE = ""; 
    public static final long ENTITY_TYPE_ID = EntityTypeDefFactory.ENTITY_TYPE_METADATAENTRY;
    
    public String getEntityType()
    {
    	return ENTITY_TYPE;
    }
    
    public long getEntityTypeID()
    {
    	return ENTITY_TYPE_ID;
    }
    
    public String getNamespace()
    {
    	return NAMESPACE;
    }
    
    /**
     * @return a copy of the sized metadata summary
     */
    public IMetadataSummary cloneSummary()
    {
    	// The summary copy is a full clone, so it also shares the blob array.
    	return (IMetadataSummary)clone();
    }
    
    public String getBlobAsString()
    {
        return getBlobAsString("UTF-8");
    }

    public String getBlobAsString(String pEncType)
    {
        String lBlobAsString = null;
        try
        {
            lBlobAsString = new String(getBlob(), pEncType);
        }
        catch (java.io.UnsupportedEncodingException uee)
        {
            throw new RuntimeException("encoding type ["
                + pEncType
                + "] is not supported");
        }
        return lBlobAsString;
    }

    public void setBlob(String pBlob, String pEncType)
    {
        try
        {
            mBlob = pBlob.getBytes(pEncType);
        }
        catch (java.io.UnsupportedEncodingException uee)
        {
            throw new RuntimeException("encoding type [" + pEncType + "] is not supported");
        }
    }

    public int getSize() 
    {
        if( mBlob != null )
        {
            return mBlob.length;
        }
        
        return 0;
    }
    
    /**
     * Builds a new entry by hand. The blob array and the UUIDs are passed on as they are, while
     * the tags go into a new list, so tag changes on the clone do not reach this entry.
     */
    public Object clone()
    {
        MetadataEntryImpl lEntry = new MetadataEntryImpl();
        
        lEntry.mBlob = mBlob;
        lEntry.setID(getID());
        lEntry.setName(getName());
        lEntry.setEntityID(getEntityID());
        lEntry.setEntityTypeDef(getEntityTypeDef());
        lEntry.setSFID(getSFID());
        lEntry.setEntryType(getEntryType());
        List lTags = new ArrayList();
        // A null tag list becomes an empty list in the clone.
        if( _getTags() != null )
        {
	        lTags.addAll(_getTags());
        }
        lEntry._setTags(lTags);
        lEntry.setUUIDs(getUUIDs());           
        return lEntry;
    }
}

package com.renrevik.cmee.entity.acceptablevalue;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds a list of items from which a user may select as an attribute value.
 *
 */
public class AcceptableValueList implements IPortable, IEntity
{
    private long id;
    private String name;
    private AcceptableValue[] values;
    
    public AcceptableValueList()
    {
    }

    public AcceptableValueList(long id, String name, AcceptableValue[] values)
    {
        setID(id);
        setName(name);
        setAcceptableValues(values);
    }

    /**
     * reset does not clear values. See the note in fromXML on what happens when no children are
     * found.
     */
    public void reset() {
        id = 0L;
        name = null;
    }

    /**
     * @return Returns the id.
     */
    public long getID() {
        return id;
    }
    /**
     * @param pId The id to set.
     */
    public void setID(long pId) {
        id = pId;
    }
    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    /**
     * @param pName The name to set.
     */
    public void setName(String pName) {
        name = pName;
    }

    /**
     * @return Returns the values.
     */
    public AcceptableValue[] getAcceptableValues() {
        // The stored array itself is returned, so changes made to it change this list.
        return values;
    }
    /**
     * @param pValues The values to set.
     */
    public void setAcceptableValues(AcceptableValue[] pValues) {
        // The array reference is stored as given. Null is allowed, and toXML then writes an empty
        // acceptablevalues element.
        values = pValues;
    }
    
    public int getActiveStatus()
    {
        return 0;
    }
    
    public String getEntityType()
    {
        return "acceptableValueList";
    }

    public String getKey()
    {
        return String.valueOf( getID() );
    }

    public void setActiveStatus(int activeStatus)
    {
        
    }

    public void setEntityType(String entitytype)
    {
        
    }

    public void setKey(String pKey)
    {
        setID( Long.parseLong(pKey) );
    }
    

    public boolean fromXML(String xml) throws Exception
    {
        return fromXML(xml, null);
    }

	public boolean fromXML(String xml, String baseName) throws Exception
	{
        XQLTool xql = new XQLTool();
		xql.setXML(xml);
		return fromXML(xql, baseName);
	}

	public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception
	{
		return fromXML(xql, null); 
	}
    
	public boolean fromXML(XQLTool xql, String baseName) throws Exception
	{
		reset();

        if( baseName == null || baseName.equals(""))
            baseName = "acceptableValueList";
            
		// The id is read with the full path to the list element, before setBaseNode moves there.
		setID( xql.getLong(baseName + "/@id") );
        xql.setBaseNode( baseName );
        setName( xql.getString("name") );
        
        int childCount = xql.getNodeCount("acceptablevalues/acceptablevalue");
        // values is replaced only when at least one child is found. With none, any array already
        // set stays in place.
        if( childCount > 0 )
		{
			List lAcceptableValues = new ArrayList();
			for(int i = 0; i < childCount; i++)
			{
				AcceptableValue lValue = new AcceptableValue();
				// The index i starts at 0 and the path ends in '/'. For i = 1, the child reads its
				// value from acceptablevalues/acceptablevalue[1]/value.
				lValue.fromXML(xql, "acceptablevalues/acceptablevalue[" + i + "]/");
				lAcceptableValues.add(lValue);
			}
	
			values = new AcceptableValue[lAcceptableValues.size()];
			lAcceptableValues.toArray(values);
		}

		return true;
	}
    
    public String toXML(DBconnection pConn)
    {
        return toXML(pConn, (String)null);
    }

    public String toXML(DBconnection pConn, String baseName)
	{
        Formatter formatter = new Formatter();

        StringBuffer xml = new StringBuffer();
		String newline = "\r\n";
		
		if( baseName == null || baseName.equals("") )
			baseName = "acceptableValueList";
		
        //open tag
		xml.append("<").append(baseName).append(" id=\"").append(getID()).append("\">").append(newline);

		//name
		xml.append("  <name>").append(TextNode.escapeCharacters(getName())).append("</name>").append(newline);

        
		//list of acceptable values
        xml.append("<acceptablevalues>").append(newline);
		AcceptableValue[] lValues = getAcceptableValues();
		if( lValues != null )
		{
			for(int i = 0; i < lValues.length; i++)
			{
				AcceptableValue lValue = lValues[i];
				// Each child is written with its default tag acceptablevalue, which is the name
				// fromXML counts under acceptablevalues.
				xml.append(lValue.toXML(pConn));
			}
		}
		xml.append("</acceptablevalues>").append(newline);

        
		//close tag
		xml.append("</").append(baseName).append(">").append(newline);
		
		return xml.toString();
	}

	/*
	 * This method should do nothing since this object will not have an update date
	 * @see com.renrevik.geneva.entity.IEntity#setUpdatedDate(java.util.Date)
	 */
	public void setUpdatedDate( java.util.Date pDate )
	{
	}
	/**
	 * Gets the update date
	 * This object does not have an update so
	 * it will return null.
	 */
	public java.util.Date getUpdatedDate()
	{
		return null;
	}

	public boolean getOverWriteFlag()
    {
    	return true;
    }
    
	public void setOverWriteFlag(boolean pFlag)
	{
		
	}

	public String getDisplayName()
	{
		return name;
	}
}

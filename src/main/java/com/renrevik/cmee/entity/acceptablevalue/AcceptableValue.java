package com.renrevik.cmee.entity.acceptablevalue;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

/**
 * An acceptable value is a displayable text value.
 *
 */
public class AcceptableValue implements IPortable, IEntity
{
    private long id;
    private String value;
    private boolean defaultValue;
    
    /**
     * Creates a new instance of AcceptableValue.
     */
    public AcceptableValue()
    {
    }

    /**
     * Creates a new instance of AcceptableValue.
     * 
     * @param id the id of the AcceptableValue
     * @param listID the id of the AcceptableValueList containing this AcceptableValue (not stored)
     * @param value the displayable value
     * @param defaultValue true if this AcceptableValue is a default value
     */
    public AcceptableValue(long id, long listID, String value, boolean defaultValue)
    {
        setID(id);
        setValue(value);
        setDefaultValue(defaultValue);
    }
    
    
    /**
     * Gets the displayable value.
     * 
     * @return the displayable value
     */
    public String getValue()
    {
        return value;
    }
    
    /**
     * Gets the id of this AcceptableValue.
     * 
     * @return the id of this AcceptableValue
     */
    public long getID()
    {
        return id;
    }
    
    /**
     * Gets the flag that indicates if this AcceptableValue is a default value.
     * 
     * @return true if this AcceptableValue is a default value, otherwise
     * false
     */
    public boolean isDefaultValue()
    {
        return defaultValue;
    }
    
    
    /**
     * Sets the displayable value
     * @param pValue the displayable value
     */
    public void setValue(String pValue)
    {
        value = pValue;
    }
    
    /**
     * Sets the id of this AcceptableValue
     * @param pID the id of this AcceptableValue
     */
    public void setID(long pID)
    {
        id = pID;
    }
    
    /**
     * Sets the flag that indicates if this AcceptableValue
     * is a default value or not.  
     * 
     * @param pDefaultValue true if this AcceptableValue is a default value, otherwise
     * false
     */
    public void setDefaultValue(boolean pDefaultValue)
    {
        defaultValue = pDefaultValue;
    }

	/**
	 * reset clears the id and value but not the default flag. fromXML sets that flag afterwards in
	 * every case.
	 */
	public void reset() {
		id = 0L;
        value = null;
		
	}

    
    /**
     * The status is fixed at 0. The matching setter, like setEntityType, ignores its argument.
     */
    public int getActiveStatus()
    {
        return 0;
    }
    
    public String getEntityType()
    {
        return "acceptableValue";
    }

    public String getKey()
    {
        return String.valueOf(getID());
    }

    public void setActiveStatus(int activeStatus)
    {
        
    }

    public void setEntityType(String entitytype)
    {
        
    }

    public void setKey(String pKey)
    {
        // A non-numeric key makes Long.parseLong throw NumberFormatException.
        setID(Long.parseLong(pKey));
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
    
	/**
	 * baseName is joined directly to the child names, so a list passes a path ending in '/'. For
	 * example, for child 2 the value is read from acceptablevalues/acceptablevalue[2]/value.
	 */
	public boolean fromXML(XQLTool xql, String baseName) throws Exception
	{
		reset();

        if( baseName == null || baseName.equals(""))
            baseName = "/acceptablevalue/";
            
		// The id is read with the full path before setBaseNode is called.
		setID( xql.getLong(baseName + "@id") );
		
        xql.setBaseNode( baseName );
        xql.toString();
		setValue( xql.getString( baseName + "value") );
		// Only "true", in any letter case, gives true. A missing node or any other text gives
		// false.
		setDefaultValue( Boolean.valueOf( xql.getString( baseName + "defaultvalue" ) ).booleanValue() );
		return true;
	}
    
    public String toXML(DBconnection pConn)
    {
        return toXML((String)null);
    }

    /**
     * A null or empty baseName falls back to acceptablevalue. For id 5 the output starts with
     * <acceptablevalue id="5">, and each line ends in CRLF.
     */
    public String toXML(String baseName)
	{
        Formatter formatter = new Formatter();

        StringBuffer xml = new StringBuffer();
		String newline = "\r\n";
		
		if( baseName == null || baseName.equals("") )
			baseName = "acceptablevalue";
		
        //open tag
		xml.append("<").append(baseName).append(" id=\"").append(getID()).append("\">").append(newline);

		//values
		xml.append("  <value>").append(TextNode.escapeCharacters(getValue())).append("</value>").append(newline);
        xml.append("  <defaultvalue>").append(TextNode.escapeCharacters(String.valueOf(isDefaultValue()))).append("</defaultvalue>").append(newline);


        //close tag
		xml.append("</").append(baseName).append(">").append(newline);
		
		return xml.toString();
	}

	public void setUpdatedDate( java.util.Date pDate )
	{
		// do nothing
	}
	/**
	 * Gets the update date
	 * Since this object is a child object- its up to parent to have the update date
	 * so it will always return null
	 */
	public java.util.Date getUpdatedDate()
	{
		return null;
	}

	/**
	 * This always returns true, and setOverWriteFlag ignores its argument.
	 */
	public boolean getOverWriteFlag()
	{
		return true;
	}

	public void setOverWriteFlag(boolean pFlag)
	{
		// do nothing 
		
	}

	public String getDisplayName()
	{
		return value;
	}
}

package com.renrevik.cmee.entity.vendor;

import com.quanevik.xml.TextNode;
import com.quanevik.xml.XQLTool;
import com.renrevik.db.DBconnection;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.geneva.entity.IPortable;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

/**
 * This class manages the access to Vendor.
 */
public class Vendor implements IEntity, Cloneable, IPortable
{
	// The id.
	long id = 0;
	
	// The name.
	String name = null;

	/**
	 * Neither reset nor clone touches this field, so a clone always reports "vendor".
	 */
	String entityType = "vendor";

	/**
	 * Creates a new Vendor object
	 */
	public Vendor()
	{
		// Starts with id 0 and a null name.
		reset();
	}
	
	/**
	 * Creates a new Vendor object with the given id
	 * @param id the id to set for the Vendor
	 */
	public Vendor(long id)
	{
		this.id = id;
	}

	/**
	 * Creates a new Vendor object
	 * @param id the id to set for the Vendor
	 * @param name the name to set for the Vendor
	 */
	public Vendor(long id, String name)
	{
		this.id = id;
		this.name = name;
	}


	public void reset()
	{
		id = 0;
		name = null;
	}

	public long getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		// The key is the id in decimal, for example 42 gives "42".
		return String.valueOf(id);
	}

	public String getEntityType()
	{
		return entityType;
	}

	public void setID(long id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setKey(String key)
	{
		// A null or non-numeric key throws NumberFormatException, and the id keeps its old value.
		id = Long.parseLong(key);
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}


	///////////////////////////////////////////////////////////////////////////////////
	// XML Persistence Methods
	/**
	* XML Interface ...
	*/
	public boolean fromXML(String xml) throws Exception
	{
		return fromXML(xml, null);
	}
	
	
	/**
	* XML Interface ...
	*/
	public boolean fromXML(String xml, String baseName) throws Exception
	{
		XQLTool xql = new XQLTool();
		xql.setXML(xml);
		return fromXML( xql, baseName);
	}

	
	/**
	* XML Interface ...
	*/
	public boolean fromXML(DBconnection pConn, XQLTool xql) throws Exception
	{
		return fromXML(xql, null);
	}


	/**
	* XML Interface ...
	*/
	public boolean fromXML(XQLTool xql, String baseName) throws Exception
	{
		// Clears any earlier state before reading.
		reset();

		// Default base name when none is given.
		if( (baseName == null) || (baseName.equals("")))
			baseName = "/vendor";

		// The id is read by absolute path before the base node moves. The name is then read
		// relative to it, for example "/vendor/@id" and then "name" under "/vendor".
		setID( xql.getLong(baseName+ "/@id"));
		xql.setBaseNode( baseName);
		setName( xql.getString("name"));
		// Always true. A parse failure comes back as an exception instead.
		return true;
	}


	/**
	* XML Interface ...
	*/
	public String toXML(DBconnection pConn)
	{
		// The connection is ignored.
		return toXML( (String) null);
	}

	
	/**
	* XML Interface ...
	*/
	public String toXML(String baseName)
	{
		Formatter f = new Formatter();
		StringBuffer xml = new StringBuffer();
		String newline = "\r\n";

		// The output element defaults to "vendor", while fromXML defaults to the path "/vendor".
		// An id of 7 with name Tools gives <vendor id="7">, then <name>Tools</name>, then
		// </vendor>, each line ending in CRLF.
		if( (baseName == null) || (baseName.equals("")))
			baseName = "vendor";

		xml.append("<").append( baseName).append( " id=\"").append( getID()).append( "\">").append( newline);
		xml.append("  <name>").append( TextNode.escapeCharacters( getName())).append( "</name>").append( newline);
		
		xml.append("</").append( baseName).append( ">").append( newline);
		return xml.toString();
	}

	/**
	 * Duplicate another instance of the Vendor
	 */
	public Object clone()
	{
		// Copies only id and name. It builds a new Vendor and does not call super.clone.
		Vendor vendor = new Vendor();
		vendor.setID(this.getID());
		vendor.setName(this.getName());
		return vendor;
	}

	/**
	 * Returns 0, though this method is only here to satisfy the IEntity
	 * interface. Vendor doesn't use active statuses.
	 *
	 * @return 0
	 */
	public int getActiveStatus()
	{
		return 0;
	}

	/**
	 * Method does nothing, though this method is only here to satisfy the IEntity
	 * interface. Vendor doesn't use active statuses.
	 */
	public void setActiveStatus(int activeStatus)
	{}

	/**
	 * Method does nothing, though this method is only here to satisfy the IEntity
	 * interface. Vendor doesn't use dates
	 */
	public void setUpdatedDate(Date pDate)
	{}

	/**
	 * Method returns null, though this method is only here to satisfy the IEntity
	 * interface. Vendor doesn't use dates
	 */
	public Date getUpdatedDate()
	{
		return null;
	}

	/**
	 * Always gives true, needed to support IEntity interface.
	 */
	public boolean getOverWriteFlag()
	{
		return true;
	}

	/**
	 * doesn't do anything, needed to support IEntity interface.
	 * @param pFlag
	 */
	public void setOverWriteFlag(boolean pFlag)
	{}

	/**
	 * simply gives the name.
	 */
	public String getDisplayName()
	{
		return name;
	}
}

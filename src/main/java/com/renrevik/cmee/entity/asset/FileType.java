/*
 * Holds one file-type record (numeric ID, type, label, rules-class name and an active-status code)
 * and converts it to and from a file-information XML element. fromXML clears the fields and then
 * fills them from XQLTool path queries. toXML escapes each string with Formatter.formatForXML. The
 * IEntity methods expose the ID as a string key and the label as the display name, and equals
 * compares IDs alone.
 */
package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

import java.util.Date;

public class FileType implements IEntity, Cloneable
{
	long mId = 0L;
	String mType = "";
	String mLabel = "";
	String mRulesClass = "";
	int mActiveStatus = 0;
	
	
	/**
	 * Sets the ID back to 0 and the three strings to null, so getters can return null until they
	 * are set again; mActiveStatus keeps its value.
	 */
	public void reset()
	{
		mId = 0L;
		mType = null;
		mLabel = null;
		mRulesClass = null;
	}
	
	public void setID(long pId)
	{
		this.mId = pId; 	
	}
	
	public long getID()
	{
		return mId;
	}

	public void setType(String pType)
	{
		this.mType = pType; 	
	}
	
	public String getType()
	{
		return mType;
	}

	public void setLabel(String pLabel)
	{
		this.mLabel = pLabel; 	
	}
	
	public String getLabel()
	{
		return mLabel;
	}

	public void setRulesClass(String pRulesClass)
	{
		this.mRulesClass = pRulesClass; 	
	}
	
	public String getRulesClass()
	{
		return mRulesClass;
	}

	public boolean fromXML(String xml)
	throws Exception
	{
		XQLTool xql = new XQLTool();
		xql.setXML(xml);
		return this.fromXML(xql);
	}

	/**
	 * Reads the id attribute and the file-type, file-label and file-rulesclass child elements of
	 * file-information, and returns true whenever the XQLTool calls do not throw.
	 */
	public boolean fromXML(XQLTool xql)
	throws Exception
	{
		reset();

		setID(xql.getLong("file-information/@id"));
		setType(xql.getString("file-information/file-type"));
		setLabel(xql.getString("file-information/file-label"));
		setRulesClass(xql.getString("file-information/file-rulesclass"));
		
		return true;
	}
	
	/**
	 * Writes all four values as attributes of a file-information element whose body is only a
	 * CRLF.
	 */
	public String toXML()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<file-information id=\"" + this.mId + "\" label=\"" + Formatter.formatForXML(this.mLabel)
				+ "\" ");
		xml.append("type=\"" + Formatter.formatForXML(this.mType) + "\" rulesclass=\"" + Formatter.formatForXML(this.mRulesClass) + "\">");
		xml.append("\r\n");
		xml.append("</file-information>");
		xml.append("\r\n");
		return xml.toString();
	}
	
	/**
	 * Two FileTypes are equal when their IDs match, whatever their type, label or rules class; any
	 * other object, including null, gives false.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof FileType)
		{
	        FileType otherFile = (FileType) obj;
	        if (otherFile.getID() == this.mId)
	                return true;
		}
		else
		{
			return false;
		}

		return false;
	}

	public void setActiveStatus(int pActiveStatus)
	{
		mActiveStatus = pActiveStatus;
	}
	
	public int getActiveStatus()
	{
		return mActiveStatus;
	}

	/**
	 * Copies ID, type, label and rules class into a new instance; the copy's active status stays
	 * at its default of 0.
	 */
	public Object clone()
	{
		FileType fileType = new FileType();
		fileType.setID(this.getID());
		fileType.setType(this.getType());
		fileType.setLabel(this.getLabel());
		fileType.setRulesClass(this.getRulesClass());
		return fileType;
	}

	public void setEntityType(String entitytype) 
	{
	}
	
	public String getEntityType()
	{
		return "fileinfo";
	}
	
	public String getKey()
	{
		return String.valueOf(getID());
	}
	
	/**
	 * Long.parseLong throws NumberFormatException for a null or non-numeric key; for example, "12"
	 * sets the ID to 12.
	 */
	public void setKey(String pKey)
	{
		this.setID(Long.parseLong(pKey));
	}
	
	/**
	 * The updated date and the overwrite flag are not stored: their setters do nothing, and the
	 * getters always return null and true.
	 */
	public void setUpdatedDate(Date pDate)
	{
	}
	
	public Date getUpdatedDate()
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
		return this.mLabel;
	}
}

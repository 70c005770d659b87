/*
 * Models a contact with a numeric ID, name, type, email, phone, fax, company, postal address and
 * active status, and converts it to and from a contact XML element. fromXML first clears every
 * field through reset and then reads each child element through an XQLTool path. toXML writes the
 * same elements, one per line. Identity rests on the ID alone: equals matches only equal non-zero
 * IDs, and hashCode folds the 64-bit ID.
 */
package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

/**
 * Object representing a CMEE contact.
 */
public class Contact
implements IEntity,
           Cloneable
{
	long   ID       = 0;
	String name     = "";
	String type     = "";
        String email    = "";
        String phonenumber = "";
        String company = "";
        String street1  = "";
        String street2  = "";
        String city     = "";
        String state    = "";
        String zip      = "";
        String country  = "";
        String faxnumber = "";
        int activestatus = 0;
	
	/**
	 * Sets the strings to null rather than the "" a new instance starts with, so each one stays
	 * null until a setter assigns it; ID and status go back to 0.
	 */
	public void reset()
	{
		ID        = 0;
		name      = null;
		type      = null;
                email     = null;
                phonenumber = null;
                company = null;
                street1  = null;
                street2  = null;
                city     = null;
                state    = null;
                zip      = null;
                country  = null;
                faxnumber = null;
                activestatus = 0;
	}
	
	public void setID(long ID)
	{
		this.ID = ID;
	}
	
	public long getID()
	{
		return ID;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public String getType()
	{
		return type;
	}  

        public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail()
	{
		return email;
	}
        
        public void setPhoneNumber(String phonenumber)
	{
		this.phonenumber = phonenumber;
	}

	public String getPhoneNumber()
	{
		return phonenumber;
	}

        public void setCompany(String company)
	{
		this.company = company;
	}

	public String getCompany()
	{
		return company;
	}

        public void setStreet1(String street1)
	{
		this.street1 = street1;
	}

	public String getStreet1()
	{
		return street1;
	}

        public void setStreet2(String street2)
	{
		this.street2 = street2;
	}

	public String getStreet2()
	{
		return street2;
	}


        public void setCity(String city)
	{
		this.city = city;
	}

	public String getCity()
	{
		return city;
	}


        public void setState(String state)
	{
		this.state = state;
	}

	public String getState()
	{
		return state;
	}

        public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getZip()
	{
		return zip;
	}

        public void setCountry(String country)
	{
		this.country = country;
	}

	public String getCountry()
	{
		return country;
	}

        public void setFaxNumber(String faxnumber)
	{
		this.faxnumber = faxnumber;
	}

	public String getFaxNumber()
	{
		return faxnumber;
	}

        public void setActiveStatus(int activestatus)
	{
		this.activestatus = activestatus;
	}

	public int getActiveStatus()
	{
		return activestatus;
	}

        /**
         * Any non-zero status counts as inactive; 0, the default and reset value, means active.
         */
        public boolean isInactive()
	{
		return (activestatus != 0);
	}

        /**
         * Reads the contact at contacts/contact, so text produced by toXML must be wrapped in a
         * contacts element before it is passed here; XQLTool exceptions propagate to the caller.
         */
        public boolean fromXML(String xml) throws Exception
	{
		XQLTool xql = new XQLTool();
		xql.setXML(xml);
		return fromXML(xql, "contacts/contact");
	}
	
	/**
	 * root is the path to the contact element, and each field is read from root plus a child name;
	 * for example, root "contacts/contact" gives the name from "contacts/contact/contact-name".
	 * Always returns true, so failures show up only as exceptions.
	 */
	public boolean fromXML(XQLTool xql, String root) throws Exception
	{
		// Matters for active status, the one field not read from XML: without this call, a
		// previous status would survive the load.
		reset();
		setID(xql.getLong(root + "/@id"));
		setName(xql.getString(root + "/contact-name"));
		setType(xql.getString(root + "/contact-type"));
                setEmail(xql.getString(root + "/contact-email"));
                setPhoneNumber(xql.getString(root + "/contact-phonenumber"));
                setFaxNumber(xql.getString(root + "/contact-faxnumber"));
                setCompany(xql.getString(root + "/contact-company"));
                setStreet1(xql.getString(root + "/contact-street1"));
                setStreet2(xql.getString(root + "/contact-street2"));
                setCity(xql.getString(root + "/contact-city"));
                setState(xql.getString(root + "/contact-state"));
                setZip(xql.getString(root + "/contact-zip"));
                setCountry(xql.getString(root + "/contact-country"));
		return true;
	}
	
	/**
	 * Each value passes through Formatter.formatForXML and each element ends with CRLF. Active
	 * status is not written, so a round trip through toXML and fromXML leaves it at 0.
	 */
	public String toXML()
	{
		StringBuffer xml = new StringBuffer();
		xml.append("<contact id=\"")
         .append(ID).append("\">");
		xml.append("\r\n");
		xml.append("<contact-name>")
		   .append(Formatter.formatForXML(name))
		   .append("</contact-name>");
		xml.append("\r\n");
		xml.append("<contact-type>")
		   .append(Formatter.formatForXML(type))
		   .append("</contact-type>");
                xml.append("\r\n");
		xml.append("<contact-email>")
		   .append(Formatter.formatForXML(email))
		   .append("</contact-email>");
                xml.append("\r\n");
		xml.append("<contact-phonenumber>")
		   .append(Formatter.formatForXML(phonenumber))
		   .append("</contact-phonenumber>");
                xml.append("\r\n");
		xml.append("<contact-faxnumber>")
		   .append(Formatter.formatForXML(faxnumber))
		   .append("</contact-faxnumber>");
                xml.append("\r\n");
		xml.append("<contact-company>")
		   .append(Formatter.formatForXML(company))
		   .append("</contact-company>");
                xml.append("\r\n");
		xml.append("<contact-street1>")
		   .append(Formatter.formatForXML(street1))
		   .append("</contact-street1>");
                xml.append("\r\n");
		xml.append("<contact-street2>")
		   .append(Formatter.formatForXML(street2))
		   .append("</contact-street2>");
		xml.append("\r\n");
                xml.append("<contact-city>")
		   .append(Formatter.formatForXML(city))
		   .append("</contact-city>");
                xml.append("\r\n");
		xml.append("<contact-state>")
		   .append(Formatter.formatForXML(state))
		   .append("</contact-state>");
                xml.append("\r\n");
		xml.append("<contact-zip>")
		   .append(Formatter.formatForXML(zip))
		   .append("</contact-zip>");
                xml.append("\r\n");
		xml.append("<contact-country>")
		   .append(Formatter.formatForXML(country))
		   .append("</contact-country>");
		xml.append("\r\n");
		xml.append("</contact>");
		xml.append("\r\n");
		return xml.toString();
	}
	
	/**
	 * Copies every field through the setters, including active status, which the XML round trip
	 * drops.
	 */
	public Object clone()
	{
		Contact contactInfo = new Contact();
		contactInfo.setID(this.getID());
		contactInfo.setName(this.getName());
                contactInfo.setType(this.getType());
		contactInfo.setEmail(this.getEmail());
		contactInfo.setPhoneNumber(this.getPhoneNumber());
		contactInfo.setCompany(this.getCompany());
                contactInfo.setStreet1(this.getStreet1());
                contactInfo.setStreet2(this.getStreet2());
                contactInfo.setCity(this.getCity());
                contactInfo.setState(this.getState());
                contactInfo.setZip(this.getZip());
                contactInfo.setCountry(this.getCountry());
		contactInfo.setFaxNumber(this.getFaxNumber());
                contactInfo.setActiveStatus(this.getActiveStatus());
		return contactInfo;
	}
	
	/**
	 * True only when both IDs match and are non-zero, so contacts with ID 0 never compare equal,
	 * not even a contact compared with itself.
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof Contact)
		{
			Contact otherContact = (Contact)obj;
			if(otherContact.getID() != 0)
				if(otherContact.getID() == ID)
					return true;
		}
		return false;
	}
	
	/**
	 * Folds the high 32 bits of the ID onto the low 32, as Long.hashCode does; for example, ID 5
	 * hashes to 5.
	 */
	public int hashCode()
	{
		return (int)(ID ^ (ID >>> 32));
	}
	
	public String getEntityType()
	{
		return("contact");
	}
	
	public String getKey()
	{
		return String.valueOf(getID());
	}
	
	public void setEntityType(String pEntityType)
	{
	}
	/**
	 * Discards the key, unlike the other entities' setKey, so the ID changes only through setID or
	 * fromXML.
	 */
	public void setKey(String pKey)
	{
	}

	public void setUpdatedDate(java.util.Date pDate)
	{

	}

	public java.util.Date getUpdatedDate()
	{
		return( null );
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

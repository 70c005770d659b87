package com.renrevik.cmee.entity.asset;

import com.quanevik.xml.XQLTool;
import com.renrevik.geneva.entity.IEntity;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * An ArcheType, with the list of actions available to it.
 */
public class ArcheType implements Cloneable, IEntity, Comparable
{
    /** The entity type of an ArcheType */
    public static final String ENTITY_TYPE = "ArcheType";

    /** Subscribe action. */
	public static final String ACTION_SUBSCRIBE = "SUBSCRIBE";
    /** Extract action. */
    public static final String ACTION_EXTRACT = "EXTRACT";
    /** Apply to project action. */
    public static final String ACTION_APPLYTOPROJECT = "APPLYTOPROJECT";
    /** Browsable action. */
	public static final String ACTION_BROWSABLE = "BROWSABLE";
    /** Search by action. */
	public static final String ACTION_SEARCHBY = "SEARCHBY";
    /** Contains assertions action. */
	public static final String ACTION_CONTAINSASSERTIONS = "CONTAINSASSERTIONS";
    /** Policy applicable action. */
	public static final String ACTION_POLICYAPPLICABLE = "POLICYAPPLICABLE";
	
	/** Unique ID for the "asset" arche-type */
	public static final long TYPE_ASSET = 100;
	/** Unique ID for the "template asset" arche-type */
	public static final long TYPE_COMPLIANCETEMPLATE = 101;
	/** Unique ID for the "assetPolicy" arche-type */
	public static final long TYPE_ASSETPOLICY = 102;

	//The following are added for UDDI arche-types.
	public static final long TYPE_UDDI_BUSINESS = 200;
	public static final long TYPE_UDDI_BUSINESS_SERVICE = 201;
	
    /**
     * Action names are kept in insertion order; duplicates are allowed and lookup is by exact,
     * case-sensitive string match.
     */
    protected List availableActions = new ArrayList();
	protected long   mID;
	protected String mName;
	protected int    mActiveStatus;
	
    public ArcheType() {}
    public ArcheType(long pID, String pName, int pActiveStatus) {
        // Fields are set through the setters, so a subclass overriding them sees the construction
        // values.
        setID(pID);
        setName(pName);
        setActiveStatus(pActiveStatus);
    }
    /**
     * @see com.renrevik.geneva.entity.IEntity#getActiveStatus()
     */
    public int getActiveStatus() {return mActiveStatus;}
    /**
     * @see com.renrevik.geneva.entity.IEntity#getEntityType()
     */
    public String getEntityType() {return ArcheType.ENTITY_TYPE;}
    /**
     * @see com.renrevik.geneva.entity.IEntity#getID()
     */
    public long getID() {return mID;}
    /**
     * @see com.renrevik.geneva.entity.IEntity#getKey()
     */
    public String getKey() {return String.valueOf(getID());}
    /**
     * @see com.renrevik.geneva.entity.IEntity#setActiveStatus(int)
     */
    public void setActiveStatus(int pActiveStatus) {mActiveStatus = pActiveStatus;}
    /**
     * @see com.renrevik.geneva.entity.IEntity#setEntityType(java.lang.String)
     */
    public void setEntityType(String pEntitytype) {}
    /**
     * @see com.renrevik.geneva.entity.IEntity#setID(long)
     */
    public void setID(long pID) {mID = pID;}
    /**
     * @see com.renrevik.geneva.entity.IEntity#setKey(java.lang.String)
     */
    public void setKey(String pKey) {setID(Long.parseLong(pKey));}
    
    public String getName() {return mName;}
	public void setName(String pName) {this.mName = pName;}

    public boolean  isActionAvailable(String pAction) {return availableActions.contains(pAction);}
	public void     clearAvailableActions() {availableActions.clear();}    
	/**
	 * addAvailableAction and setAvailableActions both append and never remove entries; call
	 * clearAvailableActions first to replace the set.
	 */
	public void     addAvailableAction(String pAction) {availableActions.add(pAction);}
	
	/**
	 * Adds the given actions to the available actions of the arche-type.
	 */
	public void setAvailableActions(List pActions) {availableActions.addAll(pActions);}	

	/**
	 * Import details from XML file.
	 */
    public boolean fromXML(String xml) throws Exception 
	{
		XQLTool xql = new XQLTool();
		xql.setXML(xml);
        // Expects the arche-type element inside an arche-types parent; toXML writes a bare
        // arche-type element, so its output needs that wrapper to be read back here.
        return fromXML(xql, "arche-types/arche-type");
	}

    /**
     * Import details from XQLTool, starting at the given root path.
     */
    public boolean fromXML(XQLTool xql, String root) throws Exception
    {
        setID(xql.getLong(root + "/@id"));
        setActiveStatus(xql.getInt(root + "/@activeStatus"));
        setName(xql.getString(root + "/name"));
        int lCnt = 0;

        //Import actions
        lCnt = xql.getNodeCount(root + "/actions/action");
        // Replaces rather than appends, so actions held before the import are dropped.
        availableActions = new ArrayList();
        
        for(int i=0; i<lCnt; i++) 
        {
            availableActions.add(xql.getString(root + "/actions/action[" + i + "]/@name"));
        }
        return true;
    }
		
	/**
	 * Export details into XML.
	 */
	public String toXML() 
	{
        StringBuffer	xml = new StringBuffer();

        // write the highest level node as an arche-type
        xml.append("<arche-type id=\"").append(getID()).append("\" ");
        xml.append("activeStatus=\"").append(getActiveStatus()).append("\" >");
        xml.append("\r\n");
        xml.append("  <actions>");
        xml.append("\r\n");

        Iterator lIter = availableActions.iterator();
        while(lIter.hasNext())
        {
            String lAction = (String)lIter.next();
            xml.append("    <action name=\"" + lAction + "\"/>");
        }
        xml.append("  </actions>");
        xml.append("\r\n");
        // The name element follows the actions; fromXML reads by path, so this order carries no
        // meaning.
        xml.append("  <name>").append(Formatter.formatForXML(getName())).append("</name>");
        xml.append("\r\n");
        xml.append("</arche-type>");
        xml.append("\r\n");
        
		return xml.toString();
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() 
	{
		// Copies ID, active status and name only; the clone starts with an empty action list.
		ArcheType newObject = new ArcheType();
		newObject.setID(getID());
		newObject.setActiveStatus(getActiveStatus());
		newObject.setName(getName());
		return newObject;
	}
	/**
	 * @see com.renrevik.geneva.entity.IEntity#setUpdatedDate(java.util.Date)
	 */
	public void setUpdatedDate(Date pDate) {}
	/**
	 * @see com.renrevik.geneva.entity.IEntity#getUpdatedDate()
	 */
	public Date getUpdatedDate() {return null;}
	/**
	 * @see com.renrevik.geneva.entity.IEntity#getOverWriteFlag()
	 */
	public boolean getOverWriteFlag() {return true;}
	/**
	 * @see com.renrevik.geneva.entity.IEntity#setOverWriteFlag(boolean)
	 */
	public void setOverWriteFlag(boolean pFlag) {}
	/**
	 * @see com.renrevik.geneva.entity.IEntity#getDisplayName()
	 */
	public String getDisplayName() {
		return mName;
	}
	
	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object type) {
		// Order ignores case by lowercasing both names; both must be non-null and the argument
		// must be an ArcheType.
		return this.getName().toLowerCase().compareTo(((ArcheType)type).getName().toLowerCase());
	}
}

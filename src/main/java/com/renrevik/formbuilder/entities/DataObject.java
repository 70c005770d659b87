/*
 * Base class for every renderable form element. It stores the display name, visibility, XML
 * mapping, session, asset id and the two zoom flags that subclasses read while building HTML. Each
 * subclass implements toHTML, which returns table-row HTML or an empty string.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.cmee.jsp.CMEESession;
import com.renrevik.db.DBconnection;

public abstract class DataObject
{
	
    private String displayName;

	private boolean visible = true;

	/**
	 * DataMultipleGroup sends this value, escaped, as the selected parameter of its zoom link.
	 */
	private String xmlMapping = null;
	
	private String classname = null;

	/**
	 * Used to build servlet and image links. Subclasses that read it need it set before rendering.
	 */
	private CMEESession cmeeSession = null;
	
	/**
	 * Identifies the asset. The viewer classes load it through AssetFactory, and the zoom link
	 * passes it as the id parameter.
	 */
	private long assetID = 0;
	
	/**
	 * True when this element is being rendered as the exclusive (zoomed) view.
	 */
	private boolean exclusiveDisplay = false;
	
	/**
	 * When true and exclusiveDisplay is false, DataMultipleGroup renders a zoom link in place of
	 * its table.
	 */
	private boolean requireExclusiveDisplay = false;


	public void setDisplayName( String s )
	{
		this.displayName = s;
	}

	public void setVisible( boolean b )
	{
		this.visible = b;
	}

	public void setXMLMapping( String s )
	{
		this.xmlMapping = s;
	}

	public void setClassname( String classname ) {
		this.classname = classname;
	}	

	public void setCMEESession( CMEESession cmeeSession )
	{
		this.cmeeSession = cmeeSession;
	}
	
	public void setAssetID( long assetID )
	{
		this.assetID = assetID;
	}	

	public void setExclusiveDisplay( boolean exclusiveDisplay )
	{
		this.exclusiveDisplay = exclusiveDisplay;
	}	
	
	public void setRequireExclusiveDisplay( boolean requireExclusiveDisplay )
	{
		this.requireExclusiveDisplay = requireExclusiveDisplay;
	}	
	
	public String getDisplayName() {
		return this.displayName;
	}

	public boolean isVisible() {
		return this.visible;
	}
	
	public String getXMLMapping() {
		return this.xmlMapping;
	}

	public String getClassname() {
		return this.classname;
	}	

	public CMEESession getCMEESession()
	{
		return this.cmeeSession;
	}	

	public long getAssetID()
	{
		return this.assetID;
	}	

	public boolean isExclusiveDisplay()
	{
		return this.exclusiveDisplay;
	}	
	
	public boolean isRequireExclusiveDisplay()
	{
		return this.requireExclusiveDisplay;
	}	

	public abstract String toHTML( DBconnection pConn );

}

/*
 * Holds an ordered array of child DataObjects plus layout settings (display column, force-display
 * flag, class name) for one group of fields. toHTML joins the HTML of each visible child in array
 * order and passes the same connection to each child. The layout settings are only stored and
 * returned here.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.db.DBconnection;

public class DataGroup extends DataObject 
{
	
	int displayColumn = 0;

	boolean forceDisplay = false;
	
	String classname = "";

	DataObject[] dataObjects;

	public DataGroup(){
		super();
	}

	/**
	 * @param displayName
	 * @param displayColumn
	 * @param forceDisplay
	 * @param classname
	 * @param dataObjects
	 */
	public DataGroup( String displayName, 
					  int displayColumn, 
					  boolean forceDisplay, 
					  String classname, 
					  DataObject[] dataObjects ) 
	{
		setDisplayName( displayName );
		setDisplayColumn( displayColumn );
		setForceDisplay( forceDisplay );
		setClassname( classname );
		setDataObjects( dataObjects );
	}

	public void setDisplayColumn(int displayColumn) {
		this.displayColumn = displayColumn;
	}
	
	public int getDisplayColumn() {
		return this.displayColumn;
	}
	
	/**
	 * Overrides DataObject's setter, so the value lands in this class's own classname field and
	 * DataObject's private classname stays null.
	 */
	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getClassname() {
		return classname;
	}
	
	public void setForceDisplay(boolean forceDisplay) {
		this.forceDisplay = forceDisplay;
	}

	public boolean isForceDisplay() {
		return forceDisplay;
	}
	
	public void setDataObjects(DataObject[] d) {
		this.dataObjects = d;
	}

	public DataObject[] getDataObjects() {
		return dataObjects;
	}
	
	/**
	 * dataObjects must be set before this is called, because the loop reads its length directly.
	 * An empty array gives "", and hidden children add nothing.
	 */
	public String toHTML( DBconnection pConn ){
		DataObject[] dobjs = getDataObjects();

		StringBuffer ret = new StringBuffer();

		for ( int j = 0; j < dobjs.length; j++ )
		{
			if ( dobjs[ j ].isVisible() )
			{
					ret.append( dobjs[ j ].toHTML( pConn ) );
			}
		}
		
		return ret.toString();
	}

}

/*
 * Renders a list of DataGroups as an HTML table, one row per group and one column per visible
 * child. Heading cells come from the first group's children. Two settings decide the output:
 * whether zoom display is required, and whether this instance is already the exclusive (zoomed)
 * view. When zoom is required and this is not the exclusive view, a link image to the asset detail
 * page replaces the table. toHTML wraps the output of toHTMLValue in rows with an optional bold
 * caption. Nested DataMultipleGroups receive this group's display flags before they render.
 */
package com.renrevik.formbuilder.entities;

import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.util.formatter.Formatter;

/**
 * This class is a composite containing other element values of type DataGroup
 * 
 */
public class DataMultipleGroup extends DataObject 
{
	/**
	 * Each element becomes one table row; the heading row is built from element 0, so every group
	 * should have the same children in the same order.
	 */
	DataGroup[] dataGroups;

    /**
     * Zero or a negative value means the heading row is shown only once, above the first row.
     */
    int showHeaderInterval = 0;

	public DataMultipleGroup()
	{
		super();
	}

	/**
	 * @param displayName
	 * @param dataGroups
	 */
	public DataMultipleGroup( String displayName, DataGroup[] dataGroups ) 
	{
		// Only this constructor reads the two settings; the no-arg constructor leaves zoom off and
		// the interval at 0.
		this.setRequireExclusiveDisplay( SettingsBroker.getInstance().getBooleanSetting(
			"cmee.assettab.multiplegroupelement.force-zoom" ) );

        this.showHeaderInterval = SettingsBroker.getInstance().getIntSetting(
			"cmee.assettab.multiplegroupelement.show-header-interval" );
		
		setDisplayName( displayName );
		setDataGroups( dataGroups );
	}

	public void setDataGroups( DataGroup[] d ) 
	{
		this.dataGroups = d;
	}

	public DataGroup[] getDataGroups() 
	{
		return this.dataGroups;
	}

	/**
	* This method generates HTML string for the group of values this class has.
	* 
	* @param pConn database connection used when resolving download paths.
	*/
	public String toHTMLValue( DBconnection pConn ){
		DataGroup[] dgs = getDataGroups();
		
		StringBuffer ret = new StringBuffer();

        Formatter formatter = new Formatter();

		// Zoom mode: the asset detail link carries the asset id and the escaped XML mapping as the
		// selected parameter. It relies on a CMEESession having been set.
		if( isRequireExclusiveDisplay() && !isExclusiveDisplay() ){
			ret.append( "<a href=\"" )
				.append( getCMEESession().buildServletLink( 
					"/com.renrevik.cmee.servlet.enterprisetab.AssetDetail?id=" + getAssetID() + "&showHeader=false&selected=" ) )
				.append( formatter.formatForHTML( getXMLMapping() ) )
				.append( "\" target=\"_blank\"><img border=0 src=" )
				.append( getCMEESession().buildImageLink( "multiplevalueelementzoom.gif" ) )
				.append( "></a>" );
		} else {
            boolean showHeaderRow = true;
			ret.append( "<table width=\"100%\" cellpadding=\"3\" cellspacing=\"0\" border=\"0\">" );
	
			String[] lineColor = new String[] { "class=\"evenrow\"", "class=\"oddrow\"" };
	
			for( int row = 0; row < dgs.length; row++ ){

                // either first row ever or start of each series of n rows
                if( showHeaderRow || ( ( this.showHeaderInterval > 0 ) && ( ( row % this.showHeaderInterval ) == 0 ) ) ){
                    ret.append( "<tr>" );

                    DataObject[] columns = dgs[ 0 ].getDataObjects();

                    for( int col = 0; col < columns.length; col++ ){
                        if( columns[ col ].isVisible() ){
                            ret.append( "<td class=\"moduletitle\" align=\"left\" valign=\"top\">" + formatter.formatForHTML( columns[ col ].getDisplayName() ) + "</td>" );
                        }
                    }
                    ret.append( "</tr>" );
                    showHeaderRow = false;
                }

                DataObject[] values = dgs[ row ].getDataObjects();
				

				// Row classes alternate, so row 0 gets evenrow, row 1 oddrow, row 2 evenrow again.
				ret.append( "<tr " ).append( lineColor[ row % 2 ] ).append( ">" );
				
				for( int l = 0; l < values.length; l++ ){
					if( values[ l ].isVisible() ){
						ret.append( "<td align=\"left\" valign=\"top\">" );
	
						// Only these four value types and nested groups fill a cell. Any other
						// DataObject, such as a DataPlugin, leaves an empty cell.
						if( values[ l ] instanceof DataMultipleValue ){
							ret.append( ( (DataMultipleValue)values[ l ] ).toHTMLValue() );
						} else if( values[ l ] instanceof DataSingleValue ) {
							ret.append( ( (DataSingleValue)values[ l ] ).toHTMLValue() );
						} else if( values[ l ] instanceof DataSingleDateValue ) {
							ret.append( ( (DataSingleDateValue)values[ l ] ).toHTMLValue() );
						} else if( values[ l ] instanceof DataSingleURLValue ) {
							ret.append( ( (DataSingleURLValue)values[ l ] ).toHTMLValue( pConn ) );
						} else if( values[ l ] instanceof DataMultipleGroup ) {
							DataMultipleGroup group = (DataMultipleGroup)values[ l ];
							
							// This branch runs only when zoom is not required or this is the
							// exclusive view. With the copied flags, the nested group therefore
							// also renders a full table and never a zoom link. Any flags the child
							// had are replaced.
							group.setExclusiveDisplay( this.isExclusiveDisplay() );
							group.setRequireExclusiveDisplay( this.isRequireExclusiveDisplay() );
							
							ret.append( group.toHTMLValue( pConn ) );
						}
						ret.append( "</td>" );
					}
				}
				
				ret.append( "</tr>" );
			}
	
			ret.append( "</table>" );
		}
			
		return ret.toString();
	}

	/**
	 * This method generates HTML string for the value this class has.
	 * 
	 * @param pConn database connection used when resolving download paths.
	 */
	public String toHTML( DBconnection pConn )
	{
		// The display name must be non-null, because it is compared with equals below.
		boolean showZoom = isRequireExclusiveDisplay() && !isExclusiveDisplay();

        Formatter formatter = new Formatter();

        StringBuffer ret = new StringBuffer();
		
		String groupName = getDisplayName();
		DataGroup[] dgs = getDataGroups();

		// A null or empty group array produces no output at all.
		if( dgs != null && dgs.length > 0 ){
			String value = toHTMLValue( pConn );

			// A caption row is written when there is a name, or when the zoom link must appear. In
			// zoom mode, the link is placed in the caption row's second cell.
			if( !groupName.equals( "" ) || showZoom ){
				ret.append( "<tr><td class=\"head\" colspan=\"2\" align=\"left\" valign=\"top\">" );//start 1st row of field

				ret.append( "<table border=0><tr><td valign=top>" );
				if( !groupName.equals( "" ) ){
					ret.append( "<b>" )
						.append( formatter.formatForHTML( groupName ) )
						.append( ": " )
						.append( "</b>" );
				}
				ret.append( "</td><td valign=top>" );
				
				if( isRequireExclusiveDisplay() && !isExclusiveDisplay() )
					ret.append( value );
						
				ret.append( "</td></tr></table>" );

				ret.append( "</td></tr>" );//end 1st row of field

			}
					
			// This condition is the inverse of showZoom, so the table goes into a detail row only
			// when no zoom link was written.
			if ( isExclusiveDisplay() || !isRequireExclusiveDisplay() )
			{
				ret.append( "<tr><td class=\"detail\" colspan=2 align=\"left\" valign=\"top\">" );
		
				ret.append( value );
				
				ret.append( "</td></tr>" );
			}
		}

		return ret.toString();
	}

}

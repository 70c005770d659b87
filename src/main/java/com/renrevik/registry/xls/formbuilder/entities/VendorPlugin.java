package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ExcelCell;
import com.renrevik.registry.xls.cells.TextCell;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The <code>VendorPlugin</code> is a specific class to control the
 * visual display of the vendor plugin display on the form.
 */
public class VendorPlugin extends com.renrevik.registry.xls.formbuilder.entities.DataObject
{

	/* (non-Javadoc)
	 * @see com.renrevik.registry.xls.formbuilder.entities.DataObject#getValue()
	 */
	protected String getValue()
	{
		// All remaining xql values are object properties and can be retrieved verbatim
		return (mXqlObject.getString(mXMLMapping));
	}


	/**
	 * Sets the heading and label colors by using the row color position code. If there are no labels
	 * but the minimum necessary size has a height, an empty label cell is added so the row is colored.
	 * @param pColorCode The position code to indicate if the component should use <code>EVEN_COLOR</code> or
	 * <code>ODD_COLOR</code>
	 * @param pMinNecessarySize The minimum size the component has to fill
	 * @param pWorkbook The workbook the cells belong to
	 * @return The color position code to indicate whether the next row should use <code>EVEN_COLOR</code> or
	 * <code>ODD_COLOR</code>.
	 */
	public int setColors ( int pColorCode, Size pMinNecessarySize, HSSFWorkbook pWorkbook)
	{
		// Make sure there is at least one label cell to color when space is needed
		ArrayList lCells = getLabels();
		if ( lCells.isEmpty() && pMinNecessarySize.getHeight () > 0 )
		{
			lCells.add(new TextCell(0,0,"", pWorkbook ));
		}

		// Assign background colors
		for ( Iterator lCellIterator = lCells.iterator(); lCellIterator.hasNext (); )
		{
			ExcelCell lCell = ( ExcelCell ) lCellIterator.next();
			lCell.setBackgroundColor( pColorCode%2 == 0 ? EVEN_COLOR:ODD_COLOR );
		}

		// set the appropriate background color for the heading corresponding to the plugin
		ArrayList lHeadings = getHeadings();
		for( Iterator lHeadingCellIterator = lHeadings.iterator(); lHeadingCellIterator.hasNext(); )
		{
			ExcelCell lCell = ( ExcelCell ) lHeadingCellIterator.next();
			lCell.setBackgroundColor( pColorCode%2 == 0 ? EVEN_COLOR:ODD_COLOR );
		}

		// return the next appropriate color code
		return ( pColorCode + getSize().getHeight () )%2;
	}


	/* (non-Javadoc)
	 * @see com.renrevik.registry.xls.formbuilder.entities.DataObject#toExcel(org.apache.poi.hssf.usermodel.HSSFWorkbook)
	 */
	public void toExcel(HSSFWorkbook pWorkbook)
	{
		// Extract overall sizing element
		Size 		lCurrentSize = getSize ();
		OffsetPoint lCurrentOffset = getOffset();

		// Remove spaces
		String lData = getValue();
		if (( lData != null ) && !lData.trim().equals(""))
		{
			lData			  = lData.trim();
	
			// create the new cell for the data
			ExcelCell lDataContent = new TextCell ( lCurrentOffset.getXOffset (), lCurrentOffset.getYOffset () , lData, pWorkbook);
			
			// Set Header
			addHeading ( lCurrentOffset.getYOffset(), "Vendor", pWorkbook );
	
			// Move down for label
			lCurrentOffset.setYOffset ( lCurrentOffset.getYOffset () + 1 );
			lCurrentSize.setWidth     ( 1  );
			lCurrentSize.setHeight    ( 1  );
	
			ArrayList lLabels = getLabels ();
			lLabels.add ( lDataContent );
		}
	}

}

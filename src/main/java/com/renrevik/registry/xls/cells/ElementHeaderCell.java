package com.renrevik.registry.xls.cells;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * Represents an Excel Cell as is used as a header cell for a column pertaining to a <code>IElement</code> that a Homeostasis Excel document
 * may go through. 
 *
 */
public class ElementHeaderCell
	extends ExcelCell 
	{

	/**
	 * Creates a new ElementHeaderCell object.
	 * 
	 * @param pColumn
	 * @param pRow
	 * @param pData
	 * @param pWorkbook
	 */
	public ElementHeaderCell( int pColumn, int pRow, String pData, HSSFWorkbook pWorkbook )
		{
		super( pColumn, pRow, pData, pWorkbook );
		
		// Runs after super, so mFormat and the workbook already exist when the font is looked up.
		setup();

		}
	
	
	
	protected void setFont()
		{
		HSSFFont lFont = null;
		
		// findFont takes the height in twips, so 200 matches the 10 points set below. These values
		// must match the created font or every header adds a new font.
		lFont = getWorkbook().findFont( HSSFFont.BOLDWEIGHT_BOLD, HSSFFont.COLOR_NORMAL, (short)200, "Arial", false, false, HSSFFont.SS_NONE, HSSFFont.U_NONE );
		if( lFont == null )
			{
			lFont = getWorkbook().createFont();
			
			lFont.setFontHeightInPoints((short)10);
			lFont.setFontName( "Arial" );
			lFont.setBoldweight( HSSFFont.BOLDWEIGHT_BOLD );
			lFont.setColor( HSSFFont.COLOR_NORMAL );
			lFont.setStrikeout( false );
			lFont.setItalic( false );
			lFont.setTypeOffset( HSSFFont.SS_NONE );
			lFont.setUnderline( HSSFFont.U_NONE );	
			}
		
		mFormat.setFont( lFont );
			
		}
	
	
	protected void setup()
		{
		setWrap( true );
		
		setFont();
		
		}
	
	
	}

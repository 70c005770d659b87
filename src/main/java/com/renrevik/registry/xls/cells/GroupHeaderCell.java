package com.renrevik.registry.xls.cells;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * Encapsulates an Excel Cell that is to be used as a header cell for  a Grouping of 
 * <code>IElement</code> objects within a spreadsheet of Homeostasis-managed Elements.
 * 
 *
 */
public class GroupHeaderCell
	extends ExcelCell
	{

	public GroupHeaderCell( int pColumn, int pRow, String pData, HSSFWorkbook pWorkbook )
		{
		super( pColumn, pRow, pData, pWorkbook );
		
		setup();

		}
	
	
	
	protected void setFont()
		{
		HSSFFont lFont = null;
		
		// A height of 200 twips matches the 10 points set below. The lookup must match the created
		// font or a new font is added each time.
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
	
	/**
	 * Adds a solid fill and bottom and right borders to the bold font. setBackgroundColor also
	 * switches on the solid fill pattern.
	 */
	protected void setup()
		{
		setWrap( true );
		
		setFont();
		setBackgroundColor( (short)42 );
		setBorder(BOTTOM_RIGHT_CORNER);
		}
	
	
	}

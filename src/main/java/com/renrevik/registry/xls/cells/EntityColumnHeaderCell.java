/*
 * Builds a column header cell that shows an entity's display name in wrapped, bold 12-point Arial.
 * When it is written, it points the cell at a JSP page URL made from a settings value plus the
 * asset id. The base class then writes that cell as a HYPERLINK formula. If no URL can be built,
 * the cell is written as plain text.
 */
package com.renrevik.registry.xls.cells;

import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.entity.IEntity;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class EntityColumnHeaderCell 
	extends ExcelCell
	{

	private long mAssetID;
	
	public long getAssetID()
		{
		return mAssetID;
		}

	public void setAssetID( long assetID )
		{
		mAssetID = assetID;
		}

	public EntityColumnHeaderCell( int pColumn, int pRow, IEntity pEntity, HSSFWorkbook pWorkbook )
		{
		super( pColumn, pRow, pEntity.getDisplayName(), pWorkbook );
		
		setup();

		}

	protected void setFont()
		{
		HSSFFont lFont = null;
		
		// The font height of 240 is in twentieths of a point, which matches the 12 points set
		// below. Reusing a matching font avoids adding a new font for every header.
		lFont = getWorkbook().findFont(HSSFFont.BOLDWEIGHT_BOLD, HSSFFont.COLOR_NORMAL, (short)240, "Arial", false, false, HSSFFont.SS_NONE, HSSFFont.U_NONE);
		if( lFont == null )
			{
			lFont = getWorkbook().createFont();
			
			lFont.setFontHeightInPoints((short)12);
			lFont.setFontName( "Arial" );
			lFont.setBoldweight( HSSFFont.BOLDWEIGHT_BOLD );
			lFont.setColor( HSSFFont.COLOR_NORMAL );
			lFont.setStrikeout( false );
			lFont.setItalic( false );
			lFont.setTypeOffset( HSSFFont.SS_NONE );
			lFont.setUnderline(HSSFFont.U_NONE);	
			}
		
		mFormat.setFont( lFont );
			
		}
	
	protected void setup()
		{
		setWrap( true );
		
		setFont();
		
		}
	
	public void writeCell( HSSFSheet pWorksheet )
		{
		URL lURL = null;
		
		try
		{
			//assuming that every asset type has a JSP view
		lURL = new URL(SettingsBroker.getInstance().getStringSetting("cmee.server.paths.jsp")+"/index.jsp?assetid="+mAssetID);
		}
		catch(MalformedURLException mue)
		{
		}

		 
		// If the URL was malformed, lURL is still null here. That clears any earlier link, and the
		// base class writes the display name as plain text.
		mURL = lURL;
		
		// With a URL set, the base class swaps the bold font for its link font. It also writes
		// "View Asset" as the link text.
		super.writeCell(pWorksheet);
		
		}
	
	
	
	}

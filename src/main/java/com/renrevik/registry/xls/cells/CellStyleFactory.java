package com.renrevik.registry.xls.cells;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * This class is used to make the CellStyle setting methods of HSSFCell more
 * efficient by reusing HSSFCellStyle instances per HSSFWorkbook.
  
 * Implements a hashmap of hashmaps to keep track of distinct combinations of CellStyles for each
 * HSSFWorkbook ...  
 *
 */
public class CellStyleFactory 
	{
	
	/*
	 * note: we use a HashMap of HashMaps so we form a relationship between Workbook and its unique CellStyles 
	 * (which are used within the scope of that particular Workbook)
	 */

	
	protected static CellStyleFactory instance = null;
	/**
	 * Maps a workbook's hashCode, boxed as an Integer, to that workbook's map of key to
	 * HSSFCellStyle. A style belongs to the workbook that created it and must only be applied to
	 * cells of that workbook.
	 */
	protected static HashMap mMapOfStyleMaps = null;
	
	/**
	 * Created eagerly so getInstance never returns null.
	 */
	static
		{
		// the constructor also initializes mMapOfStyleMaps
		instance = new CellStyleFactory();
		}
	
	/**
	 * Return the single instance of this class responsible for managing CellStyle instances
	 * per Workbook ...
	 * 
	 * @return single instance of this factory/manager
	 */
	public static CellStyleFactory getInstance()
		{
		return instance;
		}
	

	
	/**
	 * Every construction replaces the shared static map, discarding all styles cached so far.
	 */
	protected CellStyleFactory()
		{
		// construct our HashMap of style HashMaps 
		mMapOfStyleMaps = new HashMap();
		}
	
	/**
	 * Void the set of Style instances for the HSSFWorkbook in question --  this would be performed
	 * in cleaning up a Workbook.
	 *  
	 * @param pWorkbook
	 * 
	 */
	public void removeStyle( HSSFWorkbook pWorkbook  )
		{
			// Drops the cache for this workbook. A later setCellStyle with the same workbook
			// creates new HSSFCellStyle instances instead of reusing the ones already in it.
			mMapOfStyleMaps.remove( new Integer(pWorkbook.hashCode()) );
		}
	
	/**
	 * Sets the CellStyle for this excel cell by using HSSFCellStyle instances that are created and managed
	 * by this factory. Maintains the cache of CellStyle instances on an HSSFWorkbook basis.
	 * 
	 * @param pCell 
	 * @param pWorkbook
	 * @param pStyle
	 */
	public void setCellStyle( HSSFCell pCell, HSSFWorkbook pWorkbook, CellStyle pStyle )
		{
		
		// get the style map for the specified workbook
		Map lStyleMap = (Map)mMapOfStyleMaps.get( new Integer(pWorkbook.hashCode()) );
		
		HSSFCellStyle lStyle = null;
		
		if( lStyleMap != null )
			{
			// attempt to get the style for the key ...
			lStyle = (HSSFCellStyle)lStyleMap.get( pStyle.getKey() );
			
			}
		else
			{
			// workbook has no styles yet ...
			lStyleMap = new HashMap();
			// The new map is registered before use, so the style created below lands in the cache.
			mMapOfStyleMaps.put( new Integer(pWorkbook.hashCode()), lStyleMap );
			}
			
		if( lStyle != null )
			{
			pCell.setCellStyle(lStyle);
			}
		else
			{
			// no style present -- construct one and put in into the cache
			lStyle = pWorkbook.createCellStyle();
			
			// Excel cell settings
			if( pStyle.getFont() != null)
				{
				// A style is given a font only when one was set; otherwise it keeps the workbook's
				// default font.
				lStyle.setFont( pStyle.getFont() );
				}
			lStyle.setBorderBottom( pStyle.getBottomBorder() );
			lStyle.setBorderTop( pStyle.getTopBorder() );
			lStyle.setBorderLeft( pStyle.getLeftBorder() );
			lStyle.setBorderRight( pStyle.getRightBorder() );
			lStyle.setWrapText( pStyle.isWrapText() );
			lStyle.setFillForegroundColor( pStyle.getForegroundColor() );
			lStyle.setFillPattern( pStyle.getFillPattern() );
			

			// Stored under the same key the lookup used, so the next cell with identical settings
			// reuses this style instead of adding another to the workbook.
			lStyleMap.put( pStyle.getKey(), lStyle );
			
			pCell.setCellStyle(lStyle);
			
			}
				
		}

	}

/*
 * Writes a text value into a sheet cell and picks the cell kind from the content. Text that parses
 * as a URL becomes a HYPERLINK formula in a link font. Otherwise it becomes a number if it parses
 * as a double, a boolean for true or false in any case, and a plain string if none of these fit.
 * Every branch styles the cell through the per-workbook CellStyleFactory cache and sets the fixed
 * column width. The base mURL field is never used here.
 */
package com.renrevik.registry.xls.cells;

import com.renrevik.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * A specialized version of an ExcelCell that is used to hold text.
 * 
 *
 */
public class TextCell extends ExcelCell {

   public TextCell( int pColumn, int pRow, String pData, HSSFWorkbook pWorkbook )
      {
   // HTML is stripped before storing, so the type detection in writeCell only ever sees the
   // stripped text.
   super( pColumn, pRow, StringUtils.stripHtml(pData), pWorkbook );
	
   setup();

      }

   protected void setup()
      {
      HSSFFont lFont = null;
	
      // The height of 200 is in twentieths of a point, matching the 10 points set below, so repeat
      // cells find and reuse this font.
      lFont = getWorkbook().findFont(HSSFFont.BOLDWEIGHT_NORMAL, HSSFFont.COLOR_NORMAL, (short)200, "Arial", false, false, HSSFFont.SS_NONE, HSSFFont.U_NONE);
      if( lFont == null )
         {
         lFont = getWorkbook().createFont();
		
         lFont.setFontHeightInPoints((short)10);
         lFont.setFontName( "Arial" );
         lFont.setBoldweight( HSSFFont.BOLDWEIGHT_NORMAL );
         lFont.setColor( HSSFFont.COLOR_NORMAL );
         lFont.setStrikeout( false );
         lFont.setItalic( false );
         lFont.setTypeOffset( HSSFFont.SS_NONE );
         lFont.setUnderline( HSSFFont.U_NONE );	
         }
		
      setWrap( true );
      mFormat.setFont( lFont );
	
      }
   
   public void writeCell( HSSFSheet pWorksheet )
      {
      double lData;
      
      HSSFCell lCell = null;

      HSSFRow lRow = pWorksheet.getRow( getRow() );
      if( lRow == null )
         {
         lRow = pWorksheet.createRow( getRow() );
         }      
      
      //does this look like a hyperlink?
	   try
	      {
		   URL url = new URL(mData);
		   
		   //write the hyperlink; quotes are doubled so they stay inside the formula strings
		   lCell = lRow.createCell((short)getColumn());
		   lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
		   // Doubling quotes keeps them inside the formula strings, so a"b is written as a""b. The
		   // whole text is also used as the visible label.
		   lCell.setCellFormula("HYPERLINK(\""+url.toString().replace("\"", "\"\"")+"\",\""+mData.replace("\"", "\"\"")+"\")");
			  
		   //change the style to reflect that its a link

		   HSSFFont lFont  = null;
		   // The color argument 12 matches the setColor below, so later link cells find this font
		   // again.
		   lFont = getWorkbook().findFont(HSSFFont.BOLDWEIGHT_NORMAL, (short)12, (short)200, "Arial",false,false,HSSFFont.SS_NONE,HSSFFont.U_NONE);	
		   if(lFont == null)
		      {
		      lFont = getWorkbook().createFont();
			
		      lFont.setFontHeightInPoints((short)10);
		      lFont.setFontName( "Arial" );
		      lFont.setBoldweight( HSSFFont.BOLDWEIGHT_NORMAL );
		      lFont.setColor((short)12);
		      lFont.setStrikeout( false );
		      lFont.setItalic( false );
		      lFont.setTypeOffset( HSSFFont.SS_NONE );
		      lFont.setUnderline( HSSFFont.U_NONE );
		      }

		   setWrap( true );
		   // The font must be set before setCellStyle because the cache key includes the font.
		   // This gives link cells a different cached style from plain text cells. The new font
		   // also stays in this cell's format for any later writes.
		   mFormat.setFont( lFont );
		   CellStyleFactory.getInstance().setCellStyle( lCell, getWorkbook(), mFormat );

         setWidth(pWorksheet);
          
	      }
	   catch(MalformedURLException mue)
         { 
	      // A numeric string is stored as a number, so "007" is written as 7.0.
	      try
         {
         //determine if mData is a number ...
         lData = Double.parseDouble(mData);
         
         lCell = lRow.createCell((short)getColumn());
         lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
         lCell.setCellValue( lData);

         CellStyleFactory.getInstance().setCellStyle( lCell, getWorkbook(), mFormat );
         setWidth(pWorksheet);
         }
	      catch(NumberFormatException nfe)
	         {
            // The comparison ignores case, so "TRUE" and "True" both become a boolean cell.
            if(mData.equalsIgnoreCase("true"))
            {
               //boolean
               lCell = lRow.createCell((short)getColumn());
               lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
               lCell.setCellValue(true);
               CellStyleFactory.getInstance().setCellStyle( lCell, getWorkbook(), mFormat );
               setWidth(pWorksheet);
            }
            else if (mData.equalsIgnoreCase("false"))
            {
               lCell = lRow.createCell((short)getColumn());
               lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
               lCell.setCellValue(false);
               CellStyleFactory.getInstance().setCellStyle( lCell, getWorkbook(), mFormat );
               setWidth(pWorksheet);
            }
            else
            {
               //default: string
               lCell = lRow.createCell((short)getColumn());
               lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
               // Any text that is not a URL, a number or a boolean is written as a plain string.
               lCell.setCellValue( mData );
               CellStyleFactory.getInstance().setCellStyle( lCell, getWorkbook(), mFormat );
               setWidth(pWorksheet);
            }

	         }
         }
      }
   
   }

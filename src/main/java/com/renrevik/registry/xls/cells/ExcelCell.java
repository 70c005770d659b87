package com.renrevik.registry.xls.cells;

import java.net.URL;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * This class is used to represent an arbitrary Excel Cell.
 * 
 *
 */
public abstract class ExcelCell
	{
    
	/**
	 * Selectors for setBorder. Any other value leaves the borders unchanged.
	 */
	public static final int TOP_LEFT_CORNER = 0;
	public static final int BOTTOM_RIGHT_CORNER = 1;
	public static final int TOP_RIGHT_CORNER = 2;
	public static final int BOTTOM_LEFT_CORNER = 3;
	public static final int LEFT = 4;
	public static final int RIGHT = 5;
	public static final int TOP = 6;
	public static final int BOTTOM = 7;
	
	/**
	 * The hyperlink to associate with this ExcelCell 
	 *
	 */
	protected URL mURL = null;
	
	/**
	 * The HSSFWorkbook to write this ExcelCell
	 *
	 */
	protected HSSFWorkbook mWorkbook = null;

	/**
	 * CellStyle to apply to this Excel Cell when written.
	 *
	 */
	protected CellStyle mFormat;
	
	/**
	 * The data string to write to the ExcelCell
	 *
	 */
	protected String mData;
	/**
	 * The column number of this cell
	 *
	 */
	protected int mColumn;
	/**
	 * The associated row number for this cell
	 */
	protected int mRow;
	
	/**
	 * Creates a new ExcelCell with the specified HSSFWorkbook instance.
	 * Use this constructor if you do NOT want to specify the location of the ExcelCell
	 * within its Worksheet.
	 * 
	 *
	 * @param pWorkbook The Workbook object to associate with this ExcelCell. The ExcelCell's
	 * style will be employed/written to the specified Workbook.
	 */	
	public ExcelCell(HSSFWorkbook pWorkbook)
		{
		super();
	
		setWorkbook(pWorkbook);
	
		// Each cell starts with its own CellStyle; subclass setup methods then change fonts, fill
		// and borders on it.
		mFormat = new CellStyle();
		
		}
	
	/**
	 * Creates a new ExcelCell with the specified data.
	 * 
	 * @param pData The data to encapsulate by this ExcelCell.
	 * @param pWorkbook The Workbook object to associate with this ExcelCell. The ExcelCell's
	 * style will be employed/written to the specified Workbook.
	 */
	public ExcelCell( String pData, HSSFWorkbook pWorkbook )
		{
		this( pWorkbook );
		mData = pData;
		}
	
	/**
	 * Creates a new ExcelCell object at the specified (Column,Row) location with
	 * the specified data that is written to pWorkbook.
	 * 
	 * @param pColumn
	 * @param pRow
	 * @param pData The data to encapsulate by this ExcelCell.
	 * @param pWorkbook The Workbook object to associate with this ExcelCell. The ExcelCell's
	 * style will be employed/written to the specified Workbook.
	 * 
	 */
	public ExcelCell( int pColumn, int pRow, String pData, HSSFWorkbook pWorkbook )
		{
		// Workbook and style are set first by the chained constructors, so subclass setup code can
		// rely on them.
		this( pData, pWorkbook );
		
		setColumn(pColumn);
		setRow(pRow);

		}
	
	/**
	 * Sets the Workbook context in which this ExcelCell is to be employed.
	 * 
	 * @param pWorkbook
	 */
	public void setWorkbook( HSSFWorkbook pWorkbook )
		{
		mWorkbook = pWorkbook;
		}
	
	/**
	 * Returns the Workbook object in which this ExcelCell resides. 
	 * @return Returns the Workbook object that the ExcelCell belongs to.
	 */
	public HSSFWorkbook getWorkbook()
		{
		return mWorkbook;
		}
	
	/**
	 * Gets the column number that this EXcelCell resides in.
	 * @return int Column number that this cell length is located at. 
	 */
	public int getColumn()
		{
			return mColumn;
		}

	/**
	 * Sets the column number that this ExcelCell resides in. 
	 * @param pColumn Column number that this cell resides
	 */

	public void setColumn(int pColumn)
		{
			mColumn = pColumn;
		}

	/**
	 * Gets the 'data' string that resides within this ExcelCell. 
	 * @return String data residing in this ExcelCell.
	 */
	public String getData()
		{
			return mData;
		}
	
	/**
	 * Sets the 'data' string to reside within this ExcelCell.
	 * @param pData The data to set in the ExcelCell. 
	 */
	public void setData(String pData)
		{
			mData = pData;
		}

	/**
	 * Returns the CellStyle instance that this ExcelCell uses. The style is used
	 * to describe how the cell looks. 
	 * @return CellStyle employed by this ExcelCell.
	 */
	public CellStyle getFormat()
		{
			return mFormat;
		}
	
	/**
	 * Sets the ExcelCell's CellStyle instance which describes/controls the ExcelCell look and feel.
	 * @param pFormat The CellStyle instance for this ExcelCell.
	 */
	public void setFormat(CellStyle pFormat)
		{
			mFormat = pFormat;
		}

	/**
	 * Gets the Row in which this ExcelCell resides.
	 * @return int row # of this ExcelCell's location.
	 */
	public int getRow()
		{
			return mRow;
		}
	
	/**
	 * Sets the Row in which this ExcelCell resides.
	 * @param pRow ExcelCell row.
	 */
	public void setRow(int pRow)
		{
			mRow = pRow;
		}
		
	/**
	 * Sets the ExcelCell's characters to bold.
	 * @return boolean success/failure
	 */
	public boolean setBold()
		{
		boolean lSuccess = true;
		
		try
			{
			HSSFFont lFont = null;
			// Reuses an existing matching font. The height is in twips: 200 equals the 10 points
			// set below.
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
		catch( Exception e )
			{
			// A failure leaves the previous font in mFormat.
			lSuccess = false;
			}
		
			return lSuccess;
		}
		
	/**
	 * Sets the background color of the ExcelCell.
	 * 
	 * @param pIndex
	 * @return boolean success/failure
	 */
	public boolean setBackgroundColor( short pIndex )
		{
		boolean lSuccess = true;

		try
			{
			mFormat.setFillForegroundColor(pIndex);
			// A fill color has no visible effect without a fill pattern, so the solid pattern is
			// set together with it.
			mFormat.setFillPattern( HSSFCellStyle.SOLID_FOREGROUND );
			}
		catch(Exception e)
			{
			lSuccess = false;
			}
				
		return lSuccess;
		}
	
	
	
	/**
	 * Sets the Wrap text characteristic of the ExcelCell.
	 * 
	 * @param pToWrap
	 * @return boolean success/failure of this operation
	 */
	public boolean setWrap( boolean pToWrap )
		{
		boolean lSuccess = true;

		try
			{
			mFormat.setWrapText( pToWrap );
			}
		catch( Exception e)
			{
			lSuccess = false;
			}
		
		return lSuccess;
		}

	/**
	 * Sets the border for the cell.
	 * 
	 * @param pBorder
	 *  - TOP_LEFT_CORNER, BOTTOM_RIGHT_CORNER, TOP_RIGHT_CORNER, BOTTOM_LEFT_CORNER, LEFT, RIGHT, TOP, BOTTOM
	 */
	
	public void setBorder(int pBorder)
		{
		
		// Borders are only added, never cleared: calling with TOP and then BOTTOM keeps both.
		switch(pBorder)
			{
			case TOP_LEFT_CORNER:
				mFormat.setBorderTop(HSSFCellStyle.BORDER_THICK);
				mFormat.setBorderLeft(HSSFCellStyle.BORDER_THICK);
				break;
			case BOTTOM_RIGHT_CORNER:
				mFormat.setBorderBottom(HSSFCellStyle.BORDER_THICK);
				mFormat.setBorderRight(HSSFCellStyle.BORDER_THICK);
				break;
			case TOP_RIGHT_CORNER:
				mFormat.setBorderTop(HSSFCellStyle.BORDER_THICK);
				mFormat.setBorderRight(HSSFCellStyle.BORDER_THICK);
				break;
			case BOTTOM_LEFT_CORNER:
				mFormat.setBorderBottom(HSSFCellStyle.BORDER_THICK);
				mFormat.setBorderLeft(HSSFCellStyle.BORDER_THICK);
				break;
			case LEFT:
				mFormat.setBorderLeft(HSSFCellStyle.BORDER_THICK);
				break;
			case RIGHT:
				mFormat.setBorderRight(HSSFCellStyle.BORDER_THICK);
				break;
			case TOP:
				mFormat.setBorderTop(HSSFCellStyle.BORDER_THICK);
				break;
			case BOTTOM:
				mFormat.setBorderBottom(HSSFCellStyle.BORDER_THICK);
				break;
				
			}
		}
	
	
	/**
	 * Offsets may be negative. No bounds check is made.
	 */
	public void translate( int pColumnOffset, int pRowOffset )
		{
		setColumn( getColumn() + pColumnOffset );
		setRow( getRow() + pRowOffset );
		}
	
	
	/**
	 * Creates the HSSFCell for this ExcelCell in the given HSSFSheet
	 * @param pSheet
	 * @return HSSFCell
	 */
	public HSSFCell getLabel(HSSFSheet pSheet)
		{
		HSSFCell lCell = null;

		// Reuse the row if an earlier cell created it; creating it again would replace the row and
		// lose those cells.
		HSSFRow lRow = pSheet.getRow( getRow() );
		if( lRow == null )
			{
			lRow = pSheet.createRow( getRow() );
			}

		// The column is cast to short for the HSSF API, so values above 32767 wrap.
		lCell = lRow.createCell((short)getColumn());
		lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
		
		if(mURL == null)
		{
		lCell.setCellValue( mData );
		}
		else
		{
			//we have a URL so we must hyperlink this 
			
			HSSFFont lFont  = null;
			lFont = getWorkbook().findFont( HSSFFont.BOLDWEIGHT_NORMAL, (short)12, (short)200, "Arial", false, false, HSSFFont.SS_NONE, HSSFFont.U_NONE );	
			if(lFont == null)
			{
			lFont = getWorkbook().createFont();
			
			lFont.setFontHeightInPoints((short)10);
			lFont.setFontName( "Arial" );
			lFont.setBoldweight( HSSFFont.BOLDWEIGHT_NORMAL );
			lFont.setStrikeout( false );
			lFont.setItalic( false );
			lFont.setTypeOffset( HSSFFont.SS_NONE );
			lFont.setUnderline( HSSFFont.U_NONE );
			lFont.setColor((short)12);
			}

			setWrap( true );
			mFormat.setFont( lFont );

			// The link is written as a HYPERLINK formula that shows the fixed label "View Asset"
			// rather than the URL.
			lCell.setCellFormula("HYPERLINK(\""+mURL.toString()+"\",\""+"View Asset"+"\")");
			
		}
		
		// Applied after the link font is set, so the style carries it. The factory returns a
		// cached style when one with the same key exists.
		CellStyleFactory.getInstance().setCellStyle( lCell, getWorkbook(), mFormat );
		
		lCell.setEncoding( HSSFCell.ENCODING_UTF_16 );
		
		return lCell;
		}
	
	
	/**
	 * Sets the column width for this HSSFSheet
	 * 
	 * @param pSheet
	 */
	public void setWidth( HSSFSheet pSheet )
		{
		// Width is in 1/256 of a character: 80 * 128 = 10240, about 40 characters. Every write
		// resets the width of the whole column.
		pSheet.setColumnWidth( (short)getColumn(), (short)(80 * 128) );
		}
	
	/**
	 * writes this ExcelCell to the indicated row/column for this ExcelCell within the specified HSSFSheet.
	 * 
	 * @param pWorksheet
	 */
	public void writeCell( HSSFSheet pWorksheet )
		{
		// Width is set before the cell is created; both only need the column number.
		setWidth( pWorksheet );
		getLabel( pWorksheet );
		}
	
	/**
	 * Writes the name and number of assets in the list to an excelspreadsheet with the right formatting
	 * 
	 * @param pAssetTypeName
	 * @param pAssetCount
	 * @param pWorksheet
	 * @param pWorkbook
	 * @param pTimestamp 
	 * @throws Exception
	 */
	public static void writeHeading(String pAssetTypeName, int pAssetCount, HSSFSheet pWorksheet, HSSFWorkbook pWorkbook, Date pTimestamp )
		throws Exception
		{
				
		// The heading fills row 0, columns 0 to 2. pTimestamp must not be null.
		TextCell lNameLabel = new TextCell( 0, 0, "Type Name: "+pAssetTypeName, pWorkbook );
		TextCell lCountLabel = new TextCell( 1, 0, "Number of Assets: "+pAssetCount, pWorkbook );
		TextCell lDateLabel = new TextCell( 2, 0, "Time of Export: "+pTimestamp.toString(), pWorkbook );
		
		// If setBold fails, the cells are still written, using the plain TextCell font.
		lNameLabel.setBold();
		lCountLabel.setBold();
		lDateLabel.setBold();
		
		lNameLabel.writeCell(pWorksheet);
		lCountLabel.writeCell(pWorksheet);
		lDateLabel.writeCell(pWorksheet);
		}
	
	}

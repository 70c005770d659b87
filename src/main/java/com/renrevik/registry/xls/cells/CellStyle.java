package com.renrevik.registry.xls.cells;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;

/**
 * 
 * This class encaspulates a set of HSSF Excel Cell characteristics that can be used as a
 * holder/creator of custom Excel Cell styles. Used in conjunction with <code>CellStyleFactory</code>,
 * these classes help conserve the number of distinct formatting/font options per Excel Workbook.
 *
 */
public class CellStyle 
	{
	
	/**
	 * Null means no font is applied to the cell; getKey then writes the literal "null" in the
	 * font's place.
	 */
	private HSSFFont mFont = null;
	
	private short mForegroundColor = 9;
	
	private short mFillPattern = HSSFCellStyle.NO_FILL;
	
	private boolean mWrapText = true;
	
	private short mLeftBorder = HSSFCellStyle.BORDER_NONE;
	private short mRightBorder = HSSFCellStyle.BORDER_NONE;
	private short mTopBorder = HSSFCellStyle.BORDER_NONE;
	private short mBottomBorder = HSSFCellStyle.BORDER_NONE;
	
	
	/**
	 * Creates a new CellStyle object.
	 */
	public CellStyle()
		{
            super();
		}
	
	/**
	 * Setters are package-private, so only cells in this package change a style; the factory reads
	 * the values through the public getters.
	 */
	void setFont( HSSFFont pFont )
		{
		mFont = pFont;
		}
	
	void setFillForegroundColor( short pIndex )
		{
		mForegroundColor = pIndex;
		}

	
	void setFillPattern( short pIndex )
		{
		mFillPattern = pIndex;
		}
	
	void setWrapText( boolean pWrap )
		{
                mWrapText = pWrap;
		}
	
	void setBorderLeft( short pBorder )
		{
		mLeftBorder = pBorder;
		}
	void setBorderRight( short pBorder )
		{
		mRightBorder = pBorder;
		}
	void setBorderTop( short pBorder )
		{
		mTopBorder = pBorder;
		}
	void setBorderBottom( short pBorder )
		{
		mBottomBorder = pBorder;
		}	
	
	public short getBottomBorder()
		{
		return mBottomBorder;
		}


	public short getFillPattern() 
		{
		return mFillPattern;
		}


	public HSSFFont getFont() 
		{
		return mFont;
		}


	public short getForegroundColor()
		{
		return mForegroundColor;
		}


	public short getLeftBorder() 
		{
		return mLeftBorder;
		}


	public short getRightBorder()
		{
		return mRightBorder;
		}


	public short getTopBorder()
		{
		return mTopBorder;
		}


	public boolean isWrapText() 
		{
		return mWrapText;
		}

	/**
	 * A String key pertaining to a distinct CellStyle.  
	 * Key is built from Font, BorderBottom/Top/Left/Right, WrapText,
	 * FillPattern and ForegroundColor.
	 * 
	 * @return String key pertaining to unique CellStyle criteria
	 */
	public String getKey()
		{
		StringBuffer lRet = new StringBuffer("");
			
		if( mFont != null )
			{
			lRet.append(mFont.toString());
			}
		else
			{
			lRet.append("null");
			}
		
		// The append order is part of the key. Changing it changes every key, so styles already
		// cached for a workbook are no longer found and duplicates get created.
		lRet.append(this.getBottomBorder()).append(',');
		lRet.append(this.getTopBorder()).append(',');
		lRet.append(this.getLeftBorder()).append(',');
		lRet.append(this.getRightBorder());
		// Adjacent numeric values are separated by commas; the key is only stable while this order
		// and these field types stay the same.
		lRet.append(this.isWrapText());
		lRet.append(this.getFillPattern()).append(',');
		lRet.append(this.getForegroundColor());
					
		return lRet.toString();
		}

		
	
	
	}

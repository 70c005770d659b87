/*
 * Renders the date at the XML mapping as one long-format text cell with the display name as its
 * heading. It uses the same skip, sizing and coloring rules as SingleValue, and a missing date
 * produces nothing.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ExcelCell;
import com.renrevik.registry.xls.cells.TextCell;
import com.renrevik.util.formatter.Formatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SingleValueDate extends DataObject {

    protected Date getValue(){


        // Reads the mapped value as a Date through XQLTool instead of as a string.
        return mXqlObject.getDate(mXMLMapping);


    }

    public void toExcel(HSSFWorkbook pWorkbook) {
        Size lCurrentSize = getSize();
        OffsetPoint lCurrentOffset = getOffset();

        Date value = getValue();

        String lData = null;

        // Only a non-null date is formatted; a null one leaves lData null, and the next check
        // returns early.
        if(null!=value){
            lData = Formatter.formatLongDate(value);
        }
        // A formatted string that is empty or whitespace also ends without a heading or cell.
        if (lData != null) {
            if (!lData.trim().equals("")) {
                lData = lData.trim();
            } else {
                return;
            }
        } else {
            return;
        }

        ExcelCell lDataContent = new TextCell(lCurrentOffset.getXOffset(), lCurrentOffset.getYOffset(), lData, pWorkbook);

        addHeading(lCurrentOffset.getYOffset(), getDisplayName(), pWorkbook);
        lCurrentOffset.setYOffset(lCurrentOffset.getYOffset() + 1);
        // Each rendered date occupies one column and one row.
        lCurrentSize.setWidth(1);
        lCurrentSize.setHeight(1);

        ArrayList lLabels = getLabels();
        lLabels.add(lDataContent);
    }

    public int setColors(int pColorCode, Size pMinSizeNecessary, HSSFWorkbook pWorkbook) {
        ArrayList lCells = getLabels();

        // When nothing was rendered and the minimum height is positive, an empty placeholder cell
        // is colored instead.
        if (lCells.isEmpty() && (pMinSizeNecessary.getHeight() > 0)) {
            lCells.add(new TextCell(0, 0, "", pWorkbook));
        }

        short lBackgroundColor;
        for (Iterator lCellIterator = lCells.iterator(); lCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell) lCellIterator.next();
            if (pColorCode % 2 == 0) {
                lBackgroundColor = EVEN_COLOR;
            } else {
                lBackgroundColor = ODD_COLOR;
            }
            lCell.setBackgroundColor(lBackgroundColor);
        }

        ArrayList lHeadings = getHeadings();


        for (Iterator lHeadingCellIterator = lHeadings.iterator(); lHeadingCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell)lHeadingCellIterator.next();
            if (pColorCode % 2 == 0) {
                lBackgroundColor = EVEN_COLOR;
            } else {
                lBackgroundColor = ODD_COLOR;
            }
            lCell.setBackgroundColor(lBackgroundColor);
        }

        // The returned parity moves forward by the height: 1 after rendering, 0 after skipping.
        return (pColorCode + getSize().getHeight()) % 2;
    }

}

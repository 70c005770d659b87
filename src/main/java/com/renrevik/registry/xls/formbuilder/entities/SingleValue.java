/*
 * Renders the string at the XML mapping as one trimmed value cell with the display name as its
 * heading, and skips null or blank values entirely. setColors colors the cells by parity and can
 * add an empty placeholder cell when the enclosing block needs a minimum height.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ExcelCell;
import com.renrevik.registry.xls.cells.TextCell;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SingleValue extends DataObject {

    protected String getValue(){
        return mXqlObject.getString(mXMLMapping);
    }

    public void toExcel(HSSFWorkbook pWorkbook) {
        Size lCurrentSize = getSize();
        OffsetPoint lCurrentOffset = getOffset();

        String lData = getValue();

        // A null or all-whitespace value returns early, leaving no cells and a size of 0 by 0.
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
        // A rendered value always sets the size to exactly 1 by 1, whatever it was before.
        lCurrentSize.setWidth(1);
        lCurrentSize.setHeight(1);

        ArrayList lLabels = getLabels();
        lLabels.add(lDataContent);
    }

    public int setColors(int pColorCode, Size pMinSizeNecessary, HSSFWorkbook pWorkbook) {
        ArrayList lCells = getLabels();

        // If nothing was rendered but the block needs a height, an empty cell at 0,0 is added so
        // that something is colored. The size stays 0, so the returned parity is unchanged.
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

        // Code 1 with height 1 returns 0; code 1 with height 0 returns 1.
        return (pColorCode + getSize().getHeight()) % 2;
    }


}

/*
 * Renders every categorization under the XML mapping as one row of colon-joined ancestor names,
 * sorted as strings, with the display name as the first row's heading. setColors gives all of its
 * cells one color and flips the parity for the next block only when rows were written.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ExcelCell;
import com.renrevik.registry.xls.cells.TextCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CategorizationPlugin extends DataObject{

    /**
     * Color code 0 paints every cell EVEN_COLOR and returns 1; with no labels it returns 0
     * unchanged.
     */
    public int setColors(int pColorCode, Size pMinSizeNecessary, HSSFWorkbook pWorkbook) {
        short lBackgroundColor;
        ArrayList lCells = getLabels();

        for (Iterator lCellIterator = lCells.iterator(); lCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell)lCellIterator.next();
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

        return (lCells.isEmpty()) ? pColorCode : (pColorCode + 1) % 2;
    }


    public void toExcel(HSSFWorkbook pWorkbook) {

        Size lCurrentSize = getSize();

        ArrayList labels = getLabels();
        OffsetPoint lGroupOffset = getOffset();
        String lCategorizationData;

        // Paths are built as categorization[0], categorization[1] and so on, up to the node count.
        int lCategorizationCount = mXqlObject.getNodeCount(getXMLMapping() + "/categorization");
        List lCategorizations = new ArrayList();

        for(int i=0;i < lCategorizationCount; i++){
             lCategorizations.add(getCategorization(getXMLMapping() + "/categorization[" + i + "]/"));
        }

        if (!lCategorizations.isEmpty()) {
            // Sorting the joined strings orders the rows by their topmost ancestor name first.
            Collections.sort(lCategorizations);

            addHeading(lGroupOffset.getYOffset(), getDisplayName(), pWorkbook);

            int lIndex = 0;

            for (Iterator lCategorizationIterator = lCategorizations.iterator(); lCategorizationIterator.hasNext();) {
                lCategorizationData = (String)lCategorizationIterator.next();
                // Rows after the first get an empty heading, so the display name appears only
                // once.
                if (lIndex > 0) {
                    addHeading(lGroupOffset.getYOffset(), "", pWorkbook);

                }

                ExcelCell lCurrentCell = new TextCell(lGroupOffset.getXOffset(), lGroupOffset.getYOffset(), lCategorizationData, pWorkbook);
                lGroupOffset.setYOffset(lGroupOffset.getYOffset() + 1);
                lCurrentSize.setWidth(Math.max(lCurrentSize.getWidth(), 1));
                // Height becomes the Y offset after this row, not a count of rows: starting at Y
                // 2, two entries leave a height of 4.
                lCurrentSize.setHeight(lGroupOffset.getYOffset());
                labels.add(lCurrentCell);

                lIndex++;
            }
        }


    }

    /**
     * Recurses through each super/categorization and prefixes the ancestor's result, so a chain
     * Top, Parent, Child yields "Top:Parent:Child". The recursion stops at the first level that
     * has no super node.
     */
    private String getCategorization(String pRoot){
        String lCategorizationData = "";
        lCategorizationData = lCategorizationData + mXqlObject.getString(pRoot + "name");

        if(mXqlObject.getNodeCount(pRoot + "super/categorization") > 0){
            lCategorizationData = getCategorization(pRoot + "super/categorization/") + ":" + lCategorizationData;
        }
        return lCategorizationData;
    }


}

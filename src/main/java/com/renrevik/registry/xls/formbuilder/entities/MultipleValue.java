/*
 * Repeats SingleValue once for each occurrence of a child mapping, stacking their rows under a
 * single display-name heading and adding their labels and heights into this block. Every child
 * shares this block's offset object, so each one starts on the row the previous one left.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ExcelCell;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.NodeList;

public class MultipleValue extends DataObject {

    public void toExcel(HSSFWorkbook pWorkbook) {

        try {

            OffsetPoint lGroupOffset = getOffset();

            NodeList lChild = getParentNode().getChildNodes();
            // The first child of the definition node must carry an xml-mapping attribute;
            // otherwise the catch below prints the error and nothing is rendered.
            String lBaseNode = getXMLMapping() + "/" + lChild.item(0).getAttributes().getNamedItem("xml-mapping").getNodeValue();
            int lCount = mXqlObject.getNodeCount(lBaseNode);

            // With no occurrences, no heading or label is added and the size stays unchanged.
            if (lCount > 0) {
                addHeading(lGroupOffset.getYOffset(), getDisplayName(), pWorkbook);
            }


            for (int lIndex = 0; lIndex < lCount; lIndex++) {
                SingleValue lSingleValue = new SingleValue();
                lSingleValue.setParentNode(getParentNode());
                lSingleValue.setDataNode(mXqlObject, lBaseNode + "[" + lIndex + "]");
                // The offset is passed by reference, so the child's row advance moves this block's
                // offset as well.
                lSingleValue.setOffset(lGroupOffset);

                if (lGroupOffset.getYOffset() > 0) {
                    addHeading(lGroupOffset.getYOffset(), "", pWorkbook);
                }

                lSingleValue.toExcel(pWorkbook);

                ArrayList lTmpLabels = lSingleValue.getLabels();
                Size singleValueSize = lSingleValue.getSize();
                // A child whose value is blank keeps its size of 0 by 0 and adds no rows.
                getSize().setHeight(getSize().getHeight() + singleValueSize.getHeight());
                getSize().setWidth(Math.max(getSize().getWidth(), singleValueSize.getWidth()));

                ArrayList lLabels = getLabels();
                lLabels.addAll(lTmpLabels);

            }
        } catch (Exception lException) {
            lException.printStackTrace();
        }
    }

    /**
     * Gives every label and heading one color from the parity of pColorCode, for example 0 gives
     * EVEN_COLOR and returns 1. With no labels it returns the code unchanged.
     */
    public int setColors(int pColorCode, Size pMinSizeNecessary, HSSFWorkbook pWorkbook) {

        ArrayList lCells = getLabels();
        ArrayList lHeadings = getHeadings();

        int lColorOffset = pColorCode;

        short lBackgroundColor;
        int lIndex = 0;

        for (Iterator lCellIterator = lCells.iterator(); lCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell)lCellIterator.next();
            if (pColorCode % 2 == 0) {
                lBackgroundColor = EVEN_COLOR;
            } else {
                lBackgroundColor = ODD_COLOR;
            }
            lCell.setBackgroundColor(lBackgroundColor);
            lIndex++;
        }

        for (Iterator lHeadingCellIterator = lHeadings.iterator(); lHeadingCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell)lHeadingCellIterator.next();
            if (pColorCode % 2 == 0) {
                lBackgroundColor = EVEN_COLOR;
            } else {
                lBackgroundColor = ODD_COLOR;
            }
            lCell.setBackgroundColor(lBackgroundColor);
        }

        return (lCells.isEmpty()) ? lColorOffset : (lColorOffset + 1) % 2;

    }


}

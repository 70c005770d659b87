/*
 * Writes an asset's name, description and, when two settings allow it, its registration status as
 * consecutive label rows, each with a heading in column 0. toExcel reads the asset from getEntity,
 * so setEntity must be called first. It moves the shared offset down one row per field and grows
 * the size to match. setColors then stripes each cell by the parity of its row plus the incoming
 * color code, and returns the parity the next block should start from.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.RegistrationStatus;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.Size;
import com.renrevik.registry.xls.cells.ExcelCell;
import com.renrevik.registry.xls.cells.TextCell;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Node;

public class AssetHeaderPlugin extends DataObject  {

     /**
      * The reflective newInstance in ExcelElementGeneratorFactory, which is in this same package,
      * can reach this package-private constructor.
      */
     AssetHeaderPlugin(){
    }


    /**
     * Size and offset are kept by reference, so the row advances in toExcel also move the caller's
     * OffsetPoint.
     */
    public AssetHeaderPlugin(String pDisplayName, Size pGroupSize, 
                        OffsetPoint pGroupOffset, Node pParentNode){
        setDisplayName(pDisplayName);
        setSize(pGroupSize);
        setOffset(pGroupOffset);
        setLabels(new ArrayList());
        setParentNode(pParentNode);
        setHeadings(new ArrayList());
    }

    public void toExcel(HSSFWorkbook pWorkbook) {

        Size lCurrentSize = getSize();
        OffsetPoint lCurrentOffset = getOffset();



        // Throws ClassCastException unless setEntity was given an Asset.
        Asset lAsset = (Asset)getEntity();

        addHeading(lCurrentOffset.getYOffset(), "Name", pWorkbook);
        ExcelCell lNameCell = new TextCell(lCurrentOffset.getXOffset(), lCurrentOffset.getYOffset(), lAsset.getDisplayName(), pWorkbook);
        // Each field takes one row: starting at Y 4, name and description leave Y at 6 and the
        // height raised by 2.
        lCurrentOffset.setYOffset(lCurrentOffset.getYOffset() + 1);
        lCurrentSize.setHeight(lCurrentSize.getHeight() + 1);
        lCurrentSize.setWidth(Math.max(lCurrentSize.getWidth(), 1));
        getLabels().add(lNameCell);

        addHeading(lCurrentOffset.getYOffset(), "Description", pWorkbook);
        ExcelCell lDescriptionCell = new TextCell(lCurrentOffset.getXOffset(), lCurrentOffset.getYOffset(), lAsset.getDescription(), pWorkbook);
        lCurrentOffset.setYOffset(lCurrentOffset.getYOffset() + 1);
        lCurrentSize.setHeight(lCurrentSize.getHeight() + 1);
        getLabels().add(lDescriptionCell);

        // The status row is added only when both settings are true.
        boolean inProgressVisible=SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress.visible") && SettingsBroker.getInstance().getBooleanSetting("cmee.asset.in-progress");
        if (inProgressVisible){
          addHeading(lCurrentOffset.getYOffset(), "Registration Status", pWorkbook);
          RegistrationStatus lRegistrationStatus = RegistrationStatusFactory.getInstance().get(lAsset.getRegistrationStatus());
          ExcelCell lRegistrationStatusCell = new TextCell(lCurrentOffset.getXOffset(), lCurrentOffset.getYOffset(),lRegistrationStatus.toString(), pWorkbook);
          lCurrentOffset.setYOffset(lCurrentOffset.getYOffset() + 1);
          lCurrentSize.setHeight(lCurrentSize.getHeight() + 1);
          getLabels().add(lRegistrationStatusCell);
        }

    }

    /**
     * Sets the background color of each cell based on the supplied color value
     * @param pColorCode The color code to set the background color of this object's cells
     * @param pMinSizeNecessary This is used when an object with zero extent appears in a block.
     *                          It is added to it to make work/print correctly.
     */
    public int setColors(int pColorCode, Size pMinSizeNecessary, HSSFWorkbook pWorkbook) {

        short lBackgroundColor;

        ArrayList lCells = getLabels();

        for (Iterator lCellIterator = lCells.iterator(); lCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell)lCellIterator.next();

            // Row parity gives stripes: with color code 1, row 2 sums to 3 and gets ODD_COLOR, and
            // row 3 gets EVEN_COLOR.
            if ((pColorCode + lCell.getRow()) % 2 == 0) {
                lBackgroundColor = EVEN_COLOR;
            } else {
                lBackgroundColor = ODD_COLOR;
            }
            lCell.setBackgroundColor(lBackgroundColor);
        }

        ArrayList lHeadings = getHeadings();
        for (Iterator lHeadingCellIterator = lHeadings.iterator(); lHeadingCellIterator.hasNext();) {
            ExcelCell lCell = (ExcelCell)lHeadingCellIterator.next();

            // Each heading sits on its value's row, so both get the same color.
            if ((pColorCode + lCell.getRow()) % 2 == 0) {
                lBackgroundColor = EVEN_COLOR;
            } else {
                lBackgroundColor = ODD_COLOR;
            }
            lCell.setBackgroundColor(lBackgroundColor);
        }
        // Color code 0 with height 3 returns 1, so the next block carries on the alternation.
        return (pColorCode+getSize().getHeight()) % 2;

    }
}

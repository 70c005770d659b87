/*
 * Exports assets to an HSSF workbook file and refuses every import. encode groups the assets by
 * type ID in first-seen order and has writeSheet build one sheet per type, checking the job for
 * cancellation before each sheet. writeSheet lays the viewer's groups and fields down the rows:
 * one generator per asset and field fills that asset's column, and the tallest generator sets the
 * row headings and the height of the block. The finished workbook goes to a temp file, and its
 * path is returned.
 */
package com.renrevik.registry.xls;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.factory.AssetTypeFactory;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IImportSaver;
import com.renrevik.cmee.openapi.service.subsystem.impexp.IPayloadTranslator;
import com.renrevik.cmee.openapi.service.subsystem.impexp.MapOfEntities;
import com.renrevik.cmee.settings.ImpExpSection;
import com.renrevik.db.DBconnection;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.framework.databeans.JobBean;
import com.renrevik.framework.exception.ImportExportCanceledException;
import com.renrevik.framework.exception.ImportExportException;
import com.renrevik.registry.xls.cells.CellStyleFactory;
import com.renrevik.registry.xls.cells.EntityColumnHeaderCell;
import com.renrevik.registry.xls.cells.ExcelCell;
import com.renrevik.registry.xls.cells.GroupHeaderCell;
import com.renrevik.registry.xls.formbuilder.entities.DataObject;
import com.renrevik.registry.xls.formbuilder.entities.ExcelElementGeneratorFactory;
import com.renrevik.util.ParameterProviderImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The "excel" export format: a worksheet per asset type with a column per asset. Under the heading
 * row and the asset links, each group of the type's viewer XML gets a header row and then, field by
 * field, the rows its generator writes; the headings stand in column 0. Excel payloads cannot be
 * imported.
 */
public class ExcelTranslator implements IPayloadTranslator {

    /**
     * Always fails with an ImportExportException wrapping UnsupportedOperationException, whatever
     * the input.
     */
    public MapOfEntities decode(DBconnection pConn, InputStream pPayload, JobBean pJob,
                                ParameterProviderImpl pProvider, IImportSaver pImportSaver)
        throws ImportExportCanceledException, ImportExportException {
        throw new ImportExportException(new UnsupportedOperationException("Excel payloads cannot be imported."));
    }

    /**
     * Writes the assets of pMapOfEntities (other entities are left out) to a workbook file in the
     * export temp folder; the caller deletes it.
     */
    public File encode(DBconnection pConn, MapOfEntities pMapOfEntities, JobBean pJob, ParameterProviderImpl pQualProvider)
        throws ImportExportCanceledException, ImportExportException {
        // Only the entity list under Asset's hash is read; a missing or empty list ends the export
        // with 10300 before any workbook is made.
        List lAssets = pMapOfEntities.getEntities(MapOfEntities.calculateEntityHash(Asset.class));
        if (lAssets == null || lAssets.isEmpty()) {
            throw new ImportExportException(10300);
        }
        // a sheet has 256 columns, one per asset after the headings
        if (lAssets.size() > SettingsBroker.getInstance().getIntSetting(ImpExpSection.IMPEXP_MAX_XLS_EXPORT_SIZE)) {
            // The limit applies to all assets counted together, across every type, even though
            // each type gets its own sheet.
            throw new ImportExportException(10402);
        }
        // LinkedHashMap keeps types in the order their first asset appears, and that becomes the
        // sheet order; assets of types A, B, A give sheet A with two columns, then sheet B with
        // one.
        Map lByType = new LinkedHashMap();
        for (Iterator i = lAssets.iterator(); i.hasNext();) {
            Asset lAsset = (Asset) i.next();
            Long lTypeID = new Long(lAsset.getTypeID());
            if (!lByType.containsKey(lTypeID)) {
                lByType.put(lTypeID, new ArrayList());
            }
            ((List) lByType.get(lTypeID)).add(lAsset);
        }

        HSSFWorkbook lWorkbook = new HSSFWorkbook();
        FileOutputStream lOut = null;
        try {
            Date lNow = new Date();
            for (Iterator i = lByType.entrySet().iterator(); i.hasNext();) {
                // The job is reloaded before each sheet, so a cancel takes effect at the next
                // type, never partway through a sheet.
                pJob.refresh();
                if (pJob._isCancelled()) {
                    throw new ImportExportCanceledException(102);
                }
                Map.Entry lEntry = (Map.Entry) i.next();
                AssetType lType = AssetTypeFactory.getInstance().get(pConn, ((Long) lEntry.getKey()).longValue());
                writeSheet(pConn, lWorkbook, lType, (List) lEntry.getValue(), lNow);
            }
            String lDir = SettingsBroker.getInstance().getStringSetting("cmee.extframework.export.tempfile");
            // Without the temp-folder setting, the JVM's default temp directory is used.
            File lFile = (lDir != null) ? File.createTempFile("Export", ".xls", new File(lDir)) : File.createTempFile("Export", ".xls");
            lOut = new FileOutputStream(lFile);
            lWorkbook.write(lOut);
            return lFile;
        } catch (ImportExportCanceledException iece) {
            throw iece;
        } catch (ImportExportException iee) {
            throw iee;
        } catch (Exception e) {
            throw new ImportExportException(e);
        } finally {
            // Runs on success and on failure alike, so removeStyle is called for this workbook
            // either way; a failure to close the stream is ignored.
            CellStyleFactory.getInstance().removeStyle(lWorkbook);
            try {
                if (lOut != null) {
                    lOut.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The order of pAssets sets the column order: asset i goes to column i + 1, and column 0 holds
     * the headings.
     */
    private void writeSheet(DBconnection pConn, HSSFWorkbook pWorkbook, AssetType pType, List pAssets, Date pNow)
        throws Exception {
        String lName = pType.getName();
        String lSheetName = lName.length() > 31 ? lName.substring(0, 31) : lName;
        // While the name is taken, suffixes ~2, ~3 and so on are tried, with the name trimmed so
        // name plus suffix still fit in 31 characters. Two types named Servers give sheets Servers
        // and Servers~2; a repeated 40-character name gives its first 29 characters plus ~2.
        for (int n = 2; pWorkbook.getSheetIndex(lSheetName) >= 0; n++) {
            String lSuffix = "~" + n;
            lSheetName = (lName.length() + lSuffix.length() > 31 ? lName.substring(0, 31 - lSuffix.length()) : lName) + lSuffix;
        }
        HSSFSheet lSheet = pWorkbook.createSheet(lSheetName);
        ExcelCell.writeHeading(lName, pAssets.size(), lSheet, pWorkbook, pNow);

        // Each asset gets its own XQLTool holding only that asset's XML under cmee/assets, and its
        // generators read from it through the field's xml-mapping.
        XQLTool[] lData = new XQLTool[pAssets.size()];
        for (int i = 0; i < lData.length; i++) {
            Asset lAsset = (Asset) pAssets.get(i);
            EntityColumnHeaderCell lHeader = new EntityColumnHeaderCell(i + 1, 1, lAsset, pWorkbook);
            lHeader.setAssetID(lAsset.getID());
            lHeader.writeCell(lSheet);
            lData[i] = new XQLTool();
            lData[i].setXML("<cmee><assets>" + lAsset.toXML(pConn) + "</assets></cmee>");
        }

        XQLTool lViewer = new XQLTool();
        // the generators take a field's first child as its item, so no text may stand between elements
        lViewer.setXML(pType.getViewerXML().replaceAll(">\\s+<", "><"));
        // Row 1 holds the asset headers, so group content starts at row 2.
        int lRow = 2;
        // The stripe colour code carries across fields and groups; each block starts from the code
        // the previous tallest generator returned.
        int lColorCode = 0;
        int lGroupCount = lViewer.getNodeCount("/cmee/groups/group");
        for (int g = 0; g < lGroupCount; g++) {
            Node lGroup = lViewer.getNode("/cmee/groups/group[" + g + "]");
            // The group header row is reserved here but written only once its fields are known to
            // produce rows.
            int lGroupRow = lRow++;
            NodeList lFields = lGroup.getChildNodes();
            for (int f = 0; f < lFields.getLength(); f++) {
                // each asset's generator writes at (0,0) and is moved to its column and this row
                Node lField = lFields.item(f);
                DataObject[] lObjects = new DataObject[lData.length];
                DataObject lTallest = null;
                for (int i = 0; i < lData.length; i++) {
                    lObjects[i] = ExcelElementGeneratorFactory.getInstance().getElementGenerator(lField);
                    // When the factory has no generator for the field at the first asset, lTallest
                    // stays null and the field is skipped below.
                    if (lObjects[i] == null) {
                        break;
                    }
                    lObjects[i].setParentNode(lField);
                    lObjects[i].setEntity((Asset) pAssets.get(i));
                    lObjects[i].setDisplayName(attribute(lField, "display-name"));
                    lObjects[i].setDataNode(lData[i], attribute(lField, "xml-mapping"));
                    lObjects[i].toExcel(pWorkbook);
                    // The strict comparison keeps the earliest of equal heights; heights 2, 3, 3
                    // pick the second asset's generator.
                    if (lTallest == null || lObjects[i].getSize().getHeight() > lTallest.getSize().getHeight()) {
                        lTallest = lObjects[i];
                    }
                }
                if (lTallest == null || lTallest.getSize().getHeight() == 0) {
                    continue;
                }
                // one stripe colour for the block; the tallest one's headings label its rows
                int lNextColorCode = lColorCode;
                for (int i = 0; i < lObjects.length; i++) {
                    // Every block is coloured to the tallest block's size, so shorter columns are
                    // striped over the same rows.
                    int lCode = lObjects[i].setColors(lColorCode, lTallest.getSize(), pWorkbook);
                    if (lObjects[i] == lTallest) {
                        lNextColorCode = lCode;
                    }
                    write(lObjects[i].getLabels(), i + 1, lRow, lSheet);
                }
                write(lTallest.getHeadings(), 0, lRow, lSheet);
                lColorCode = lNextColorCode;
                // The row advances by the tallest block; heights 1, 4, 2 move it down 4, and
                // nothing is written below the shorter columns.
                lRow += lTallest.getSize().getHeight();
            }
            // Only the reserved header row was used, so resetting lRow lets the next group reuse
            // that row.
            if (lRow == lGroupRow + 1) {
                // nothing to show in this group: no header either
                lRow = lGroupRow;
                continue;
            }
            // The group name goes in column 0 and an empty header cell over each asset column.
            new GroupHeaderCell(0, lGroupRow, attribute(lGroup, "name"), pWorkbook).writeCell(lSheet);
            for (int i = 0; i < lData.length; i++) {
                new GroupHeaderCell(i + 1, lGroupRow, "", pWorkbook).writeCell(lSheet);
            }
        }
    }

    /**
     * Calls translate on the listed cells themselves to shift them by pColumn and pRow, then
     * writes each one to the sheet.
     */
    private static void write(List pCells, int pColumn, int pRow, HSSFSheet pSheet) {
        for (Iterator i = pCells.iterator(); i.hasNext();) {
            ExcelCell lCell = (ExcelCell) i.next();
            lCell.translate(pColumn, pRow);
            lCell.writeCell(pSheet);
        }
    }

    /**
     * Returns null for a missing attribute, and callers pass that null on unchanged.
     */
    private static String attribute(Node pNode, String pName) {
        Node lAttribute = pNode.getAttributes().getNamedItem(pName);
        return (lAttribute == null) ? null : lAttribute.getNodeValue();
    }
}

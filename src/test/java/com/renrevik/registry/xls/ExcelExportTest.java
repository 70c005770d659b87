/*
 * Creates two assets over the OpenAPI, exports them as an excel job and reads the returned bytes
 * as an HSSF workbook, then checks the first three columns of the Component sheet as text. It then
 * lowers the export size setting to one, exports the same two assets again and expects the job to
 * fail. The private export helper starts a job and polls its status until it finishes. The private
 * asset helper creates an asset, then sets its description and keywords through a separate update.
 */
package com.renrevik.registry.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.CoreDb;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.service.RexAPI;
import com.renrevik.cmee.openapi.service.RexClient;
import com.renrevik.cmee.settings.ImpExpSection;
import com.renrevik.framework.databeans.JobBean;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The "excel" export over the OpenAPI (exportExecute in the running application): a workbook with
 * a sheet per asset type, the exported assets side by side in its columns; no more assets than the
 * settings allow.
 */
public class ExcelExportTest {

    @Test
    public void exportsTheAssetsAsAWorkbook() throws Exception {
        AuthTokenBean lAdmin = RexClient.admin();
        Asset lOne = asset(lAdmin, "XlsOne", "first of two", new String[] { "alpha", "beta" });
        Asset lTwo = asset(lAdmin, "XlsTwo", "second of two", new String[] { "gamma" });
        // The query selects both new assets by their ids under the asset entity type, so the sheet
        // should count exactly these two.
        String lQuery = "<entitytypes><entitytype type=\"asset\"><entities><entity id=\"" + lOne.getID() + "\"/><entity id=\""
            + lTwo.getID() + "\"/></entities></entitytype></entitytypes>";
        JobBean lJob = export(lAdmin, lQuery);
        assertEquals("completed", lJob.getState());
        // The job itself is handed back to fetch its results, and the result is read directly as
        // workbook bytes.
        byte[] lPayload = RexClient.call(byte[].class, "exportGetResultsB64", lAdmin, lJob);

        // the sheet as text: a line per row, "|" after each of the first three cells
        HSSFSheet lSheet = new HSSFWorkbook(new ByteArrayInputStream(lPayload)).getSheet("Component");
        StringBuilder lText = new StringBuilder();
        // getLastRowNum is the index of the last row, not a count, so the loop runs up to and
        // including it.
        for (int r = 0; r <= lSheet.getLastRowNum(); r++) {
            HSSFRow lRow = lSheet.getRow(r);
            for (short c = 0; c < 3; c++) {
                // getRow gives null for a row that was never written, so a gap row prints as
                // "|||". Only string cells give text; numeric or blank cells add an empty field.
                HSSFCell lCell = lRow == null ? null : lRow.getCell(c);
                lText.append(lCell != null && lCell.getCellType() == HSSFCell.CELL_TYPE_STRING ? lCell.getRichStringCellValue().getString() : "").append('|');
            }
            lText.append('\n');
        }
        // The fragments must appear in this order. In the Keywords fragment, the first asset's
        // second keyword goes on the next row, with an empty label cell and an empty third cell,
        // because the second asset has only one keyword.
        String[] lInOrder = { "Type Name: Component|Number of Assets: 2|", "Overview|||\nName|XlsOne (1.0)|XlsTwo (1.0)|\n"
            + "Description|first of two|second of two|\n", "Taxonomy|||\n", "Keywords|alpha|gamma|\n|beta||\n" };
        // After each match, the search start moves past the matched fragment, because the update
        // step reads the length before i is incremented. For example, the first fragment is 41
        // characters long, so if it is found at 0, the next search starts at 41.
        for (int i = 0, lAt = 0; i < lInOrder.length; lAt += lInOrder[i++].length()) {
            lAt = lText.indexOf(lInOrder[i], lAt);
            assertTrue(lInOrder[i] + " in\n" + lText, lAt >= 0);
        }

        // more assets than a sheet may take
        CoreDb.setting(ImpExpSection.IMPEXP_MAX_XLS_EXPORT_SIZE, "1");
        try {
            lJob = export(lAdmin, lQuery);
        } finally {
            // The limit goes back to 250 in finally, so a throwing export still leaves the setting
            // as other tests expect.
            CoreDb.setting(ImpExpSection.IMPEXP_MAX_XLS_EXPORT_SIZE, "250");
        }
        // Two assets are more than the limit of one, so the job must end failed rather than
        // completed, with 10402 in its message.
        assertEquals("failed", lJob.getState());
        assertTrue(lJob.getErrorMsg(), lJob.getErrorMsg().contains("10402"));
    }

    private static JobBean export(AuthTokenBean pAdmin, String pQuery) throws Exception {
        // Starts the export job for the given query with otherwise fixed arguments; the returned
        // bean is what each status call takes and replaces.
        JobBean lJob = RexClient.call(JobBean.class, "exportExecute", pAdmin, "excel", new String[0], "excel test", "default", pQuery);
        // Polls at most 120 times, 250 ms apart, so about 30 seconds. A job still unfinished after
        // that is returned as it is, and the caller's state assertion then fails.
        for (int i = 0; i < 120 && lJob._isNotFinished(); i++) {
            Thread.sleep(250);
            lJob = RexClient.call(JobBean.class, "exportStatus", pAdmin, lJob);
        }
        return lJob;
    }

    private static Asset asset(AuthTokenBean pAdmin, String pName, String pDescription, String[] pKeywords) throws Exception {
        RexAPI lApi = new RexAPI();
        Asset lAsset = lApi.assetCreate(pAdmin, pName, "1.0", 1);
        lAsset.setDescription(pDescription);
        lAsset.setKeywords(pKeywords);
        // The description and keywords are set only on the returned object, so they reach the
        // registry only through this update.
        lApi.assetUpdate(pAdmin, lAsset);
        return lAsset;
    }
}

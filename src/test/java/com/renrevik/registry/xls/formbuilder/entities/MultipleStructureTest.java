/*
 * Parses a multiple-structure definition with two single-value fields, then takes its generator
 * from the factory. The generator is pointed at XML holding two contact entries, the second
 * without a mail, and starts at offset (1, 4). After toExcel writes into a fresh workbook, the
 * test checks the labels, headings, size and final offset the generator keeps.
 */
package com.renrevik.registry.xls.formbuilder.entities;

import static org.junit.Assert.assertEquals;

import com.quanevik.xml.XQLTool;
import com.renrevik.registry.xls.OffsetPoint;
import com.renrevik.registry.xls.cells.ExcelCell;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class MultipleStructureTest {

  /** Each occurrence writes one row per filled field, in field order, moving the shared offset. */
  @Test
  public void writesTheFieldsOfEachOccurrence() throws Exception {
    Node lDef = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
        "<multiple-structure display-name=\"Contacts\" xml-mapping=\"c\"><multiple-structure-item display-name=\"Contact\" xml-mapping=\"contact\">"
        + "<single-value display-name=\"Name\" xml-mapping=\"name\"/><single-value display-name=\"Mail\" xml-mapping=\"mail\"/>"
        + "</multiple-structure-item></multiple-structure>"))).getDocumentElement();
    XQLTool lXql = new XQLTool();
    lXql.setXML("<c><contact><name>Ann</name><mail>a@x</mail></contact><contact><name>Bo</name></contact></c>");
    MultipleStructure lStructure = (MultipleStructure) ExcelElementGeneratorFactory.getInstance().getElementGenerator(lDef);
    // The definition element serves both to pick the generator and as its parent node.
    lStructure.setParentNode(lDef);
    lStructure.setDataNode(lXql, "/c");
    lStructure.setOffset(new OffsetPoint(1, 4));

    lStructure.toExcel(new HSSFWorkbook());

    // Starting at y 4, the first entry fills rows 4 and 5, and the second fills only row 6 because
    // its mail is missing. That makes three labels and a height of 3, and leaves the offset at 7.
    assertEquals(3, lStructure.getLabels().size());
    assertEquals("Bo", ((ExcelCell) lStructure.getLabels().get(2)).getData());
    assertEquals(6, ((ExcelCell) lStructure.getLabels().get(2)).getRow());
    // Headings hold the fields' display names in field order, so index 1 is the second field.
    assertEquals("Mail", ((ExcelCell) lStructure.getHeadings().get(1)).getData());
    assertEquals(3, lStructure.getSize().getHeight());
    assertEquals(7, lStructure.getOffset().getYOffset());
  }
}

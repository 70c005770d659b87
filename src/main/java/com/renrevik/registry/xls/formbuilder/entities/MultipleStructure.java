package com.renrevik.registry.xls.formbuilder.entities;

import com.renrevik.registry.xls.OffsetPoint;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes each occurrence of a structure as the rows of its item's fields, one field after the
 * other, each field written by the generator its node type selects. The block is coloured as one
 * stripe, like MultipleValue.
 */
public class MultipleStructure extends MultipleValue {

    public void toExcel(HSSFWorkbook pWorkbook) {

        try {

            OffsetPoint lGroupOffset = getOffset();

            // The first multiple-structure-item child defines the fields; without one nothing is
            // written.
            Node lItem = null;
            NodeList lKids = getParentNode().getChildNodes();
            for (int i = 0; i < lKids.getLength() && lItem == null; i++) {
                if (lKids.item(i).getNodeName().equalsIgnoreCase("multiple-structure-item")) {
                    lItem = lKids.item(i);
                }
            }
            if (lItem == null) {
                return;
            }
            // Mapping "contacts" with item mapping "contact" reads contacts/contact[0], [1], ...
            String lBaseNode = getXMLMapping() + "/" + lItem.getAttributes().getNamedItem("xml-mapping").getNodeValue();
            int lCount = mXqlObject.getNodeCount(lBaseNode);
            NodeList lFields = lItem.getChildNodes();

            for (int lIndex = 0; lIndex < lCount; lIndex++) {
                for (int f = 0; f < lFields.getLength(); f++) {
                    Node lField = lFields.item(f);
                    if (lField.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    // Field types without a generator are left out.
                    DataObject lChild = ExcelElementGeneratorFactory.getInstance().getElementGenerator(lField);
                    if (lChild == null) {
                        continue;
                    }
                    lChild.setParentNode(lField);
                    lChild.setEntity(getEntity());
                    lChild.setDisplayName(lField.getAttributes().getNamedItem("display-name").getNodeValue());
                    lChild.setDataNode(mXqlObject, lBaseNode + "[" + lIndex + "]/" + lField.getAttributes().getNamedItem("xml-mapping").getNodeValue());
                    // The shared offset moves down by the rows each field writes.
                    lChild.setOffset(lGroupOffset);
                    lChild.toExcel(pWorkbook);

                    getHeadings().addAll(lChild.getHeadings());
                    getLabels().addAll(lChild.getLabels());
                    getSize().setHeight(getSize().getHeight() + lChild.getSize().getHeight());
                    getSize().setWidth(Math.max(getSize().getWidth(), lChild.getSize().getWidth()));
                }
            }
        } catch (Exception lException) {
            lException.printStackTrace();
        }
    }
}

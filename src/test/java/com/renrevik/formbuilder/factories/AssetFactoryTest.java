/*
 * Feeds small display definitions through an XQLTool into AssetFactory.getAssetMapObject. Each
 * must be read without error, and an XML comment node must not become a data map object of its
 * own. This holds whether the comment sits directly in a group or inside a multiple-structure
 * item.
 */
package com.renrevik.formbuilder.factories;

import static org.junit.Assert.assertEquals;

import com.quanevik.xml.XQLTool;
import com.renrevik.formbuilder.entities.xml.AssetMapObject;

import org.junit.Test;

/**
 * A display definition is read into a map object, group by group.
 */
public class AssetFactoryTest {

    @Test
    public void aCommentInAGroupIsSkipped() throws Exception {
        XQLTool lXql = new XQLTool();
        lXql.setXML("<cmee><groups><group name=\"G\"><!-- the name -->"
            + "<single-value display-name=\"Name\" xml-mapping=\"/cmee/assets/asset/mandatory-data/name\"/></group></groups></cmee>");
        AssetMapObject lMap = AssetFactory.getAssetMapObject(lXql);
        // A count of 1 means the single value was read and the comment node beside it was not
        // taken as a second entry.
        assertEquals(1, lMap.getGroups()[0].getDataMapObjects().length);
    }

    @Test
    public void aCommentInAMultipleStructureItemIsSkipped() throws Exception {
        XQLTool lXql = new XQLTool();
        lXql.setXML("<cmee><groups><group name=\"G\"><multiple-structure display-name=\"Authors\" xml-mapping=\"authors\">"
            + "<multiple-structure-item display-name=\"Author\" xml-mapping=\"author\"><!-- who wrote it -->"
            + "<single-value display-name=\"Name\" xml-mapping=\"name\"/></multiple-structure-item></multiple-structure></group></groups></cmee>");
        AssetMapObject lMap = AssetFactory.getAssetMapObject(lXql);
        // The group's one entry is the multiple structure; the comment nested in its item must be
        // passed over while the structure is still built.
        assertEquals(1, lMap.getGroups()[0].getDataMapObjects().length);
    }
}

/*
 * Checks AssetSearch with lists of SearchItem criteria. One test compares criteria for duplicates
 * without a database; the others open their own connection, write the rows a search needs straight
 * into tables through the sql helper, and run assetSearch. The setting for searching indexed
 * fields is always set back to false in a finally block, since a test that switched it on would
 * otherwise leave it on for later tests. Each connection is released in a finally block, as this
 * class has no @After method.
 */
package com.renrevik.cmee.factory;

import static com.renrevik.cmee.CoreDb.asset;
import static com.renrevik.cmee.CoreDb.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.db.DBnativeConnection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchItemTest {

  /** A criterion repeated with the same field, query type, value and qualifier is a duplicate. */
  @Test
  public void duplicatesNeedAllFourPartsEqual() {
    // One criterion is built with four parts and one with three, so each kind is checked as a
    // duplicate.
    List lCriteria = new ArrayList();
    lCriteria.add(new SearchItem("name", "like", "abc", "AND"));
    lCriteria.add(new SearchItem("submittedbyid", "is not", null));
    AssetSearch lSearch = new AssetSearch();

    assertTrue(lSearch.isDuplicate(lCriteria, new SearchItem("name", "like", "abc", "AND")));
    assertTrue(lSearch.isDuplicate(lCriteria, new SearchItem("submittedbyid", "is not", null)));
    // Changing any one of value, query type or qualifier is enough to make the criterion new.
    assertFalse(lSearch.isDuplicate(lCriteria, new SearchItem("name", "like", "abcd", "AND")));
    assertFalse(lSearch.isDuplicate(lCriteria, new SearchItem("name", "eq", "abc", "AND")));
    assertFalse(lSearch.isDuplicate(lCriteria, new SearchItem("name", "like", "abc", "OR")));
  }

  /**
   * The general search, with the import source and the name as well, also finds an asset by a metadata field marked for it and
   * (when the setting says so) by an indexed field of its asset type.
   */
  @Test
  public void generalSearchWithTheImportSourceFindsByMetadataAndByIndexedFields() throws Exception {
    DBconnection lConn = new DBconnection("SearchItemTest");
    try {
      Asset lStriped = asset(lConn, "Striped search asset");
      // getNextID supplies the key for each inserted row.
      long lXpath = lConn.getNextID("METADATAXPATHS");
      sql(lConn, "insert into metadataxpaths (id, xpath) values (?, '/properties/stripes')", lXpath);
      // The xpath is marked for general search but not advanced search, for entity type 100, and
      // the index row holds 'zebra' for the striped asset.
      sql(lConn, "insert into metadatasearchablefields (generalsearch, advancedsearch, entitytypedefid, xpathid) values (1, 0, 100, ?)", lXpath);
      sql(lConn, "insert into metadataindex (id, entityid, entitytypedefid, xpathid, strval) values (?, ?, 100, ?, 'zebra')",
          lConn.getNextID("METADATAINDEX"), lStriped.getID(), lXpath);
      // The general value, the name and the import source are combined, and exactly one asset must
      // match.
      assertEquals(lStriped.getID(), search(lConn, "zebra", "striped search"));

      Asset lSpotted = asset(lConn, "Spotted search asset");
      long lField = lConn.getNextID("ASSETXMLINDEXMAPPINGS");
      sql(lConn, "insert into assetxmlindexmappings (id, fieldname) values (?, '/custom-data/spots')", lField);
      // The field is indexed for asset type 1, and the spotted asset holds 'quagga' in it.
      sql(lConn, "insert into assetxmlindexedfields (assettypeid, fieldid) values (1, ?)", lField);
      sql(lConn, "insert into assetxmlindex (id, assetid, assettypeid, fieldid, stringvalue) values (?, ?, 1, ?, 'quagga')",
          lConn.getNextID("ASSETXMLINDEX"), lSpotted.getID(), lField);
      // The indexed fields are searched only with this setting on.
      setting("cmee.search.general.include.indexedfields", "true");
      try {
        assertEquals(lSpotted.getID(), search(lConn, "quagga", "spotted search"));
      } finally {
        setting("cmee.search.general.include.indexedfields", "false");
      }
    } finally {
      lConn.cleanup();
    }
  }

  /**
   * The general search, with a decimal value of a numeric custom field of the asset type, finds the asset, also when the setting
   * searches the indexed fields.
   */
  @Test
  public void generalSearchWithADecimalOfANumericCustomFieldFindsTheAsset() throws Exception {
    DBconnection lConn = new DBconnection("SearchItemTest");
    try {
      long lType = lConn.getNextID("ASSETTYPES");
      // A new asset type is written by hand with archetype 100 and editor XML holding one numeric
      // Weight field.
      sql(lConn, "insert into assettypes (id, name, icon, activestatus, updateddate) values (?, 'Weighed', 'component.gif', 0, current_timestamp)", lType);
      sql(lConn, "insert into assettypearchetype (assettypeid, archetypeid) values (?, 100)", lType);
      sql(lConn, "insert into assettypeeditorxmls (assettypeid, editorxml) values (?, '<cmee><tabs><tab id=\"1\" name=\"Overview\">"
          + "<single-value-numeric display-name=\"Weight\" xml-mapping=\"/cmee/assets/asset/custom-data/weight\"/></tab></tabs></cmee>')", lType);
      Asset lWeighed = asset(lConn, "Weighed search asset");
      // The asset is moved to the new type directly in its table.
      sql(lConn, "update assets set assettypeid = ? where id = ?", lType, lWeighed.getID());
      long lField = lConn.getNextID("ASSETXMLINDEXMAPPINGS");
      sql(lConn, "insert into assetxmlindexmappings (id, fieldname) values (?, '/custom-data/weight')", lField);
      // The weight 2.5 goes into the numericvalue column, not stringvalue.
      sql(lConn, "insert into assetxmlindex (id, assetid, assettypeid, fieldid, numericvalue) values (?, ?, ?, ?, 2.5)",
          lConn.getNextID("ASSETXMLINDEX"), lWeighed.getID(), lType, lField);
      List lCriteria = new ArrayList();
      lCriteria.add(new SearchItem("general", "like", "weighed search"));
      lCriteria.add(new SearchItem("assettypeid", "eq", String.valueOf(lType)));
      // The custom. prefix plus the path names the field, and the value is given as the string
      // "2.5".
      lCriteria.add(new SearchItem("custom./asset/custom-data/weight", "eq", "2.5"));
      assertEquals(1, new AssetSearch().assetSearch(lConn, lCriteria, 1, false).size());
      setting("cmee.search.general.include.indexedfields", "true");
      try {
        // The same criteria must still find one asset with indexed fields included.
        assertEquals(1, new AssetSearch().assetSearch(lConn, lCriteria, 1, false).size());
      } finally {
        setting("cmee.search.general.include.indexedfields", "false");
      }
    } finally {
      lConn.cleanup();
    }
  }

  /** A general search that runs again over the indexed fields leaves none of its cursors open on the connection. */
  @Test
  public void generalSearchOverIndexedFieldsLeavesNoCursorOpen() throws Exception {
    DBconnection lConn = new DBconnection("SearchItemTest");
    try {
      // Reads the native connection's private cursor list by reflection and notes its size before
      // the search.
      Field lField = DBnativeConnection.class.getDeclaredField("mCursors");
      lField.setAccessible(true);
      List lCursors = (List) lField.get(lConn.getNativeConnection());
      int lOpen = lCursors.size();
      List lCriteria = new ArrayList();
      lCriteria.add(new SearchItem("general", "like", "sample"));
      setting("cmee.search.general.include.indexedfields", "true");
      try {
        new AssetSearch().assetSearch(lConn, lCriteria, 1, false);
      } finally {
        setting("cmee.search.general.include.indexedfields", "false");
      }
      // The list is as long after the search as before it.
      assertEquals(lOpen, lCursors.size());
    } finally {
      lConn.cleanup();
    }
  }

  /** A search by the name of a categorization alone finds the asset in that categorization. */
  @Test
  public void searchByCategorizationNameAloneFindsTheAsset() throws Exception {
    DBconnection lConn = new DBconnection("SearchItemTest");
    try {
      Asset lShelved = asset(lConn, "Shelved search asset");
      long lCat = lConn.getNextID("CATEGORIZATIONS");
      sql(lConn, "insert into categorizations (id, name) values (?, 'Marmalade shelf')", lCat);
      // The categorization is indexed under its own ID and linked to the asset.
      sql(lConn, "insert into categorizationsindex (catid, indexedid) values (?, ?)", lCat, lCat);
      sql(lConn, "insert into assetcategorizations (assetid, catid) values (?, ?)", lShelved.getID(), lCat);
      List lCriteria = new ArrayList();
      // Searching by categorization name only, lowercase "marmalade" finds "Marmalade shelf", so
      // the case of the name does not matter here.
      lCriteria.add(new SearchItem(AssetSearch.CATEGORIZATIONS_ONLY, "like", "marmalade"));
      List lFound = new AssetSearch().assetSearch(lConn, lCriteria, 1, false);
      assertEquals(1, lFound.size());
      assertEquals(lShelved.getID(), ((Asset) lFound.get(0)).getID());
    } finally {
      lConn.cleanup();
    }
  }

  /** The id of the only asset found. */
  private static long search(DBconnection pConn, String pGeneral, String pName) {
    List lCriteria = new ArrayList();
    lCriteria.add(new SearchItem("general", "like", pGeneral));
    lCriteria.add(new SearchItem("name", "like", pName));
    lCriteria.add(new SearchItem("metadata.import.information/properties/source", "eq", "OER"));
    // Asserts exactly one hit before returning its ID, so a search that finds more or none fails
    // here.
    List lFound = new AssetSearch().assetSearch(pConn, lCriteria, 1, false);
    assertEquals(1, lFound.size());
    return ((Asset) lFound.get(0)).getID();
  }

  private static void sql(DBconnection pConn, String pSql, long... pValues) throws Exception {
    DBcursorEx lCursor = pConn.getNativeConnection().prepareCursor(pSql);
    // Binds each value in order to parameters 1 to n of the statement.
    for (int i = 0; i < pValues.length; i++)
      lCursor.setLong(i + 1, pValues[i]);
    lCursor.doSQL();
    lCursor.cleanup();
  }
}

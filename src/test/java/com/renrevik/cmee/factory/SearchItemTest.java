package com.renrevik.cmee.factory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchItemTest {

  /** A criterion repeated with the same field, query type, value and qualifier is a duplicate. */
  @Test
  public void duplicatesNeedAllFourPartsEqual() {
    List lCriteria = new ArrayList();
    lCriteria.add(new SearchItem("name", "like", "abc", "AND"));
    lCriteria.add(new SearchItem("submittedbyid", "is not", null));
    AssetSearch lSearch = new AssetSearch();

    assertTrue(lSearch.isDuplicate(lCriteria, new SearchItem("name", "like", "abc", "AND")));
    assertTrue(lSearch.isDuplicate(lCriteria, new SearchItem("submittedbyid", "is not", null)));
    assertFalse(lSearch.isDuplicate(lCriteria, new SearchItem("name", "like", "abcd", "AND")));
    assertFalse(lSearch.isDuplicate(lCriteria, new SearchItem("name", "eq", "abc", "AND")));
    assertFalse(lSearch.isDuplicate(lCriteria, new SearchItem("name", "like", "abc", "OR")));
  }
}

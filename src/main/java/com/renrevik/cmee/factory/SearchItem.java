package com.renrevik.cmee.factory;

/**
 * One criterion of an asset search: a field, a query type (eq, neq, lt, gt, like, "is not", ...),
 * a value and the qualifier ("AND" or "OR") that joins it to the others. A null qualifier lets
 * the search pick its default. Two items are equal when all four parts are. The search sorts its
 * criteria together with geneva SearchTerms, so both order by their string form, ignoring case.
 */
public class SearchItem implements Comparable {
  protected String mField;
  protected String mQueryType;
  protected String mValue;
  protected String mQualifier;

  public SearchItem(String pField, String pQueryType, String pValue) {
    this(pField, pQueryType, pValue, null);
  }

  public SearchItem(String pField, String pQueryType, String pValue, String pQualifier) {
    mField = pField;
    mQueryType = pQueryType;
    mValue = pValue;
    mQualifier = pQualifier;
  }

  /**
   * Describes a kind of search offered (AssetSearch.getSearchTypes): the name is kept as the
   * field, the value type (string, numeric) as the query type and the description as the value.
   * The flag is not kept.
   */
  public SearchItem(String pName, String pType, String pDescription, boolean pFlag) {
    this(pName, pType, pDescription, null);
  }

  public String getField() {
    return mField;
  }

  public String getQueryType() {
    return mQueryType;
  }

  public String getValue() {
    return mValue;
  }

  public String getQualifier() {
    return mQualifier;
  }

  public boolean equals(Object pObj) {
    if (!(pObj instanceof SearchItem)) {
      return false;
    }
    SearchItem lOther = (SearchItem) pObj;
    return same(mField, lOther.mField) && same(mQueryType, lOther.mQueryType) && same(mValue, lOther.mValue)
        && same(mQualifier, lOther.mQualifier);
  }

  public int hashCode() {
    return (mField == null ? 0 : mField.hashCode()) * 31 + (mValue == null ? 0 : mValue.hashCode());
  }

  public String toString() {
    return mField + " " + mQueryType + " " + mValue;
  }

  public int compareTo(Object pObj) {
    return toString().toLowerCase().compareTo(pObj.toString().toLowerCase());
  }

  private static boolean same(String a, String b) {
    return (a == null) ? (b == null) : a.equals(b);
  }
}

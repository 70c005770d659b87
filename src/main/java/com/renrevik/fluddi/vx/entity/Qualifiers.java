/*
 * Turns the find qualifiers, maxRows and listHead of a UDDI v2 or v3 find request into flags, then
 * uses those flags to compare strings, names, keyed references and category or identifier bags,
 * and to cut a result list down to the requested window. A constructor passes the request to init.
 * init works out the API version from the request's class name, maps each qualifier string through
 * set, applies the v2 defaults and runs that version's conflict checks. Only construction writes
 * the flags, so later calls read a fixed state. compareStrings is the shared matching step: the
 * other compare methods call it per field, so the match and case qualifiers shape all of them.
 */
package com.renrevik.fluddi.vx.entity;

import com.renrevik.fluddi.error.FaultFactory;
import com.renrevik.fluddi.util.EntityUtil;
import com.renrevik.log4j.Category;
import com.renrevik.util.XmlBeanInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.Perl5Compiler;
import org.sellevan.apiv2.types.Find_binding;
import org.sellevan.apiv2.types.Find_business;
import org.sellevan.apiv2.types.Find_relatedBusinesses;
import org.sellevan.apiv2.types.Find_service;
import org.sellevan.apiv2.types.Find_tModel;

public class Qualifiers
{
  /**
   * Used only for debug messages when the qualifiers or a keyed reference field can't be read.
   */
  private static Category sLog = Category.getInstance(Qualifiers.class);

  /**
   * Three-state values for every qualifier field. The parsing here only ever raises a field from
   * NOT_SPECIFIED to TRUE, but compareStrings also checks for FALSE when choosing its matching
   * mode.
   */
  public static final int FALSE = -1;

  public static final int NOT_SPECIFIED = 0;

  public static final int TRUE = 1;

  /* UDDI v2 keys */
  public static final String KEY_V2_UTS_10 = "uuid:d93662bc-d3f5-3aab-8245-70bafc3b00dd";

  public static final String KEY_V2_SuppressProjectedServices = "uuid:805e73a2-dcc0-3c1b-bfd8-66c5af40fc98";

  public static final String KEY_V2_SortByDateDesc = "uuid:d325de47-150c-3446-a646-b43fbeaf6905";

  public static final String KEY_V2_SortByDateAsc = "uuid:6a5b9207-8b01-35ed-ac8e-b6502c92fc4b";

  public static final String KEY_V2_SortByNameDesc = "uuid:fa909d90-0589-3c55-bdd9-94e9bafd7e97";

  public static final String KEY_V2_SortByNameAsc = "uuid:8f0381c5-ef3e-3d0b-8483-5d7f480560a7";

  public static final String KEY_V2_ServiceSubset = "uuid:55913724-e5ce-3188-9b73-4486f1ac7cd9";

  public static final String KEY_V2_OrLikeKeys = "uuid:ba01e855-5234-3d88-a84e-b878e37b505c";

  public static final String KEY_V2_OrAllKeys = "uuid:f5f07764-50ac-378e-9fdd-a42a87329838";

  public static final String KEY_V2_SignaturePresent = "uuid:8a16ea11-6f8f-3085-a467-576f89f129c8";

  public static final String KEY_V2_ExactMatch = "uuid:05a6e3ef-2e94-3c91-9360-a31cd335c758";

  public static final String KEY_V2_DiacriticSensitiveMatch = "uuid:ff85bfaf-1421-39a5-8207-d4df87fc2b17";

  public static final String KEY_V2_DiacriticInsensitiveMatch = "uuid:81479f4e-018a-3e8a-9ef4-2c87232b6b19";

  public static final String KEY_V2_CombineCategoryBags = "uuid:58da61de-bd1e-3ea9-8796-2ec4bfcc15fc";

  public static final String KEY_V2_CaseInsensitiveMatch = "uuid:9e217abc-51f0-3703-ba50-ccd9177040f0";

  public static final String KEY_V2_CaseSensitiveSort = "uuid:437df974-faba-3428-a59e-d1550d4494a9";

  public static final String KEY_V2_CaseSensitiveMatch = "uuid:272a64a3-73c8-3b3d-9560-c7dfaa79cc6d";

  public static final String KEY_V2_CaseInsensitiveSort = "uuid:9240a18a-915c-3352-9112-55b3c1b2aa7f";

  public static final String KEY_V2_BinarySort = "uuid:c0d82cac-38fe-3a0d-982c-50e0e1253eb1";

  public static final String KEY_V2_ApproximateMatch = "uuid:8af9e55a-5c35-30dd-915a-8a7961bc1054";

  public static final String KEY_V2_AndAllKeys = "uuid:c2ec3b53-7bac-3f59-b313-61882e417cde";

  public static final String KEY_V2_BindingSubset = "uuid:81b2ec2b-e72e-31f6-8fce-7368a0d5a671";

  /* UDDI v3 Semantic Keys */
  public static final String KEY_V3_UTS_10 = "uddi:uddi.org:sortorder:uts-10";

  /**
   * set matches each v3 key, the v2 key and the short name of the same qualifier
   * case-insensitively, so any of the three spellings sets the same flag whatever the request's
   * version.
   */
  public static final String KEY_V3_SuppressProjectedServices = "uddi:uddi.org:findqualifier:suppressprojectedservices";

  public static final String KEY_V3_SortByDateDesc = "uddi:uddi.org:findqualifier:sortbydatedesc";

  public static final String KEY_V3_SortByDateAsc = "uddi:uddi.org:findqualifier:sortbydateasc";

  public static final String KEY_V3_SortByNameDesc = "uddi:uddi.org:findqualifier:sortbynamedesc";

  public static final String KEY_V3_SortByNameAsc = "uddi:uddi.org:findqualifier:sortbynameasc";

  public static final String KEY_V3_ServiceSubset = "uddi:uddi.org:findqualifier:servicesubset";

  public static final String KEY_V3_OrLikeKeys = "uddi:uddi.org:findqualifier:orlikekeys";

  public static final String KEY_V3_OrAllKeys = "uddi:uddi.org:findqualifier:orallkeys";

  public static final String KEY_V3_SignaturePresent = "uddi:uddi.org:findqualifier:signaturepresent";

  public static final String KEY_V3_ExactMatch = "uddi:uddi.org:findqualifier:exactmatch";

  public static final String KEY_V3_DiacriticSensitiveMatch = "uddi:uddi.org:findqualifier:diacriticssensitivematch";

  public static final String KEY_V3_DiacriticInsensitiveMatch = "uddi:uddi.org:findqualifier:diacriticsinsensitivematch";

  public static final String KEY_V3_CombineCategoryBags = "uddi:uddi.org:findqualifier:combinecategorybags";

  public static final String KEY_V3_CaseInsensitiveMatch = "uddi:uddi.org:findqualifier:caseinsensitivematch";

  public static final String KEY_V3_CaseSensitiveSort = "uddi:uddi.org:findqualifier:casesensitivesort";

  public static final String KEY_V3_CaseSensitiveMatch = "uddi:uddi.org:findqualifier:casesensitivematch";

  public static final String KEY_V3_CaseInsensitiveSort = "uddi:uddi.org:findqualifier:caseinsensitivesort";

  public static final String KEY_V3_BinarySort = "uddi:uddi.org:sortorder:binarysort";

  public static final String KEY_V3_ApproximateMatch = "uddi:uddi.org:findqualifier:approximatematch";

  public static final String KEY_V3_AndAllKeys = "uddi:uddi.org:findqualifier:andallkeys";

  public static final String KEY_V3_BindingSubset = "uddi:uddi.org:findqualifier:bindingsubset";

  /**
   * One flag per qualifier, starting at NOT_SPECIFIED (0). set raises the flag to TRUE when it
   * recognises the matching qualifier string, and nothing lowers it again.
   */
  private int mUTS_10 = 0;

  private int mSuppressProjectedServices = 0;

  private int mSortByDateDesc = 0;

  private int mSortByDateAsc = 0;

  private int mSortByNameDesc = 0;

  private int mSortByNameAsc = 0;

  private int mServiceSubset = 0;

  private int mOrLikeKeys = 0;

  private int mOrAllKeys = 0;

  private int mSignaturePresent = 0;

  private int mExactMatch = 0;

  private int mDiacriticSensitiveMatch = 0;

  private int mDiacriticInsensitiveMatch = 0;

  private int mCombineCategoryBags = 0;

  private int mCaseInsensitiveMatch = 0; // UDDIv2 = TRUE

  private int mCaseSensitiveSort = 0;

  private int mCaseSensitiveMatch = 0;

  private int mCaseInsensitiveSort = 0;

  private int mBinarySort = 0;

  private int mApproximateMatch = 0; // UDDIv2 = TRUE

  private int mAndAllKeys = 0;

  private int mBindingSubset = 0;

  /**
   * Result limit used by applyResultCriteria; 0 (the default when the request has no maxRows)
   * means no limit.
   */
  private int mMaxRows = 0;

  /**
   * Zero-based start index into the result list. init stores the request's listHead minus one, so
   * listHead 1 becomes 0; without a listHead it stays 0.
   */
  private int mListHead = 0;

  /**
   * Each constructor passes its request to init and does nothing else. The typed overloads differ
   * only in which request classes callers can pass.
   */
  public Qualifiers(Find_binding pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(Find_business pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(Find_relatedBusinesses pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(Find_service pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(Find_tModel pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }
  
  public Qualifiers(org.sellevan.apiv3.types.Find_binding pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(org.sellevan.apiv3.types.Find_business pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(org.sellevan.apiv3.types.Find_relatedBusinesses pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(org.sellevan.apiv3.types.Find_service pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }

  public Qualifiers(org.sellevan.apiv3.types.Find_tModel pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }
  
  /**
   * Accepts any object whose findQualifiers, maxRows and listHead EntityUtil can read. A null
   * request fails at getClass in init, before the try, so the NullPointerException reaches the
   * caller.
   */
  public Qualifiers(Object pFindSpec)
    throws AxisFault
  {
    init(pFindSpec);
  }
 
  /**
   * Zero-based, one less than the listHead sent in the request.
   */
  public int listHead()
  {
    return mListHead;
  }

  public int maxRows()
  {
    return mMaxRows;
  }

  /**
   * These getters return the stored flag, which in this class is either TRUE (1) or NOT_SPECIFIED
   * (0).
   */
  public int andAllKeys()
  {
    return mAndAllKeys;
  }

  public int approximateMatch()
  {
    return mApproximateMatch;
  }

  public int binarySort()
  {
    return mBinarySort;
  }

  public int bindingSubset()
  {
    return mBindingSubset;
  }

  public int caseInsensitiveSort()
  {
    return mCaseInsensitiveSort;
  }

  public int caseSensitiveSort()
  {
    return mCaseSensitiveSort;
  }

  public int caseInsensitiveMatch()
  {
    return mCaseInsensitiveMatch;
  }

  public int caseSensitiveMatch()
  {
    return mCaseSensitiveMatch;
  }

  public int combineCategoryBags()
  {
    return mCombineCategoryBags;
  }

  public int diacriticInsensitiveMatch()
  {
    return mDiacriticInsensitiveMatch;
  }

  public int diacriticSensitiveMatch()
  {
    return mDiacriticSensitiveMatch;
  }

  public int exactMatch()
  {
    return mExactMatch;
  }

  public int signaturePresent()
  {
    return mSignaturePresent;
  }

  public int orAllKeys()
  {
    return mOrAllKeys;
  }

  public int orLikeKeys()
  {
    return mOrLikeKeys;
  }

  public int serviceSubset()
  {
    return mServiceSubset;
  }

  public int sortByNameAsc()
  {
    return mSortByNameAsc;
  }

  public int sortByNameDesc()
  {
    return mSortByNameDesc;
  }

  public int sortByDateAsc()
  {
    return mSortByDateAsc;
  }

  public int sortByDateDesc()
  {
    return mSortByDateDesc;
  }

  public int suppressProjectedServices()
  {
    return mSuppressProjectedServices;
  }

  public int UTS_10()
  {
    return mUTS_10;
  }

  /**
   * Fills every field from the request, then validates. Any exception other than AxisFault ends
   * the work early and leaves the object with whatever was set up to that point.
   */
  private void init(Object pFindSpec)
    throws AxisFault
  {
    String lQualifiers[] = null;
    String lFindOp;
    int lVers;

    // The version comes from the package name. For example, org.sellevan.apiv3.types.Find_tModel
    // contains "apiv3" and so counts as v3; any other class counts as v2.
    lVers = IDefines.API_VERSION_2;
    if (pFindSpec.getClass().getName().indexOf("apiv3") != -1)
      lVers = IDefines.API_VERSION_3;
    // The simple class name is passed on to validate as the find operation name.
    lFindOp = XmlBeanInfo.getSimpleName(pFindSpec.getClass());
    
    try {
      // Reads the findQualifier string array from inside the request's findQualifiers element.
      // When it is null, no qualifier is set.
      lQualifiers = (String[]) EntityUtil.get(EntityUtil.get(pFindSpec, "findQualifiers"), "findQualifier");
      if (lQualifiers != null) {
        // Qualifiers are applied in order, and set ignores strings it does not recognise. A null
        // entry throws NullPointerException in set, which the generic catch below logs; the
        // remaining entries, the defaults and validation are then skipped.
        for (int i = 0; i < lQualifiers.length; i++) {
          set(lQualifiers[i]);
        }
      }
      if (EntityUtil.get(pFindSpec, "maxRows") != null)
        mMaxRows = Integer.parseInt(EntityUtil.get(pFindSpec, "maxRows").toString());
      // Converts the request's one-based listHead to the zero-based index used by
      // applyResultCriteria. A non-numeric value makes parseInt throw, which ends init in the
      // generic catch.
      if (EntityUtil.get(pFindSpec, "listHead") != null)
        mListHead = Integer.parseInt(EntityUtil.get(pFindSpec, "listHead").toString()) - 1;
      // These defaults are applied after the qualifiers are parsed and before validation, so v2
      // requests always match approximately and case-insensitively unless exactMatch or
      // caseSensitiveMatch takes precedence in compareStrings.
      if (lVers == IDefines.API_VERSION_2) {
        mApproximateMatch = TRUE;
        mCaseInsensitiveMatch = TRUE;
      }
      // Validation comes last so it sees the complete set of flags, including the v2 defaults.
      validate(lVers, lFindOp);
    }
    catch (AxisFault e) {
      // Faults from validate are rethrown so that conflicting qualifiers fail the construction.
      throw e;
    }
    catch (Exception e) {
      // Every other failure, such as an unreadable field or a bad number, is only logged at debug
      // level, and construction succeeds with a partial state.
      sLog.debug("unable to retrieve qualifiers (this is not an error)", e);
    }
  }

  /**
   * Only versions 2 and 3 are checked; init never produces any other value.
   */
  private void validate(int pVers, String pFindOperationName)
    throws AxisFault
  {
    if (pVers == IDefines.API_VERSION_2)
      validateVersion2(pVers, pFindOperationName);
    else if (pVers == IDefines.API_VERSION_3)
      validateVersion3(pVers, pFindOperationName);
  }

  /**
   * Each check passes the conflict to FaultFactory.throwFault along with the API version. In v2,
   * every conflict uses CODE_E_unsupported.
   */
  private void validateVersion2(int pVers, String pFindOperationName)
    throws AxisFault
  {
    // Check for illegal combinations of AndAllKeys and OrAllKeys, etc.
    if (mAndAllKeys == TRUE && ((mOrAllKeys == TRUE) || (mOrLikeKeys == TRUE)) || mOrAllKeys == TRUE && (mAndAllKeys == TRUE || mOrLikeKeys == TRUE)
        || mOrLikeKeys == TRUE && (mOrAllKeys == TRUE || mAndAllKeys == TRUE))
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of andAllKeys, orAllKeys and orLikeKeys", pVers);

    // Check for illegal combinations of SortByNameAsc and SortByNameDesc
    if (mSortByNameAsc == TRUE && mSortByNameDesc == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of sortByNameAsc and sortByNameDesc", pVers);

    // Check for illegal combinations of SortByDateAsc and SortByDateDesc
    if (mSortByDateAsc == TRUE && mSortByDateDesc == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of sortByDateAsc and sortByDateDesc", pVers);
  }

  /**
   * Repeats the v2 checks and adds more conflict pairs. The name sort conflict is the only one
   * reported as CODE_E_invalidCombination. Because v3 gets no approximateMatch default, the
   * exactMatch and approximateMatch check only fires when the request names both.
   */
  private void validateVersion3(int pVers, String pFindOperationName)
    throws AxisFault
  {
    // Check for illegal combinations of AndAllKeys and OrAllKeys, etc.
    if (mAndAllKeys == TRUE && ((mOrAllKeys == TRUE) || (mOrLikeKeys == TRUE)) || mOrAllKeys == TRUE && (mAndAllKeys == TRUE || mOrLikeKeys == TRUE)
        || mOrLikeKeys == TRUE && (mOrAllKeys == TRUE || mAndAllKeys == TRUE))
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of andAllKeys, orAllKeys and orLikeKeys", pVers);

    // Check for illegal combinations of SortByNameAsc and SortByNameDesc
    if (mSortByNameAsc == TRUE && mSortByNameDesc == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_invalidCombination, "Invalid combination of sortByNameAsc and sortByNameDesc", pVers);

    // Check for illegal combinations of SortByDateAsc and SortByDateDesc
    if (mSortByDateAsc == TRUE && mSortByDateDesc == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of sortByDateAsc and sortByDateDesc", pVers);

    // Check for illegal combinations of CombineCategoryBags and ServiceSubset and BindingSubset
    if (mCombineCategoryBags == TRUE && (mServiceSubset == TRUE || mBindingSubset == TRUE) || mServiceSubset == TRUE
        && (mCombineCategoryBags == TRUE || mBindingSubset == TRUE) || mBindingSubset == TRUE && (mServiceSubset == TRUE || mCombineCategoryBags == TRUE))
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of combineCategoryBags, serviceSubset and "
          + " bindingSubset", pVers);
    // Check for illegal combinations of ExactMatch and ApproximateMatch
    if (mExactMatch == TRUE && mApproximateMatch == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of exactMatch and approximateMatch", pVers);
    // Check for illegal combinations of BinarySort and UTS-10
    if (mBinarySort == TRUE && mUTS_10 == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of binarySort and UTS-10", pVers);
    // Check for illegal combinations of DiacriticsSensitiveMatch and DiacriticsInsensitiveMatch
    if (mDiacriticSensitiveMatch == TRUE && mDiacriticInsensitiveMatch == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of diacriticSensitiveMatch and diacriticInsensitiveMatch",
          pVers);
    // Check for illegal combinations of ExactMatch and DiacriticsInsensitiveMatch
    if (mExactMatch == TRUE && mDiacriticInsensitiveMatch == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of exactMatch and diacriticInsensitiveMatch",
          pVers);
    // Check for illegal combinations of CaseSensitiveSort and CaseInsensitiveSort
    if (mCaseSensitiveSort == TRUE && mCaseInsensitiveSort == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of caseSensitiveSort and caseInsensitiveSort", pVers);
    // Check for illegal combinations of CaseSensitiveMatch and CaseInsensitiveMatch
    if (mCaseSensitiveMatch == TRUE && mCaseInsensitiveMatch == TRUE)
      FaultFactory.getInstance().throwFault(FaultFactory.CODE_E_unsupported, "Invalid combination of caseSensitiveMatch and caseInsensitiveMatch", pVers);
  }

  /**
   * Tests are tried in order, and the first match sets its flag and returns. A string that matches
   * no branch changes nothing, and a repeated qualifier just sets the same flag again.
   */
  private void set(String pQualifier)
  {
    if (pQualifier.equalsIgnoreCase("andAllKeys") || 
        pQualifier.equalsIgnoreCase(KEY_V3_AndAllKeys) || 
        pQualifier.equalsIgnoreCase(KEY_V2_AndAllKeys))
    {
      mAndAllKeys = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("approximateMatch") ||
        pQualifier.equalsIgnoreCase(KEY_V3_ApproximateMatch) ||
        pQualifier.equalsIgnoreCase(KEY_V2_ApproximateMatch))
    {
      mApproximateMatch = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("binarySort") ||
        pQualifier.equalsIgnoreCase(KEY_V3_BinarySort) ||
        pQualifier.equalsIgnoreCase(KEY_V2_BinarySort))
    {
      mBinarySort = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("bindingSubset") ||
        pQualifier.equalsIgnoreCase(KEY_V3_BindingSubset) ||
        pQualifier.equalsIgnoreCase(KEY_V2_BindingSubset))
    {
      mBindingSubset = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("caseInsensitiveSort") ||
        pQualifier.equalsIgnoreCase(KEY_V3_CaseInsensitiveSort) ||
        pQualifier.equalsIgnoreCase(KEY_V2_CaseInsensitiveSort))
    {
      mCaseInsensitiveSort = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("caseInsensitiveMatch") ||
        pQualifier.equalsIgnoreCase(KEY_V3_CaseInsensitiveMatch) ||
        pQualifier.equalsIgnoreCase(KEY_V2_CaseInsensitiveMatch))
    {
      mCaseInsensitiveMatch = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("caseSensitiveSort") ||
        pQualifier.equalsIgnoreCase(KEY_V3_CaseSensitiveSort) ||
        pQualifier.equalsIgnoreCase(KEY_V2_CaseSensitiveSort))
    {
      mCaseSensitiveSort = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("caseSensitiveMatch") ||
        pQualifier.equalsIgnoreCase(KEY_V3_CaseSensitiveMatch) ||
        pQualifier.equalsIgnoreCase(KEY_V2_CaseSensitiveMatch))
    {
      mCaseSensitiveMatch = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("combineCategoryBags") ||
        pQualifier.equalsIgnoreCase(KEY_V3_CombineCategoryBags) ||
        pQualifier.equalsIgnoreCase(KEY_V2_CombineCategoryBags))
    {
      mCombineCategoryBags = TRUE;
      return;
    }
    // Accepts both the "diacritics" and the "diacritic" spelling, as short names and as keys.
    if (pQualifier.equalsIgnoreCase("diacriticsInsensitiveMatch") || 
        pQualifier.equalsIgnoreCase("diacriticInsensitiveMatch") ||
        pQualifier.equalsIgnoreCase("uddi:uddi.org:findqualifier:diacriticinsensitivematch") ||
        pQualifier.equalsIgnoreCase(KEY_V3_DiacriticInsensitiveMatch) ||
        pQualifier.equalsIgnoreCase(KEY_V2_DiacriticInsensitiveMatch))
    {
      mDiacriticInsensitiveMatch = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("diacriticsSensitiveMatch") ||
        pQualifier.equalsIgnoreCase("diacriticSensitiveMatch") ||
        pQualifier.equalsIgnoreCase("uddi:uddi.org:findqualifier:diacriticsensitivematch") ||
        pQualifier.equalsIgnoreCase(KEY_V3_DiacriticSensitiveMatch) ||
        pQualifier.equalsIgnoreCase(KEY_V2_DiacriticSensitiveMatch))
    {
      mDiacriticSensitiveMatch = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("exactMatch") ||
        pQualifier.equalsIgnoreCase(KEY_V3_ExactMatch) ||
        pQualifier.equalsIgnoreCase(KEY_V2_ExactMatch))
    {
      mExactMatch = TRUE;
      return;
    }
    // exactNameMatch is a further alias that sets the same exactMatch flag.
    if (pQualifier.equalsIgnoreCase("exactNameMatch"))
    {
      mExactMatch = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("signaturePresent") ||
        pQualifier.equalsIgnoreCase(KEY_V3_SignaturePresent) ||
        pQualifier.equalsIgnoreCase(KEY_V2_SignaturePresent))
    {
      mSignaturePresent = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("orAllKeys") ||
        pQualifier.equalsIgnoreCase(KEY_V3_OrAllKeys) ||
        pQualifier.equalsIgnoreCase(KEY_V2_OrAllKeys))
    {
      mOrAllKeys = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("orLikeKeys") ||
        pQualifier.equalsIgnoreCase(KEY_V3_OrLikeKeys) ||
        pQualifier.equalsIgnoreCase(KEY_V2_OrLikeKeys))
    {
      mOrLikeKeys = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("serviceSubset") ||
        pQualifier.equalsIgnoreCase(KEY_V3_ServiceSubset) ||
        pQualifier.equalsIgnoreCase(KEY_V2_ServiceSubset))
    {
      mServiceSubset = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("sortByNameAsc") ||
        pQualifier.equalsIgnoreCase(KEY_V3_SortByNameAsc) ||
        pQualifier.equalsIgnoreCase(KEY_V2_SortByNameAsc))
    {
      mSortByNameAsc = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("sortByNameDesc") ||
        pQualifier.equalsIgnoreCase(KEY_V3_SortByNameDesc) ||
        pQualifier.equalsIgnoreCase(KEY_V2_SortByNameDesc))
    {
      mSortByNameDesc = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("sortByDateAsc") ||
        pQualifier.equalsIgnoreCase(KEY_V3_SortByDateAsc) ||
        pQualifier.equalsIgnoreCase(KEY_V2_SortByDateAsc))
    {
      mSortByDateAsc = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("sortByDateDesc") ||
        pQualifier.equalsIgnoreCase(KEY_V3_SortByDateDesc) ||
        pQualifier.equalsIgnoreCase(KEY_V2_SortByDateDesc))
    {
      mSortByDateDesc = TRUE;
      return;
    }
    if (pQualifier.equalsIgnoreCase("suppressProjectedServices") ||
        pQualifier.equalsIgnoreCase(KEY_V3_SuppressProjectedServices) ||
        pQualifier.equalsIgnoreCase(KEY_V2_SuppressProjectedServices))
    {
      mSuppressProjectedServices = TRUE;
      return;
    }
    // UTS-10 has its own short form, "UTS-10", with a hyphen rather than an underscore.
    if (pQualifier.equalsIgnoreCase("UTS-10") ||
        pQualifier.equalsIgnoreCase(KEY_V3_UTS_10) ||
        pQualifier.equalsIgnoreCase(KEY_V2_UTS_10))
    {
      mUTS_10 = TRUE;
      return;
    }
  }

  /**
   * Compares pStr1 against pStr2, where pStr1 acts as the pattern. Two nulls match; a single null
   * never matches. With approximate matching the comparison is a prefix wildcard match, otherwise
   * it is a plain equality test. The case flags decide whether case counts.
   */
  public boolean compareStrings(String pStr1, String pStr2)
  {
    String lRegExStr = "";

    if (pStr1 == null && pStr2 == null)
      return true;
    else if (pStr1 != null && pStr2 != null) {
      // Because the flags here are only ever TRUE or NOT_SPECIFIED, the wildcard branch runs
      // exactly when approximateMatch is TRUE and exactMatch is not. All v2 requests have
      // approximateMatch TRUE.
      if (exactMatch() != TRUE && !(approximateMatch() == NOT_SPECIFIED && exactMatch() == NOT_SPECIFIED) && !(approximateMatch() == FALSE && exactMatch() == NOT_SPECIFIED)) {
        // The appended % turns the pattern into a prefix match, since every pattern ends in a
        // match-anything wildcard.
        pStr1 = pStr1 + '%';

        // Modify pStr1 to use the RegEx '.*' syntax instead of %
        // for wildcards
        lRegExStr = Perl5Compiler.quotemeta(pStr1);
        Perl5Util lUtil = new Perl5Util();
        // quotemeta escapes % as \%, and this substitution turns each escaped % into .* . For
        // example, "Acm" becomes "Acm%", then "Acm\%", then "Acm.*", which matches "Acme".
        lRegExStr = lUtil.substitute("s/\\\\\\%/.*/g", lRegExStr);
        // now tackle '_'
        lRegExStr = lUtil.substitute("s/_/./g", lRegExStr);
        // Anchoring at both ends makes the whole of pStr2 fit the pattern. An empty pStr1 becomes
        // m/^.*$/, which accepts any value.
        lRegExStr = "m/^" + lRegExStr + "$/";
        // Matching is case-sensitive unless caseInsensitiveMatch is TRUE and caseSensitiveMatch is
        // not. The i modifier switches on case-insensitive matching.
        if (caseSensitiveMatch() == TRUE
            || ((caseInsensitiveMatch() == NOT_SPECIFIED && caseSensitiveMatch() == NOT_SPECIFIED) || (caseInsensitiveMatch() == FALSE && caseSensitiveMatch() == NOT_SPECIFIED)))
          lRegExStr += "";
        else
          lRegExStr = lRegExStr + "i";

        return lUtil.match(lRegExStr, pStr2);
      }
      // Uses the same case rule as the wildcard branch, but applied to a whole-string comparison.
      if (caseSensitiveMatch() == TRUE
          || ((caseInsensitiveMatch() == NOT_SPECIFIED && caseSensitiveMatch() == NOT_SPECIFIED) || (caseInsensitiveMatch() == FALSE && caseSensitiveMatch() == NOT_SPECIFIED)))
        return pStr1.equals(pStr2);
      return pStr1.equalsIgnoreCase(pStr2);
    } else
      return false;
  }

  /**
   * Replaces every underscore with a question mark and changes nothing else in the string.
   */
  public static String convertApproximateMatchStringToSQL(String pStr)
  {
    Perl5Util lUtil = new Perl5Util();
    return lUtil.substitute("s/_/?/g", pStr);
  }

  /**
   * Returns true when any name in the array matches pName through compareStrings. A null array or
   * a null pName counts as a match, and so does any null or empty entry reached before a match.
   * The array must be a Name[] of the given version; for any other version the length stays 0 and
   * the result is false.
   */
  public boolean compareNames(Object[] pNames, String pName, int pVersion)
  {
    boolean lMatched = false;
    String lName;
    int lLength = 0;

    if (pNames == null || pName == null)
      return true; // automatic match
    // The casts require the array's runtime type to be the version's Name[]; an Object[] holding
    // Name values would throw ClassCastException.
    if (pVersion == IDefines.API_VERSION_3)
      lLength = ((org.sellevan.apiv3.types.Name[]) pNames).length;
    else if (pVersion == IDefines.API_VERSION_2)
      lLength = ((org.sellevan.apiv2.types.Name[])pNames).length;
    for (int i = 0; i < lLength; i++) {
      lName = "";
      if (pVersion == IDefines.API_VERSION_3) 
        lName = ((org.sellevan.apiv3.types.Name)pNames[i]).get_value();
      else if (pVersion == IDefines.API_VERSION_2) 
        lName = ((org.sellevan.apiv2.types.Name)pNames[i]).get_value();

      // An empty or missing name ends the search as a match, without calling compareStrings.
      if (lName == null || lName.length() == 0) {
        lMatched = true;
        break;
      }
      lMatched = compareStrings(lName, pName);
      if (lMatched)
        break;
    }
    return lMatched;
  }

  /**
   * For each keyed reference in the first bag, looks for a reference in the second bag with a
   * matching tModelKey, then combines these per-key results according to the key qualifiers. A
   * null bag, a null reference array, or an empty first bag gives false.
   */
  public boolean compareCategoryBags(Object pRef1, Object pRef2, int pVersion)
  {
    boolean lMatched = false;
    boolean lSubMatched = false;
    Object[] lKeyReferences1 = null;
    Object[] lKeyReferences2 = null;
    String lRef1TModelKey;
    String lRef2TModelKey;

    if (pRef1 == null || pRef2 == null)
      return false;
    if (pVersion == IDefines.API_VERSION_3) {
      lKeyReferences1 = ((org.sellevan.apiv3.types.CategoryBag)pRef1).getKeyedReference();
      lKeyReferences2 = ((org.sellevan.apiv3.types.CategoryBag)pRef2).getKeyedReference();
    }
    else if (pVersion == IDefines.API_VERSION_2) {
      lKeyReferences1 = ((org.sellevan.apiv2.types.CategoryBag)pRef1).getKeyedReference();
      lKeyReferences2 = ((org.sellevan.apiv2.types.CategoryBag)pRef2).getKeyedReference();
    }

    // The bags must be the version's CategoryBag class, or the casts throw. For a version other
    // than 2 or 3, both arrays stay null and the result is false.
    if (lKeyReferences1 == null || lKeyReferences2 == null)
      return false;
    for (int i = 0; i < lKeyReferences1.length; i++) {
      lSubMatched = false;
      for (int j = 0; j < lKeyReferences2.length; j++) {
        // tModelKeys are compared with compareStrings, so under approximate matching the first
        // bag's key acts as a prefix. For example, "uddi:a" matches "uddi:ab".
        lRef1TModelKey = EntityUtil.get(lKeyReferences1[i], "TModelKey").toString();
        lRef2TModelKey = EntityUtil.get(lKeyReferences2[j], "TModelKey").toString();
        if (compareStrings(lRef1TModelKey, lRef2TModelKey)) {
          lSubMatched = true;
          break;
        }
      }
      // Under andAllKeys, or without any key-combination qualifier, the first unmatched key
      // decides false. Under orAllKeys, the first matched key decides true.
      if (lSubMatched == false && (andAllKeys() == TRUE || (orAllKeys() != TRUE && orLikeKeys() != TRUE)))
        return lSubMatched;
      if (orAllKeys() == TRUE && lSubMatched == true)
        return lSubMatched;
      // Otherwise, only the last key of the first bag decides the result.
      lMatched = lSubMatched;

    }
    return lMatched;
  }

      
  /**
   * Same combination rules as compareCategoryBags, except that without a key-combination qualifier
   * the keys are ORed. A pair matches only when both tModelKey and keyValue match.
   */
  public boolean compareIdentifierBags(Object pRef1, Object pRef2, int pVersion)
  {
    boolean lMatched = false;
    boolean lSubMatched = false;
    Object[] lKeyReferences1 = null;
    Object[] lKeyReferences2 = null;
    String lRef1TModelKey;
    String lRef2TModelKey;
    String lRef1Value;
    String lRef2Value;

    // A null bag, a null reference array, or an empty first bag returns false before or without
    // entering the loop.
    if (pRef1 == null || pRef2 == null)
      return false;
    if (pVersion == IDefines.API_VERSION_3) {
      lKeyReferences1 = ((org.sellevan.apiv3.types.IdentifierBag)pRef1).getKeyedReference();
      lKeyReferences2 = ((org.sellevan.apiv3.types.IdentifierBag)pRef2).getKeyedReference();
    }
    else if (pVersion == IDefines.API_VERSION_2) {
      lKeyReferences1 = ((org.sellevan.apiv2.types.IdentifierBag)pRef1).getKeyedReference();
      lKeyReferences2 = ((org.sellevan.apiv2.types.IdentifierBag)pRef2).getKeyedReference();
    }

    if (lKeyReferences1 == null || lKeyReferences2 == null)
      return false;
    for (int i = 0; i < lKeyReferences1.length; i++) {
      lSubMatched = false;
      for (int j = 0; j < lKeyReferences2.length; j++) {
        // A missing tModelKey or keyValue becomes an empty string. Under approximate matching an
        // empty first-bag value becomes the pattern .* and so matches any value.
        lRef1TModelKey = EntityUtil.get(lKeyReferences1[i], "TModelKey") != null ? 
            EntityUtil.get(lKeyReferences1[i], "TModelKey").toString() : "";
        lRef2TModelKey = EntityUtil.get(lKeyReferences2[j], "TModelKey") != null ? 
            EntityUtil.get(lKeyReferences2[j], "TModelKey").toString() : "";
        lRef1Value = EntityUtil.get(lKeyReferences1[i], "keyValue") != null ? 
            EntityUtil.get(lKeyReferences1[i], "keyValue").toString() : "";
        lRef2Value = EntityUtil.get(lKeyReferences2[j], "keyValue") != null ? 
            EntityUtil.get(lKeyReferences2[j], "keyValue").toString() : "";
        // Both the tModelKey and the keyValue go through compareStrings, so the match and case
        // qualifiers apply to each of them.
        if (compareStrings(lRef1TModelKey, lRef2TModelKey) && compareStrings(lRef1Value, lRef2Value)) {
          lSubMatched = true;
          break;
        }
      }
      // Under andAllKeys, the first key in the first bag with no partner decides false.
      if (andAllKeys() == TRUE && lSubMatched == false)
        return lSubMatched;
      // Under orAllKeys, or with no key-combination flag, the first key that finds a partner
      // decides true. Under orLikeKeys the loop runs to the end, and only the last key's result is
      // returned.
      if (lSubMatched == true && (orAllKeys() == TRUE || (andAllKeys() != TRUE && orLikeKeys() != TRUE)))
        return lSubMatched;
      lMatched = lSubMatched;

    }
    return lMatched;
  }
  
  /**
   * Compares two keyed references field by field and starts from a match. Both null match; a
   * single null does not. A field only counts when it can be read and converted on both sides.
   */
  public boolean compareKeyedReferences(Object pRef1, Object pRef2)
  {
    String lRef1TModelKey = null;
    String lRef2TModelKey = null;
    String lRef1KeyName = null;
    String lRef2KeyName = null;
    String lRef1KeyValue = null;
    String lRef2KeyValue = null;
    // Stays true unless a comparable field differs, so two references with no readable fields
    // still match.
    boolean lMatched = true;

    if (pRef1 == null && pRef2 == null)
      return true;
    if (pRef1 == null || pRef2 == null)
      return false;
    try {
      // The tModelKey is compared case-insensitively as a plain string, with no wildcards and no
      // qualifier flags, unlike keyName and keyValue.
      lRef1TModelKey = EntityUtil.get(pRef1, "tModelKey").toString();
      lRef2TModelKey = EntityUtil.get(pRef2, "tModelKey").toString();
      if (lRef1TModelKey != null && lRef2TModelKey != null)
        if (!lRef1TModelKey.toString().equalsIgnoreCase(lRef2TModelKey.toString()))
          lMatched = false;
    }
    catch (Exception e) {
      // If reading or converting a field fails on either side, for example because it is absent,
      // the exception is logged and that field is skipped, so it cannot turn the result false.
      sLog.debug("Can't compare tmodels, since not both are set", e);
    }
    try {
      // keyName goes through compareStrings, so approximate matching and the case qualifiers apply
      // to it.
      lRef1KeyName = EntityUtil.get(pRef1, "keyName").toString();
      lRef2KeyName = EntityUtil.get(pRef2, "keyName").toString();
      if (lRef1KeyName != null && lRef2KeyName != null)
        if (!compareStrings(lRef1KeyName.toString(), lRef2KeyName.toString()))
          lMatched = false;
    }
    catch (Exception e) {
      sLog.debug("Can't compare tmodel key names, since not both are set", e);
    }
    try {
      // keyValue is compared the same way as keyName.
      lRef1KeyValue = EntityUtil.get(pRef1, "keyValue").toString();
      lRef2KeyValue = EntityUtil.get(pRef2, "keyValue").toString();
      if (lRef1KeyValue != null && lRef2KeyValue != null)
        if (!compareStrings(lRef1KeyValue.toString(), lRef2KeyValue.toString()))
          lMatched = false;
    }
    catch (Exception e) {
      sLog.debug("Can't compare tmodel key names, since not both are set", e);
    }
    return lMatched;
  }

  /**
   * Returns a new list holding at most maxRows results, starting at the zero-based mListHead.
   * pResults itself is not changed.
   */
  public List applyResultCriteria(List pResults)
  {
    List lFinalResults = new ArrayList();
    int lCount = 0;
    int lIndex = mListHead;

    // With a maxRows of 0 or one larger than the list, the count becomes the full list size;
    // otherwise it is maxRows. For example, 10 results and maxRows 5 give a count of 5.
    if (mMaxRows > pResults.size() || mMaxRows == 0)
      lCount = pResults.size();
    else
      lCount = mMaxRows;
    // A head past the end gives an empty result.
    if (lIndex > pResults.size())
      return lFinalResults;
    // stops at the first index that is out of range
    try {
      // The loop runs from the head to head plus count and stops at the first out-of-range index,
      // when get throws into the empty catch. With 10 results and a head of 2: maxRows 5 copies
      // indices 2 to 6, while maxRows 0 copies indices 2 to 9 and then stops at index 10. A
      // request listHead of 0 gives -1 here, so the first get throws and the list comes back
      // empty.
      for (int i =lIndex; i < lCount + mListHead; i++) {
        lFinalResults.add(pResults.get(i));
      }
    } catch (Exception e) {
    }
    return lFinalResults;
  }
}

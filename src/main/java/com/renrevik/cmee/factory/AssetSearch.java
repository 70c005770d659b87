package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.AssetType;
import com.renrevik.cmee.entity.categorization.Categorization;
import com.renrevik.cmee.entity.categorization.CategorizationType;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.enterprise.metadata.MetadataFactory;
import com.renrevik.enterprise.secureuser.SecUserFactory;
import com.renrevik.enterprise.settings.SettingsBroker;
import com.renrevik.geneva.errors.EntityException;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataSearchableField;
import com.renrevik.geneva.query.ISearchElement;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.DateRangeSearchTerm;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.geneva.query.terms.TabStatusSearchTerm;
import com.renrevik.geneva.rbac.base.RBACHelper;
import com.renrevik.geneva.util.interfaces.IParameterProvider;
import com.renrevik.geneva.relationships.RelationshipTypeFactory;
import com.renrevik.log4j.Category;
import com.renrevik.util.UnicodeUtil;
import com.renrevik.util.formatter.Formatter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

/**
 * Instances hold state. No method of this class removes entries from tablemap, so numbered aliases
 * such as categorizations1 that addTable adds during one assetSearch call stay in the FROM list of
 * later calls on the same instance.
 */
public class AssetSearch {
  /**
   * Xpath under which the asset description is indexed. assetSearch passes it to
   * AssetXmlIndexFactory to get the assetxmlindex field id that the description and general-search
   * subqueries filter on.
   */
  public static final String DESC_FIELD_NAME = "/mandatory-data/description";
  protected static IMetadataFactory mMetadataFactory = null;
  private static Category sLog = Category.getInstance(AssetSearch.class);
  /**
   * Receives one debug line per assetSearch call with the user, the result count and the elapsed
   * times of the main query, the later query and the minus queries.
   */
  private static Category sLogQueryPerformance = Category.getInstance(AssetSearch.class.getName() + "-QUERY-PERFORMANCE");
  /**
   * Receives step-by-step debug timings and the text of each query built inside assetSearch.
   */
  private static Category sLogSearchTiming = Category.getInstance(AssetSearch.class.getName() + "-SEARCH-TIMING");
  private static Category sLogPerformance = Category.getInstance("performance");

  /**
   * These are value prefixes, not field names. When the specific-field setting is on, a value such
   * as name:foo or desc:foo given to any field is matched only against the asset name or only the
   * description. The prefix is stripped and the rest lowercased.
   */
  public static final String NAME_ONLY = "name:";
  public static final String DESCRIPTION_ONLY = "description:";
  public static final String DESCRIPTION_ONLY_SHORT = "desc:";

  /**
   * Fields starting with this prefix are moved out of the normal WHERE building in assetSearch and
   * handled as metadata criteria. The rest of the name has the form entry type name, then a slash,
   * then an xpath; getMetaDataEntryTypeName and getXpath split it.
   */
  public static final String METADATA_PREFIX = "metadata.";
  // search parameter names
  protected Map tablemap; // table names map : key is table alias & value is
                          // table name
  protected Map xmlmap; // xml mapping map : key is xpath & value is internal
                        // element name
  private boolean profileSearch = true;
  /**
   * Field name for a criterion that matches assets in a categorization whose name contains the
   * value, or in a categorization indexed beneath such a one.
   */
  public static final String CATEGORIZATIONS_ONLY = "cats.only";

  /**
   * Request-parameter prefix that getEntities strips before reading the rest as a field name. Most
   * SEARCH_PARAMETER_* names below are this prefix plus a field.
   */
  public static final String SEARCH_PREFIX = "search.assets.";

  /**
   * Field-name prefixes and names that assetSearch recognises for categorization criteria. The
   * browse and plain forms are followed by a categorization type id, for example categorization.5.
   */
  public static final String CRITERIA_CATEGORIZATION_BROWSE = "categorization-browse.";
  public static final String CRITERIA_CATEGORIZATION         = "categorization.";
  public static final String CRITERIA_LIMIT_BY_CATEGORIZATION_ANY = "limit-by-categorization-any";
  public static final String CRITERIA_LIMIT_BY_CATEGORIZATION_ALL = "limit-by-categorization-all";

  public static final String SEARCH_PARAMETER_GENERAL = SEARCH_PREFIX + "general";
  public static final String SEARCH_PARAMETER_DATE_RANGE = "date-range";

  public static final String SEARCH_PARAMETER_ASSETTYPEID = SEARCH_PREFIX + "assettypeid";
  public static final String SEARCH_PARAMETER_ARCHETYPEID = SEARCH_PREFIX + "archetypeid";
  public static final String SEARCH_PARAMETER_CATEGORIZATION_OPERATOR = SEARCH_PREFIX + "catSearchOperator";
  public static final String SEARCH_PARAMETER_CATEGORIZATION_BROWSE_PREFIX = SEARCH_PREFIX+"categorization-browse.";
  public static final String SEARCH_PARAMETER_CATEGORIZATION_PREFIX = SEARCH_PREFIX+"categorization.";
  public static final String SEARCH_PARAMETER_LIMIT_BY_CATEGORIZATION_ANY = SEARCH_PREFIX+"limit-by-categorization-any";
  public static final String SEARCH_PARAMETER_LIMIT_BY_CATEGORIZATION_ALL = SEARCH_PREFIX+"limit-by-categorization-all";
  public static final String SEARCH_PARAMETER_REGISTRATIONSTATUS = SEARCH_PREFIX+"registrationstatus";
  public static final String SEARCH_PARAMETER_PRODUCING_PROJECT_NAME = SEARCH_PREFIX+"producing-project.name";
  /**
   * When getEntities sees this parameter name, it turns off search logging for the request and
   * does not add the parameter as a criterion.
   */
  public static final String SEARCH_PARAMETER_IGNORESEARCHMETRICS = "internal.ignoreSearchMetrics";
  public static final String SEARCH_PARAMETER_MAXRESULTS = SEARCH_PREFIX+"maxresults";

  /**
   * Both maps belong to the instance. xmlmap is filled once here and afterwards only read, by
   * checkXMLMap.
   */
  public AssetSearch() {
    tablemap = new java.util.HashMap();
    xmlmap = new java.util.TreeMap();
    fillXMLMap();
  }

  /**
   * Maps the xpath part of an xml.<xpath> field name to an internal field name that the branches
   * of assetSearch recognise. For example, xml./asset/mandatory-data/keywords/keyword becomes
   * Keyword, which the keyword branch matches case-insensitively.
   */
  protected void fillXMLMap() {
    xmlmap.put("/asset/mandatory-data/name", "Name");
    xmlmap.put("/asset/mandatory-data/description", "Description");
    xmlmap.put("/asset/mandatory-data/version", "Version");
    xmlmap.put("/asset/mandatory-data/asset-type", "AssetType");
    xmlmap.put("/asset/admin-data/status/@id", "Status");
    xmlmap.put("/asset/mandatory-data/keywords/keyword", "Keyword");

  }

  /** return a list of the different types of possible searches */
  public List getSearchTypes(DBconnection pConn) {
    // Builds descriptors only and runs no search. The list has 12 fixed entries plus one
    // CategorizationID.<id> entry per categorization type that CategorizationFactory returns for
    // the connection.
    List searchtypes = new ArrayList();

    searchtypes.add(new SearchItem("General", "string", "Search for an asset", false));
    searchtypes.add(new SearchItem("Name", "string", "Search for an asset with a given name", false));

    List categorizationtypes = CategorizationFactory.getInstance().getCategorizationTypes(pConn);
    int len = categorizationtypes.size();
    for (int i = 0; i < len; i++) {
      CategorizationType ct = (CategorizationType) categorizationtypes.get(i);
      searchtypes.add(new SearchItem("CategorizationID." + ct.getID(), "numeric",
                                     "Search for an asset that is in a particular " + ct.getDisplaySingular(), false));
    }
    searchtypes.add(new SearchItem("Custom", "string", "Search for an asset by a custom field", false));
    searchtypes.add(new SearchItem("Status", "string", "Search for a specific asset status", false));
    searchtypes.add(new SearchItem("Version", "string", "Search for a specific version", false));
    searchtypes.add(new SearchItem("LatestVersion", "string", "Search for only the newest version of an asset", false));
    searchtypes.add(new SearchItem("Submission", "string", "Search for only the assets that are in a submitted state", false));
    searchtypes.add(new SearchItem("Queued", "string", "Search for only the assets that are queued", false));
    searchtypes.add(new SearchItem("Registered", "string", "Search for only the assets that are registered", false));
    searchtypes.add(new SearchItem("Rejected", "string", "Search for only the assets that have been rejected", false));
    searchtypes.add(new SearchItem("underconstruction", "string", "Search for only the assets that are under construction", false));
    searchtypes.add(new SearchItem("Submission", "string", "Search for only the assets that are submissions", false));
    return (searchtypes);
  }

  /**
   * Returns the bare SQL comparison operator, padded with spaces, for eq/eqic, like/likeic, neq,
   * gte, gt, lte and lt; any other name gives null. Callers splice the result into subquery text
   * in front of a ?, so lt yields {fn LCASE(k.keyword)} < ?.
   */
  private String lookupQueryType(String querytype) {
    String lStr = null;

    if (querytype.equalsIgnoreCase("eq") || querytype.equalsIgnoreCase("eqic")) {
      lStr = " = ";
    } else if (querytype.equalsIgnoreCase("like") || querytype.equalsIgnoreCase("likeic")) {
      lStr = " like ";
    } else if (querytype.equalsIgnoreCase("neq")) {
      lStr = " != ";
    } else if (querytype.equalsIgnoreCase("gte")) {
      lStr = " >= ";
    } else if (querytype.equalsIgnoreCase("gt")) {
      lStr = " > ";
    } else if (querytype.equalsIgnoreCase("lte")) {
      lStr = " <= ";
    } else if (querytype.equalsIgnoreCase("lt")) {
      lStr = " < ";
    }
    return lStr;
  }

  /**
   * Builds a predicate by plain string concatenation and binds nothing. The value must already be
   * SQL text: a column, a literal from cursor.format, a number, a subquery, or a run of ? markers
   * whose values the caller adds to its substitution list in the same order. For example,
   * ("assets.id", "in", "(?,?)") gives assets.id in (?,?).
   */
  protected String getUnformattedQueryTerm(String field, String querytype, String value) {
    String query = "";

    if (querytype.equalsIgnoreCase("eq") || querytype.equalsIgnoreCase("eqic")) {
      query = field + "=" + value;
    } else if (querytype.equalsIgnoreCase("like") || querytype.equalsIgnoreCase("likeic")) {
      query = field + " like " + value;
    } else if (querytype.equalsIgnoreCase("neq")) {
      query = "not(" + field + "=" + value + ")";
    } else if (querytype.equalsIgnoreCase("gte")) {
      query = field + ">=" + value;
    } else if (querytype.equalsIgnoreCase("gt")) {
      query = field + ">" + value;
    } else if (querytype.equalsIgnoreCase("lte")) {
      query = field + "<=" + value;
    } else if (querytype.equalsIgnoreCase("lt")) {
      query = field + "<" + value;
    } else if (querytype.equalsIgnoreCase("is")) {
      // For is, is not, in and not in, a null value becomes the literal null or (null). Callers
      // can therefore write assets.accepteddate is null by passing null as the value.
      query = field + " is " + ((value == null) ? "null" : value);
    } else if (querytype.equalsIgnoreCase("is not")) {
      query = field + " is not " + ((value == null) ? "null" : value);
    } else if (querytype.equalsIgnoreCase("in")) {
      query = field + " in " + ((value == null) ? "(null)" : value);
    } else if (querytype.equalsIgnoreCase("not in")) {
      query = field + " not in " + ((value == null) ? "(null)" : value);
    } else if (querytype.equalsIgnoreCase("exists")) {
      // exists and not exists ignore the field and take the value as the whole subquery. With a
      // null value the term becomes 1=1, which holds for every row.
      if (value != null) {
        query = "exists " + value;
      } else {
        query += "1=1";
      }
    } else if (querytype.equalsIgnoreCase("not exists")) {
      if (value != null) {
        query = "not exists " + value;
      } else {
        query += "1=1";
      }
    } else {
      // An unrecognised operator is placed verbatim between field and value with no spaces, so
      // ("a", "<>", "b") gives a<>b. The caller must pass valid SQL in that case.
      query = field + querytype + value;
    }
    return query;
  }

  /**
   * Builds date comparisons with the dates written into the SQL by the cursor rather than bound,
   * so this term adds nothing to any substitution list. Dates are parsed with the term's own
   * format, or with the short date format when it has none, and each bound is moved to the start
   * or end of its day.
   */
  protected String getDateQueryTerm(DBcursorEx pCursor, DateRangeSearchTerm pTerm, String pFieldName) {
    StringBuffer lSql = new StringBuffer();
    // The time of day makes a single comparison cover whole days. lt and gte use the start of the
    // day, every other operator uses the end. So lt D means before D begins, gte D means from the
    // start of D, gt D means after the last moment of D, and lte D includes all of D.
    String lTimeOfDay = (pTerm.getBeginOperator().equalsIgnoreCase("lt") || pTerm.getBeginOperator().equalsIgnoreCase("gte")) ?
                                                                                                                                DBcursorEx.START_OF_DAY :
                                                                                                                                DBcursorEx.END_OF_DAY;

    Date lBeginDate = null;
    String lDateFormat = pTerm.getDateFormat();
    if (lDateFormat == null) {
      lBeginDate = Formatter.parseDate(pTerm.getBeginDate(), Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
    } else {
      lBeginDate = Formatter.parseDate(pTerm.getBeginDate(), lDateFormat);
    }
    // eq on a date means anywhere within that day, so it becomes two comparisons: at or after the
    // start of the day, and at or before its end.
    if (pTerm.getBeginOperator().equalsIgnoreCase("eq")) {
      lSql.append(getUnformattedQueryTerm(pFieldName, "gte", pCursor.format(lBeginDate, DBcursorEx.START_OF_DAY)));
      lSql.append("\r\n  and ");
      lSql.append(getUnformattedQueryTerm(pFieldName, "lte", pCursor.format(lBeginDate, DBcursorEx.END_OF_DAY)));
    } else if (pTerm.getBeginOperator().equalsIgnoreCase("neq")) {
      // neq is the complement of the eq range: earlier than the start of the day or later than its
      // end. It is parenthesised so the or cannot mix with the surrounding and terms.
      lSql.append("\r\n  ( ");
      lSql.append(getUnformattedQueryTerm(pFieldName, "lt", pCursor.format(lBeginDate, DBcursorEx.START_OF_DAY)));
      lSql.append("\r\n  or ");
      lSql.append(getUnformattedQueryTerm(pFieldName, "gt", pCursor.format(lBeginDate, DBcursorEx.END_OF_DAY)));
      lSql.append(")\r\n");
    } else {
      lSql.append(getUnformattedQueryTerm(pFieldName, pTerm.getBeginOperator(), pCursor.format(lBeginDate, lTimeOfDay)));
    }
    // The end bound is optional and skipped when it is null or empty. When present it is ANDed to
    // the begin bound with the same whole-day rules, so gte D1 with lte D2 covers both days
    // completely.
    if ((pTerm.getEndDate() != null) && (pTerm.getEndDate().length() > 0)) {
      Date lEndDate = null;
      if (lDateFormat == null) {
        lEndDate = Formatter.parseDate(pTerm.getEndDate(), Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
      } else {
        lEndDate = Formatter.parseDate(pTerm.getEndDate(), lDateFormat);
      }
      lTimeOfDay = (pTerm.getEndOperator().equalsIgnoreCase("lt") || pTerm.getEndOperator().equalsIgnoreCase("gte")) ?
          DBcursorEx.START_OF_DAY :
          DBcursorEx.END_OF_DAY;
      lSql.append("\r\n  and ");
      if (pTerm.getEndOperator().equalsIgnoreCase("eq")) {
        // end date equality is equality of the date's day. there is no time
        // component.
        // to find out if we are between a start time this test must be two
        // parts.
        lSql.append(getUnformattedQueryTerm(pFieldName, "gte", pCursor.format(lEndDate, DBcursorEx.START_OF_DAY)));
        lSql.append("\r\n  and ");
        lSql.append(getUnformattedQueryTerm(pFieldName, "lte", pCursor.format(lEndDate, DBcursorEx.END_OF_DAY)));
      } else if (pTerm.getEndOperator().equalsIgnoreCase("neq")) {
        // end date equality is not equality of the date's day. there is no time
        // component.
        // to find out if we are not between begin and end time this test must
        // be two parts.
        lSql.append("\r\n  ( ");
        lSql.append(getUnformattedQueryTerm(pFieldName, "lt", pCursor.format(lEndDate, DBcursorEx.START_OF_DAY)));
        lSql.append("\r\n  or ");
        lSql.append(getUnformattedQueryTerm(pFieldName, "gt", pCursor.format(lEndDate, DBcursorEx.END_OF_DAY)));
        lSql.append(")\r\n");
      } else {
        lSql.append(getUnformattedQueryTerm(pFieldName, pTerm.getEndOperator(), pCursor.format(lEndDate, lTimeOfDay)));
      }
    }
    return lSql.toString();
  }

  /**
   * Builds a predicate with ? markers and appends the matching bind values to substitutions in the
   * order the markers appear. The list and the SQL text must therefore grow together.
   */
  protected String getStringQueryTerm(DBcursorEx cursor, List substitutions, String field, String querytype, String value) {
    String query = "";

    if (querytype.equalsIgnoreCase("eq") || querytype.equalsIgnoreCase("eqic")) {
      // check for a case insensitive query
      if (querytype.equalsIgnoreCase("eqic") || ((value != null) && value.equals(value.toLowerCase()))) {
        field = "{fn LCASE(" + field + ")}";
      }
      // A blank eq value also matches rows where the column is null; the value bound is the
      // two-character string of single quotes.
      if (value == null || value.trim().equals("")) {
        query = "(" + field + "=? or " + field + " is null)";
        substitutions.add("''");
      } else {
        query = field + "= ?";
        substitutions.add(value);
      }
    } else if (querytype.equalsIgnoreCase("like") || querytype.equalsIgnoreCase("likeic")) {
      // An empty like value produces a predicate that every row satisfies and binds nothing, so it
      // does not narrow the search.
      if (value == null || value.equals("")) {
        query = "(" + field + " IS NULL OR " + field + " IS NOT NULL)";
      } else {
        // like is always case-insensitive and matches substrings: the value Foo binds %foo%
        // against LCASE(field).
        query = "{fn LCASE(" + field + ")}" + " like  ?";
        substitutions.add("%" + value.toLowerCase() + "%");
      }
    } else if (querytype.equalsIgnoreCase("neq")) {
      if (value == null || value.trim().equals("")) {
        query = "(not(" + field + "=?) or " + field + " is not null)";
        substitutions.add("''");
      } else {
        query = "not(" + field + "= ?)";
        substitutions.add(value);
      }
    } else if (querytype.equalsIgnoreCase("gte")) {
      query = field + ">= ?";
      substitutions.add(value);
    } else if (querytype.equalsIgnoreCase("gt")) {
      query = field + "> ?";
      substitutions.add(value);
    } else if (querytype.equalsIgnoreCase("lte")) {
      query = field + "<= ?";
      substitutions.add(value);
    } else if (querytype.equalsIgnoreCase("lt")) {
      query = field + "< ?";
      substitutions.add(value);
    } else if (querytype.equalsIgnoreCase("is")) {
      // For is, is not, in and not in, a null value is written as the literal null with no marker
      // and adds no substitution. A non-null value is bound as a single parameter.
      if (value == null) {
        query = field + " is null";
      } else {
        query = field + " is ?";
        substitutions.add(value);
      }
    } else if (querytype.equalsIgnoreCase("is not")) {
      if (value == null) {
        query = field + " is not null";
      } else {
        query = field + " is not ?";
        substitutions.add(value);
      }
    } else if (querytype.equalsIgnoreCase("in")) {
      if (value == null) {
        query = field + " in (null)";
      } else {
        query = field + " in ?";
        substitutions.add(value);
      }
    } else if (querytype.equalsIgnoreCase("not in")) {
      if (value == null) {
        query = field + " not in (null)";
      } else {
        query = field + " not in ?";
        substitutions.add(value);
      }
    } else {
      // An unknown operator is concatenated directly in front of the marker, as in
      // getUnformattedQueryTerm, and the value is bound.
      query = field + querytype + "?";
      substitutions.add(value);
    }
    return query;
  }

  /**
   * Builds the same shapes as getStringQueryTerm but binds numbers, with no like operator and no
   * case folding. The value is parsed as a Long first, then as a Double: 12 binds Long 12 and 1.5
   * binds Double 1.5. Text that parses as neither binds null, which the binding loops in
   * assetSearch reject with an exception.
   */
  private String getNumericQueryTerm(DBcursorEx cursor, List substitutions, String field, String querytype, String value) {
    Object valueObj;
    try {
      valueObj = Long.valueOf(value);
    } catch (NumberFormatException longException) {
      try {
        valueObj = Double.valueOf(value);
      } catch (NumberFormatException doubleException) {
        valueObj = null;
      }
    }
    String query = "";

    if (querytype.equalsIgnoreCase("eq") || querytype.equalsIgnoreCase("eqic")) {
      // A blank eq or neq value binds an empty string instead of a number, in the same shape
      // getStringQueryTerm uses.
      if (value == null || value.trim().equals("")) {
        query = "(" + field + "=? or " + field + " is null)";
        substitutions.add("");
      } else {
        query = field + "= ?";
        substitutions.add(valueObj);
      }
    } else if (querytype.equalsIgnoreCase("neq")) {
      if (value == null || value.trim().equals("")) {
        query = "(not(" + field + "=?) or " + field + " is not null)";
        substitutions.add("");
      } else {
        query = "not(" + field + "= ?)";
        substitutions.add(valueObj);
      }
    } else if (querytype.equalsIgnoreCase("gte")) {
      query = field + ">= ?";
      substitutions.add(valueObj);
    } else if (querytype.equalsIgnoreCase("gt")) {
      query = field + "> ?";
      substitutions.add(valueObj);
    } else if (querytype.equalsIgnoreCase("lte")) {
      query = field + "<= ?";
      substitutions.add(valueObj);
    } else if (querytype.equalsIgnoreCase("lt")) {
      query = field + "< ?";
      substitutions.add(valueObj);
    } else if (querytype.equalsIgnoreCase("is")) {
      if (value == null) {
        query = field + " is null";
      } else {
        query = field + " is ?";
        substitutions.add(valueObj);
      }
    } else if (querytype.equalsIgnoreCase("is not")) {
      if (value == null) {
        query = field + " is not null";
      } else {
        query = field + " is not ?";
        substitutions.add(valueObj);
      }
    } else if (querytype.equalsIgnoreCase("in")) {
      if (value == null) {
        query = field + " in (null)";
      } else {
        query = field + " in ?";
        substitutions.add(valueObj);
      }
    } else if (querytype.equalsIgnoreCase("not in")) {
      if (value == null) {
        query = field + " not in (null)";
      } else {
        query = field + " not in ?";
        substitutions.add(valueObj);
      }
    } else {
      query = field + querytype + "?";
      substitutions.add(valueObj);
    }
    return query;
  }

  /**
   * Registers a table under its own name, without numbering.
   */
  protected String addTable(String tablename) {
    return (addTable(tablename, false));
  }

  /**
   * With increment, the first free numeric suffix becomes the alias: if categorizations1 exists,
   * categorizations2 is created and mapped to categorizations. Without increment, the plain name
   * is added only when no alias maps to that table yet. The plain name is returned in both cases,
   * even when only numbered aliases of the table exist.
   */
  protected String addTable(String tablename, boolean increment) {
    String tablereference = "";
    if (increment) {
      int i = 1;
      while (tablemap.containsKey(tablename + i)) {
        i++;
      }
      tablereference = tablename + i;
      tablemap.put(tablereference, tablename);
    } else {
      if (!tablemap.containsValue(tablename)) {
        tablemap.put(tablename, tablename);
      }
      tablereference = tablename;
    }
    return (tablereference);
  }

  /**
   * Renders tablemap as a comma-separated list of table-and-alias pairs, such as assets assets,
   * categorizations categorizations1. The order follows HashMap iteration and is unspecified; the
   * joins themselves are written in the WHERE clause.
   */
  protected String getTableString() {
    String tablestr = "";

    for (Iterator keys = tablemap.keySet().iterator(); keys.hasNext();) {
      String tablereference = (String) keys.next();
      String tablename = (String) tablemap.get(tablereference);
      tablestr += (tablename + " " + tablereference);

      if (keys.hasNext()) {
        tablestr += ", ";
      }
    }
    return (tablestr);
  }

  /**
   * Translates field names that start with xml. Custom-data xpaths keep their path:
   * xml./asset/custom-data/x becomes custom./asset/custom-data/x for the custom branch. Other
   * xpaths are looked up in xmlmap, which gives null when the xpath is not mapped. Names without
   * the prefix are returned unchanged.
   */
  protected String checkXMLMap(String field) {
    // if the field starts with XML, then it is an xml based field
    if (field.startsWith("xml.")) {
      // remove the xml. prefix
      String mapping = field.substring(field.indexOf('.') + 1);
      if (mapping.startsWith("/asset/custom-data/")) {
        field = "custom." + mapping;
      } else {
        field = (String) xmlmap.get(mapping);
      }
    }
    return (field);
  }

  // null return an empty String array.
  private String[] checkNullStringArray(String[] in) {

    // Lets getEntities loop over a parameter with no values without a separate null check.
    if (in == null) {
      return new String[0];
    }
    return in;
  }

  /**
   * Returns a List of fully qualified entities that match the corresponding search parameters passed in the <code>ServletRequest</code>
   */
  public List getEntities(DBconnection pConn, IParameterProvider pParameters, long userid, HttpServletRequest pRequest) throws EntityException {
    // Turns request parameters into SearchItem criteria, then delegates to assetSearch. Each value
    // that is not blank and not 0 becomes at most one criterion. The exception is a general value,
    // which GenaralSearchCriteria may expand into several OR-qualified metadata criteria. Criteria
    // equal by SearchItem.equals to one already collected are dropped.
    List criteria = new ArrayList();
    Iterator paramNames = pParameters.getParameterNames();
    String paramName, field, querytype;
    // Set to false as soon as the ignore-metrics parameter name appears, whatever its value, and
    // passed to assetSearch as logenabled.
    boolean lLogSearch = true;

    SearchItem si = null;
    while (paramNames.hasNext()) {
      paramName = (String) paramNames.next();
      if (paramName != null && paramName.equalsIgnoreCase(SEARCH_PARAMETER_IGNORESEARCHMETRICS)) {
        lLogSearch = false;
      }
      String[] values = checkNullStringArray(pParameters.getParameterValues(paramName));

      for (int i = 0; i < values.length; i++) {
        // test if the request is a GET
        try {
          // For GET requests each value is decoded twice, first with UnicodeUtil.decodeParameter
          // and then as UTF-8 URL encoding. Any failure is printed and the value is kept as it
          // stands.
          if (pRequest != null && pRequest.getMethod() != null && pRequest.getMethod().equals("GET")) {
            values[i] = URLDecoder.decode(UnicodeUtil.decodeParameter(values[i]), "UTF-8");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Only the pFields which are non-empty are considered for search.
        if ((!values[i].trim().equalsIgnoreCase("")) && (!values[i].trim().equalsIgnoreCase("0"))) {
          // filter out extra parameterization
          if (paramName.startsWith(SEARCH_PREFIX)) {
            // Prefixes are removed in two steps: search.assets. is dropped, then a leading
            // criteria segment is cut up to its first dot. For example,
            // search.assets.criteria.categorization.5 becomes categorization.5.
            field = paramName.substring(SEARCH_PREFIX.length());
          } else {
            field = paramName;
          }
          // criteria is being used for search parameterization currently
          if (field.startsWith("criteria")) {
            field = field.substring(field.indexOf('.') + 1);
          }
          // The default operator depends on the value: a positive whole number gets eq, anything
          // else gets like. A leading like~, eq~, neq~, gt~ or lt~ overrides this and is stripped.
          // For example, eq~12 is not a number and so starts as like, then becomes eq with the
          // value 12.
          long longValue = 0;
          try {
            longValue = Long.parseLong(values[i].trim());
          } catch (NumberFormatException nfe) {
            // ignore number format errors
          }
          // TODO: high level read object, write it out into the advanced
          // query form then read it back in in one piece of code
          // eventually just keep it on the object

          querytype = (longValue > 0) ? "eq" : "like";

          // check encodings for "like","eq", "neq", "gt", "lt".
          if (values[i].startsWith("like~")) {

            querytype = "like";
            values[i] = values[i].substring("like~".length());

          } else if (values[i].startsWith("eq~")) {
            // equality operator.
            querytype = "eq";
            values[i] = values[i].substring("eq~".length());
          } else if (values[i].startsWith("neq~")) {

            // inequality operator.
            querytype = "neq";
            values[i] = values[i].substring("neq~".length());
          } else if (values[i].startsWith("gt~")) {
            querytype = "gt";
            values[i] = values[i].substring("gt~".length());
          } else if (values[i].startsWith("lt~")) {

            querytype = "lt";
            values[i] = values[i].substring("lt~".length());
          }

          // A general value goes through GenaralSearchCriteria. A metadata.<type>/<xpath>:<value>
          // form, or a wsdl:<value> form when enabled, is replaced by its metadata criteria.
          // Otherwise a single general criterion with an AND qualifier is kept.
          if (field.equals("general")) {
            // the general search may expand into several items. They are
            // constructed by GenaralSearchCriteria and connected by OR.
            GenaralSearchCriteria lGeneralSearchCriteria = new GenaralSearchCriteria(querytype, values[i].trim());
            if (lGeneralSearchCriteria.hasSearchItems()) {
              for (Iterator lIteator = lGeneralSearchCriteria.getSearchItemList().iterator(); lIteator.hasNext();) {
                si = (SearchItem) lIteator.next();
                // The ignore-metrics name is checked again so that parameter never becomes a
                // criterion, even when its value is neither blank nor 0.
                if (!isDuplicate(criteria, si) && (!paramName.equalsIgnoreCase(SEARCH_PARAMETER_IGNORESEARCHMETRICS))) {
                  criteria.add(si);
                }
              }
            } else { // there are no special cases. default - the query is
                     // "AND"ed.
              si = new SearchItem(field, querytype, values[i].trim(), "AND");
              if (!isDuplicate(criteria, si) && (!paramName.equalsIgnoreCase(SEARCH_PARAMETER_IGNORESEARCHMETRICS))) {
                criteria.add(si);
              }
            }
          } else { // not general.
            si = new SearchItem(field, querytype, values[i].trim(), "AND");
            if (!isDuplicate(criteria, si) && (!paramName.equalsIgnoreCase(SEARCH_PARAMETER_IGNORESEARCHMETRICS))) {
              criteria.add(si);
            }
          }
        }
      }
    }
    // By default this condition gets added to filter the displaying the
    // "Retired" assets.
    criteria.add(new SearchItem("status", "lt", "" + ActiveStatus.RETIRED.getID()));
    // The criteria, including the status filter added just above, are stored in the session as a
    // SearchTermGroup under lastRequestedSearch before the search runs. Without a request or
    // session, nothing is stored.
    if (pRequest != null && pRequest.getSession() != null)
      pRequest.getSession().setAttribute("lastRequestedSearch", convertToSearchTermGroup(criteria));
    // editableOnly is false here, so a non-admin user needs only the view permission.
    return assetSearch(pConn, criteria, userid, lLogSearch, false);
  }

  /**
   * Copies each SearchItem's field, value and query type into a new group; the qualifier is not
   * passed along.
   */
  private SearchTermGroup convertToSearchTermGroup(List pSearchItems) {
    SearchTermGroup lGroup = new SearchTermGroup();
    for (int i = 0; i < pSearchItems.size(); i++) {
      SearchItem lItem = (SearchItem) pSearchItems.get(i);
      lGroup.addSearchTerm(lItem.getField(), lItem.getValue(), lItem.getQueryType());
    }
    return lGroup;
  }

  /**
   * Runs with logging enabled and without the edit-permission requirement.
   */
  public List assetSearch(DBconnection pConn, List searchAttributes, long userid) {
    return assetSearch(pConn, searchAttributes, userid, true, false);
  }

  /**
   * Flattens a SearchTermGroup one level deep. Top-level terms are used as they are, after
   * setQualifier gives them the outer group's qualifier, which changes the caller's terms. From a
   * nested group, only terms whose key starts with categorization are kept, each converted to a
   * SearchItem with the nested group's qualifier. Deeper groups and other keys are dropped, and
   * the resulting list mixes SearchTerm and SearchItem objects.
   */
  public List assetSearch(DBconnection pConn, SearchTermGroup pGroup, long pUserId, boolean pLogEnabled) {
    List lSearchItems = new ArrayList();

    ISearchElement[] lSearchElementArr = pGroup.getSearchElements();
    for (int i = 0; i < lSearchElementArr.length; i++) {

      if (lSearchElementArr[i] instanceof SearchTermGroup) {
        SearchTermGroup lInnerGroup = (SearchTermGroup) lSearchElementArr[i];
        ISearchElement[] lInnerElementArr = lInnerGroup.getSearchElements();
        for (int j = 0; j < lInnerElementArr.length; j++) {
          if (!(lInnerElementArr[j] instanceof SearchTermGroup)) {
            if (lInnerElementArr[j] instanceof SearchTerm) {
              SearchTerm lInnerElement = (SearchTerm) (lInnerElementArr[j]);
              if (lInnerElement.getKey().startsWith("categorization")) {
                SearchItem lSearchItem =
                    new SearchItem(lInnerElement.getKey(), lInnerElement.getOperator(), lInnerElement.getValue(), lInnerGroup.getQualifier());
                lSearchItems.add(lSearchItem);

              }

            }

            // TODO: else throw something
          }
        }
      } else if (lSearchElementArr[i] instanceof SearchTerm) {
        SearchTerm lSearchElement = (SearchTerm) (lSearchElementArr[i]);
        lSearchElement.setQualifier(pGroup.getQualifier());
        lSearchItems.add(lSearchElement);
      }

      // TODO: throw something else...
    }

    return assetSearch(pConn, lSearchItems, pUserId, pLogEnabled, false);
  }

  /**
   * Same as the five-argument form with editableOnly false.
   */
  public List assetSearch(DBconnection conn, List searchAttributes, long userid, boolean logenabled) {
    return assetSearch(conn, searchAttributes, userid, logenabled, false);
  }

  /**
   * Builds and runs the asset query. The passed list is sorted in place and loses its metadata.
   * entries, which are searched separately. Results come from the main query first, then from any
   * second or third query. Any failure is logged and rethrown as a RuntimeException, and the
   * cursor is cleaned up in every case.
   */
  public List assetSearch(DBconnection conn, List searchAttributes, long userid, boolean logenabled, boolean editableOnly) {
    ArrayList assetList = new ArrayList(50);
    DBcursorEx cursor = null;
    java.util.Iterator it;
    List lLimitByAllCategorizationsCriteria = new ArrayList();
    List lLimitByAnyCategorizationsCriteria = new ArrayList();

    StringBuffer sqlfields = new StringBuffer();
    StringBuffer sqlwhere = new StringBuffer();
    StringBuffer sqlXMLIndex = new StringBuffer();
    StringBuffer sqlGeneral = new StringBuffer();

    // CMF Attributes are removed from the searchAttributes list and searched
    // separately.
    List lCMFAttributes = new ArrayList();
    // SQL texts whose id column lists assets to leave out. They run before the main query, and
    // their ids are skipped while results are read.
    List minusqueries = new ArrayList();// this code block is to take care of
                                        // "the minus query"
    boolean lUserIsAdmin = RBACHelper.getInstance().isAdmin(userid);
    String lUserName = null;

    long lTimeMethodBegin = System.currentTimeMillis();
    long lTimeQuery1Start = 0;
    long lTimeQuery1End = 0;
    long lTimeQuery2Start = 0;
    long lTimeQuerty2End = 0;
    long lTimeQueryMinusStart = 0;
    long lTimeQueryMinusEnd = 0;

    try {
      // This cursor formats literals while the SQL is built and runs the minus queries. It is
      // replaced by a prepared cursor before the main query runs.
      cursor = conn.getNewCursor("assetSearch");
      // The user name is used only in the performance log line at the end. If the user cannot be
      // loaded, the outer catch ends the search.
      lUserName = SecUserFactory.getInstance().load(conn, userid, false).getUserName();
      // Every variant of the query selects only distinct asset ids, aliased AssetDataID. The
      // wrappers and the result loops rely on that column name.
      sqlfields.append("distinct assets.id AssetDataID");
      addTable("assets");
      addTable("assettypes");
      // TODO: get rid of this, joins are best expressed explicitly, if
      // not in the where then in the join clause
      sqlwhere.append(getUnformattedQueryTerm("assets.assettypeid", "eq", "assettypes.id"));
      // Base filter: the asset type's status must be below the deleted status. The asset's status
      // must also be below deleted, unless the asset is a quick-submit asset whose status is
      // exactly deleted.
      sqlwhere.append("\r\n and ");
      sqlwhere.append(getUnformattedQueryTerm("assettypes.activestatus", "lt", "" + ActiveStatus.DELETED.getID()));
      sqlwhere.append("\r\n and (");
      sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "lt", "" + ActiveStatus.DELETED.getID()));
      sqlwhere.append("\r\n or (");
      sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "1"));
      sqlwhere.append("\r\n and ");
      sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "eq", "" + ActiveStatus.DELETED.getID()));
      sqlwhere.append(")) ");
      // Exclude asset types of archetype 102 unless asset policies are enabled
      if (!(com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("cmee.asset-policy.enable"))) {
        sqlwhere.append("\r\n and ");
        sqlwhere
            .append(getUnformattedQueryTerm("assettypes.id", "not in", "(SELECT assettypeid FROM assettypearchetype WHERE archetypeid = 102)"));
      }
      // Exclude asset types of archetype 101 unless compliance templates are
      // enabled
      if (!(com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("cmee.compliance-template.enable"))) {
        sqlwhere.append("\r\n and ");
        sqlwhere
            .append(getUnformattedQueryTerm("assettypes.id", "not in", "(SELECT assettypeid FROM assettypearchetype WHERE archetypeid = 101)"));
      }

      // Sorts by the elements' natural ordering, so every element must be Comparable with the
      // others or ClassCastException is thrown. The caller's list is sorted in place. The grouping
      // logic below compares each field with the previous one, so it depends on the resulting
      // order.
      Collections.sort(searchAttributes);

      it = searchAttributes.iterator();

      // compile complete list of substitutions
      List substitutions = new ArrayList(searchAttributes.size());
      //this list will hold substitution parameters for XML queries
      List lXMLSubstitutions = new ArrayList();
      // substitutions for the general search clause
      List lGeneralSubstitutions = new ArrayList();
      // RBAC prequery, which at the end gets intersected with the
      // original query.
      String lQueryFilterAssetIdsByRbac = null;
      List lExcludedAssets = new ArrayList();
      // The prequery pertaining to general searches that cover CMF also need
      // to get intersected with the original query.
      StringBuffer lGeneralCMFQuery = new StringBuffer();
      List lGeneralCMFSubstitutions = new ArrayList();

      // For editableOnly, the RBAC filter covers three permission names;
      // createAssetRbacFilterQuery combines them with its min and max check.
      String[] lPermissionNames = null;
      if (editableOnly) {
        lPermissionNames = new String[] { "view", "edit", "launchAssetEditor" };
      } else {
        lPermissionNames = new String[] { "view" };
      }

      // Called before any criterion is processed, so the user id it binds is the first entry of
      // substitutions. That matches the position of the RBAC subquery at the very start of the
      // final SQL. Moving this call would shift every later bind position.
      if (!lUserIsAdmin) {
        lQueryFilterAssetIdsByRbac = createAssetRbacFilterQuery(userid, lPermissionNames, substitutions);
      }

      // Turns on the name:, description: and desc: value prefixes.
      boolean lSearchField = SettingsBroker.getInstance().getBooleanSetting("cmee.search.specific.field");

      // Lowercased raw field of the previous criterion. An empty string marks the first criterion,
      // which opens a new parenthesised group.
      String lPrevField = "";
      // asset types searched for; used to find the type of custom fields
      List<Long> lAssetTypeIDs = new ArrayList();

      // First pass, which produces no SQL. Metadata. fields are moved to lCMFAttributes and
      // removed from searchAttributes itself. The second pass and the complete search log
      // therefore never see them in that list.
      while (it.hasNext()) {
        Object lObj = it.next();
        String lSearchItemValue = "";
        String field = "";
        String lOperator = "";
        if (lObj instanceof SearchItem) {
          SearchItem si = (SearchItem) lObj;
          lSearchItemValue = si.getValue();
          field = si.getField();
        } else if (lObj instanceof SearchTerm) {
          SearchTerm lTerm = (SearchTerm) lObj;
          lOperator = lTerm.getOperator();
          lSearchItemValue = lTerm.getValue();
          field = lTerm.getKey();
        }

        // we should process these later.
        if (field.equalsIgnoreCase("excludeAssets")) {
          lExcludedAssets.add(lObj);
          continue;
        }
        // Each assettypeid criterion replaces the list. With several of them, the last in sorted
        // order decides which asset types the custom-field branch consults. The criterion also
        // stays in the list for the second pass.
        if (field.equalsIgnoreCase("assettypeid")) {
          lAssetTypeIDs = getMultipleIDs(lSearchItemValue);
          continue;
        }
        // it.remove changes the caller's list. The metadata criteria are turned into separate
        // subqueries after the main loop.
        if (field.startsWith(METADATA_PREFIX)) {
          lCMFAttributes.add(lObj);
          it.remove();
        }
      }
      // Now execute the search.
      it = searchAttributes.iterator();
      // Second pass: each criterion appends one predicate to sqlwhere, joined to its neighbours by
      // the grouping rules below. Its bind values are appended to substitutions in the same order
      // as its ? markers.
      while (it.hasNext()) {
        Object lObj = it.next();
        String lSearchItemValue = "";
        String field = "";
        String lQualifier = "";
        String lOperator = "";
        if (lObj instanceof SearchItem) {
          SearchItem si = (SearchItem) lObj;
          lSearchItemValue = si.getValue();
          field = si.getField();
          // A SearchItem without a qualifier defaults to OR, so two such criteria on the same
          // field are ORed inside one group. SearchTerms use their own qualifier as given.
          lQualifier = ((si.getQualifier() != null) && (si.getQualifier().length() > 0)) ? si.getQualifier() : "OR";
          lOperator = si.getQueryType();
        } else if (lObj instanceof SearchTerm) {
          SearchTerm lTerm = (SearchTerm) lObj;
          lSearchItemValue = lTerm.getValue();
          field = lTerm.getKey();
          lOperator = lTerm.getOperator();
          lQualifier = lTerm.getQualifier();
        }

        // process search parameter.
        String lTempField = field;
        // To handle the XMLIndex searching
        field = checkXMLMap(field);
        // regfield:<name> is handled as the plain field name, so regfield:version behaves like
        // version. The raw form is still used for grouping, through lTempField.
        if (field.startsWith("regfield:")) {
          field = field.substring(field.indexOf(":") + 1);
        }
        // Grouping rules: a general criterion never opens a group and closes any group left open
        // by the previous criterion. A criterion after a different field closes the previous group
        // and opens a new one with ") and (". A repeat of the same field, the same metadata entry
        // type, the regfield family or the categorization family joins the open group with the
        // qualifier.
        if (field.equals("general")) { // close first paren if exists.

          if (!lPrevField.equals("")) {
            sqlwhere.append(") ");
          }
        } else if (!lPrevField.equals("") && !lPrevField.equals("general")) { // continuing
                                                                              // an
                                                                              // already
                                                                              // open
                                                                              // paren
          if ((lPrevField.startsWith("name:") || lPrevField.startsWith("/asset/mandatory-data/name") || lPrevField.equalsIgnoreCase("name")) && lPrevField
                                                                                                                                                          .equalsIgnoreCase(field)) {
            // Repeated name criteria are joined with the qualifier on a new line. This differs
            // from the general same-field case below only in whitespace.
            sqlwhere.append("\r\n " + lQualifier + " ");
          } else if (
              // if the last field searched was metadata of the same entry type
              // then retain the qualifier (either AND or OR) between two
              // search values
              ((lPrevField.startsWith(METADATA_PREFIX)) && lTempField.startsWith(METADATA_PREFIX) && getMetaDataEntryTypeName(lPrevField)
                                                                                                                                           .equals(getMetaDataEntryTypeName(lTempField))) ||
              lPrevField
                  .equals(field)
              || (lPrevField.startsWith("regfield:") && lTempField.startsWith("regfield:"))
              || (lPrevField.startsWith(CRITERIA_CATEGORIZATION) && lTempField.startsWith(CRITERIA_CATEGORIZATION))) {
            sqlwhere.append(" " + lQualifier + " ");
          } else if (!lPrevField.equals(field)) {
            // terminate earlier paren
            sqlwhere.append(") and (");
          }
        } else {
          // Reached for the first criterion, and for any criterion directly after a general one,
          // because a general criterion leaves no group open.
          sqlwhere.append(" and (");
        }

        // Takes comma-separated ids, each bound as a Long: with operator in and the value 3, 7
        // this gives assets.id in (?,?) binding 3 and 7. An empty value falls through to the later
        // branches. A non-numeric token makes getMultipleIDs throw, which ends the search.
        if (field.equalsIgnoreCase("id") && (getMultipleIDs(lSearchItemValue).size() > 0)) {
          String lSubs = getSubstitutionsCount(getMultipleIDs(lSearchItemValue));
          sqlwhere.append(getUnformattedQueryTerm("assets.id", lOperator, "(" + lSubs + ")"));
          substitutions.addAll(getMultipleIDs(lSearchItemValue));

        } /*
           * A value prefixed with 'name:' searches the asset name only (when cmee.search.specific.field is set). For example: searching for
           * 'name:io.ich' searches for the value 'io.ich' in the asset name only. Similarly 'description:' or 'desc:' search the description
           * only.
           */
        else if ((lSearchField && lSearchItemValue != null && lSearchItemValue.toLowerCase().startsWith(NAME_ONLY)) ||
                 field.equalsIgnoreCase("name") || field.startsWith("/asset/mandatory-data/name")) {
          // The whole value is lowercased and compared with LCASE(assets.name). A name: prefix is
          // stripped, so Name: Foo becomes foo.
          String lValue = lSearchItemValue.toLowerCase();
          if (lValue.startsWith(NAME_ONLY)) {
            lValue = lValue.substring(NAME_ONLY.length()).trim();
            // field now holds the raw value, so the check at the end of the loop no longer treats
            // this criterion as general and appends a closing parenthesis.
            field = lSearchItemValue;
          }

          // A general criterion opened no group, so the name predicate gets its own and ( ... )
          // here.
          if (lTempField.equals("general")) {
            sqlwhere.append("\r\n  and (");
          }
          sqlwhere.append(getStringQueryTerm(cursor, substitutions, "{fn LCASE(assets.name)}", lOperator, lValue));
          if (lTempField.equals("general")) {
            sqlwhere.append(")\r\n ");
          }
        } else if (field.equalsIgnoreCase("uuid") || field.startsWith("/asset/mandatory-data/uuid")) {
          // The value is lowercased, so for eq getStringQueryTerm also compares against
          // LCASE(assets.uuid).
          sqlwhere.append(getStringQueryTerm(cursor, substitutions, "assets.uuid", lOperator, lSearchItemValue.toLowerCase()));
        } else if (field.equalsIgnoreCase("version") || field.startsWith("/asset/mandatory-data/version")) {
          sqlwhere.append(getStringQueryTerm(cursor, substitutions, "assets.version", lOperator, lSearchItemValue));
        } else if (field.equalsIgnoreCase("assettypeid") && (getMultipleIDs(lSearchItemValue).size() > 0)) {
          String lSubs = getSubstitutionsCount(getMultipleIDs(lSearchItemValue));
          substitutions.addAll(getMultipleIDs(lSearchItemValue));
          sqlwhere.append(getUnformattedQueryTerm("assets.assettypeid", lOperator, "(" + lSubs + ")"));

        } else if (field.equalsIgnoreCase("archetypeid") && (Long.parseLong(lSearchItemValue) > 0)) {
          // Long.parseLong runs in the condition. A non-numeric archetypeid ends the search
          // through the outer catch, and a value of 0 or less falls through to the later branches.
          // The subquery keeps the asset types linked to that archetype.
          sqlwhere.append(getUnformattedQueryTerm("assets.assettypeid", "in",
                                                  "(SELECT assettypeid FROM assettypearchetype WHERE archetypeid = ?)"));
          substitutions.add(new Long(lSearchItemValue));
        }

        else if ((lSearchField && lSearchItemValue != null) &&
                 ((lSearchItemValue.toLowerCase().startsWith(DESCRIPTION_ONLY_SHORT)) || (lSearchItemValue.toLowerCase().startsWith(DESCRIPTION_ONLY))) ||
                 field.equalsIgnoreCase("description") || field.startsWith("/asset/mandatory-data/description")) {

          // The value is lowercased, then its prefix is stripped, so desc: Widget becomes widget.
          // It is compared with LCASE of the indexed description through a subquery on
          // assetxmlindex.
          String lValue = lSearchItemValue.toLowerCase();
          if (lValue.startsWith(DESCRIPTION_ONLY)) {
            lValue = lValue.substring(DESCRIPTION_ONLY.length()).trim();
          } else if (lValue.startsWith(DESCRIPTION_ONLY_SHORT)) {
            lValue = lValue.substring(DESCRIPTION_ONLY_SHORT.length()).trim();
          }

          if (field.equals("general")) {
            sqlwhere.append("\r\n  and (");
          }

          // sub query on the assetxmlindex for the description field
          String lTmp = null;
          // neq excludes assets whose description matches the value as a like pattern without
          // added wildcards. So neq widget drops only descriptions equal to widget, apart from any
          // % or _ inside the value.
          if (lOperator.equals("neq")) {
            lTmp =
                "(select distinct assetxmlindex.assetid from assetxmlindex assetxmlindex where {fn LCASE(assetxmlindex.stringvalue)} like ? and assetxmlindex.fieldid=" +
                    AssetXmlIndexFactory.getInstance().get(conn, DESC_FIELD_NAME).getID() + ")";
            sqlwhere.append(getUnformattedQueryTerm("assets.id", "not in", lTmp));
          } else {
            // The other operators use the operator text from lookupQueryType inside the subquery,
            // so only the operators that method knows produce an operator here.
            lTmp =
                "(select distinct assetxmlindex.assetid from assetxmlindex assetxmlindex where {fn LCASE(assetxmlindex.stringvalue)} " +
                    lookupQueryType(lOperator) + " ? and assetxmlindex.fieldid=" +
                    AssetXmlIndexFactory.getInstance().get(conn, DESC_FIELD_NAME).getID() + ")";
            sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", lTmp));
          }

          // Outer wild cards '%' are added for all operators except neq, lt,
          // eq and gt.
          if (lOperator.equals("neq") || lOperator.equals("lt") || lOperator.equals("eq") ||
              lOperator.equals("gt")) {
            // The single bind value lines up with the one ? in the subquery. Operators other than
            // the four listed bind %value%, so like widget binds %widget%.
            substitutions.add("" + lValue + "");
          } else {
            substitutions.add("%" + lValue + "%");
          }


          if (field.equals("general")) {
            sqlwhere.append(")\r\n ");
          }
        }/*
          * A 'relatedTo:<name>' value matches assets that are the primary of a relationship with that name.
          */
        else if ((lSearchItemValue != null) && (lSearchItemValue.toLowerCase().startsWith("relatedto:"))) {
          // Everything after the first colon is the relationship name, so relatedTo:Uses gives
          // Uses. The criterion keeps assets that are the primary of a relationship whose type
          // name equals it, ignoring case. The name goes into the SQL through cursor.format and
          // adds no substitution.
          String lField = lSearchItemValue.substring(lSearchItemValue.indexOf(':') + 1);

          StringBuffer subquery = new StringBuffer();
          subquery.append("select ar.primaryid from assetrelationships ar, relationshiptypes rt where ");
          subquery.append(getUnformattedQueryTerm("ar.primaryid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.typeid", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("{fn LCASE(rt.name)}", "eq", "" + cursor.format(lField.toLowerCase()) + ""));
          if (field.equals("general")) {
            sqlwhere.append("\r\n and ");
          }
          // For a non-general field this branch closes the open group itself; for a general one it
          // only prefixes and.
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", "(" + subquery.toString() + ")"));
          if (!field.equals("general")) {
            sqlwhere.append(")");
          }

          // next block takes care of keyword searches...

        } else if (field.equalsIgnoreCase("keyword") || field.startsWith("/asset/mandatory-data/keywords/keyword")) {
          // sub query on the assetkeywords
          String lTmp = null;
          // neq excludes assets with a keyword like the value; other operators keep assets that
          // have a matching keyword. The value is lowercased before binding.
          if (lOperator.equals("neq")) {
            lTmp = "(select k.assetid from assetkeywords k where {fn LCASE(k.keyword)} like ?)";
            sqlwhere.append(getUnformattedQueryTerm("assets.id", "not in", lTmp));
          } else {
            lTmp = "(select k.assetid from assetkeywords k where {fn LCASE(k.keyword)} " + lookupQueryType(lOperator) + " ?)";
            sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", lTmp));
          }

          // Outer wild cards '%' are added for all operators except neq, lt,
          // eq and gt.
          if (lOperator.equals("neq") || lOperator.equals("lt") || lOperator.equals("eq") ||
              lOperator.equals("gt")) {
            substitutions.add("" + lSearchItemValue.toLowerCase() + "");
          } else {
            substitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
          }
        } else if (field.equalsIgnoreCase("hash") || field.startsWith("/asset/custom-data/hashInfos/hashInfo")) {
          // Searching for a hash value
          // Searching through the hashes table

          String searchValue = "";
          // The value is a |-separated list of hashes, each optionally followed by a comma and a
          // hash type. If no comma appears anywhere, a|b gives h.hashvalue in (a, b), each
          // formatted by the cursor. Otherwise a,t1|b gives (h.hashvalue=a AND h.hashtype=t1) OR
          // (h.hashvalue=b).
          StringTokenizer tok = new StringTokenizer(lSearchItemValue, "|");
          boolean lHasAnyHashTypes = lSearchItemValue.indexOf(',') >= 0;
          while (tok.hasMoreElements()) {
            String value = (String) tok.nextElement();

            if (!lHasAnyHashTypes) {
              searchValue += cursor.format(value);
              if (tok.hasMoreElements()) {
                searchValue += ", ";
              }
            } else { // contains a type.
              String[] lHashTypePair = value.split(",");
              // An entry made only of commas splits into nothing, so the whole entry is used as
              // the hash. An entry with more than two parts adds no condition.
              if (lHashTypePair.length == 0) {
                searchValue += ("(h.hashvalue=" + cursor.format(value.trim()) + ")");
              } else if (lHashTypePair.length == 1) {
                searchValue += ("(h.hashvalue=" + cursor.format(lHashTypePair[0].trim()) + ")");
              } else if (lHashTypePair.length == 2) {
                searchValue +=
                    ("(h.hashvalue=" + cursor.format(lHashTypePair[0].trim()) + " AND h.hashtype=" + cursor.format(lHashTypePair[1].trim()) + ")");
              }
              if (tok.hasMoreElements()) {
                searchValue += " OR ";
              }
            }
          }
          // A value that yields no hashes at all, such as ||, becomes 1=0, so the criterion
          // matches no asset.
          if (searchValue.equals("")) {
            sqlwhere.append(getUnformattedQueryTerm("1", "eq", "0"));
          } else if (!lHasAnyHashTypes) {
            sqlwhere.append(getUnformattedQueryTerm("assets.id", "in",
                                                    "(select h.assetid from assethashes h where h.assetid=assets.id and h.hashvalue in (" +
                                                    searchValue + "))"));
          } else {
            sqlwhere.append(getUnformattedQueryTerm("assets.id", "in",
                                                    "(select h.assetid from assethashes h where h.assetid=assets.id and (" + searchValue +
                                                        "))"));

          }
          // assets in a categorization (or below one) whose name matches
        } else if (field.equalsIgnoreCase(CATEGORIZATIONS_ONLY)) {
          // categorizationsindex links each categorization to those indexed under it. An asset in
          // a child categorization therefore also matches its parent's name. The name comparison
          // binds %value%, lowercased.
          StringBuffer lInnerQuery = new StringBuffer();
          lInnerQuery
              .append("(select distinct assetcategorizations.assetid from assetcategorizations, categorizations, categorizationsindex ");
          lInnerQuery
              .append("where assetcategorizations.catid=categorizationsindex.indexedid and categorizationsindex.catid=categorizations.id and {fn LCASE(categorizations.name)} like ?)");
          substitutions.add("%" + lSearchItemValue.toLowerCase() + "%");

          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", lInnerQuery.toString()));
          // This branch closes the group itself when it is the last criterion, which is why the
          // check at the end of the loop skips cats.only.
          if (!it.hasNext()) {
            sqlwhere.append(")");
          }
        }
        // assets whose indexed xml values contain the given WSDL job id
        else if (field.equalsIgnoreCase("WSDLJobID")) {
          // Matches assets having any indexed xml value that contains the value, lowercased, with
          // % on both sides.
          sqlwhere
              .append(getUnformattedQueryTerm("assets.id", "in",
                                              "(select distinct assetxmlindex.assetid from assetxmlindex where {fn LCASE(assetxmlindex.stringvalue)} like ?)"));
          substitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
        }
        // the general search: name, description, version, id, keywords and,
        // depending on the settings, indexed fields, categorizations and
        // unique elements
        else if (field.equalsIgnoreCase("general")) {
          // The status limit (activestatus at most the retired id) goes into sqlwhere. The OR
          // group of name, description, version, optional id, keywords and the optional parts goes
          // into sqlGeneral with its own bind list. sqlGeneral is appended after sqlwhere in the
          // final SQL, so its values must be bound after all of substitutions.
          sqlwhere.append("\r\n  and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "lte", "" + ActiveStatus.RETIRED.getID()));
          sqlGeneral.append("\r\n  and (");
          sqlGeneral.append(getStringQueryTerm(cursor, lGeneralSubstitutions, "assets.name", "like", lSearchItemValue));
          sqlGeneral.append("\r\n  or ");
          sqlGeneral.append(getUnformattedQueryTerm("assets.id", "in",
                                                    "(select distinct assetxmlindex.assetid from  assetxmlindex assetxmlindex where {fn LCASE(assetxmlindex.stringvalue)} like ? and assetxmlindex.fieldid=" +
                                                        AssetXmlIndexFactory.getInstance().get(conn, DESC_FIELD_NAME).getID() + ")"));
          lGeneralSubstitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
          sqlGeneral.append("\r\n  or ");
          sqlGeneral.append(getStringQueryTerm(cursor, lGeneralSubstitutions, "assets.version", "like", lSearchItemValue));
          sqlGeneral.append("\r\n  or ");
          // The id alternative is added only when the value is a whole number, so 42 adds
          // assets.id=? bound to 42. For other values the parse failure is ignored.
          try {
            Long thisValue = new Long(Long.parseLong(lSearchItemValue));
            sqlGeneral.append(getUnformattedQueryTerm("assets.id", "eq", "?"));
            lGeneralSubstitutions.add(thisValue);
            sqlGeneral.append("\r\n  or ");
          } catch (NumberFormatException ex) {
            // not an asset id
          }
          sqlGeneral.append(getUnformattedQueryTerm("assets.id", "in",
                                                    "(select k.assetid from assetkeywords k where {fn LCASE(k.keyword)} like ?)"));
          lGeneralSubstitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
          // With the indexed-fields setting, an alternative clause is built in sqlXMLIndex with
          // its own bind list. It is not part of the main query; it replaces sqlGeneral in the
          // third query.
          if (SettingsBroker.getInstance().getBooleanSetting("cmee.search.general.include.indexedfields")) {
            String join = "assetxmlindexedfields.assettypeid = assettypes.id and assetxmlindexedfields.fieldid = assetxmlindex.fieldid and ";
            sqlXMLIndex.append("\r\n  and (");
            sqlXMLIndex.append(getUnformattedQueryTerm("assets.activestatus", "lte", "" + ActiveStatus.RETIRED.getID()));
            sqlXMLIndex.append("\r\n  AND ");
            sqlXMLIndex.append(getUnformattedQueryTerm("assets.id", "in",
                                                       "(select distinct assetxmlindex.assetid from assetxmlindex, assetxmlindexedfields where " +
                                                           join + " {fn LCASE(assetxmlindex.stringvalue)} like ?)"));
            sqlXMLIndex.append("\r\n )");
            lXMLSubstitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
          }
          // Each optional alternative is ORed into the same group and adds exactly one bind value,
          // in text order.
          if (SettingsBroker.getInstance().getBooleanSetting("cmee.search.general.include.categorizations")) {
            sqlGeneral.append("\r\n  or ");
            StringBuffer lInnerQuery = new StringBuffer();
            lInnerQuery
                .append("(select distinct assetcategorizations.assetid from assetcategorizations, categorizations, categorizationsindex ");
            lInnerQuery
                .append("where assetcategorizations.catid=categorizationsindex.indexedid and categorizationsindex.catid=categorizations.id and {fn LCASE(categorizations.name)} like ?)");
            lGeneralSubstitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
            sqlGeneral.append(getUnformattedQueryTerm("assets.id", "in", lInnerQuery.toString()));
          }
          if (SettingsBroker.getInstance().getBooleanSetting("cmee.unique-element.enable")) {
            sqlGeneral.append("\r\n or ");
            sqlGeneral.append(getUnformattedQueryTerm("assets.id", "in",
                                                      "(select distinct assetid from uniqueelementvalues where value=?)"));
            lGeneralSubstitutions.add(lSearchItemValue);
          }
          sqlGeneral.append("\r\n )");
          // Builds the metadata side of a general search: ids of entities that have an indexed
          // metadata value matching the lowercased input in a field flagged for general search,
          // with entitytypedefid 100. It uses the criterion's own operator, binds into
          // lGeneralCMFSubstitutions, and is used only by the second query.
          lGeneralCMFQuery.append("\r\n (\r\n ");
          lGeneralCMFQuery.append("SELECT mi.entityid AssetDataID FROM metadatasearchablefields mf, metadataindex mi");
          lGeneralCMFQuery.append(" WHERE \r\n ");
          lGeneralCMFQuery.append(getUnformattedQueryTerm("mf.generalsearch", "eq", "1"));
          lGeneralCMFQuery.append("\r\n AND ");
          lGeneralCMFQuery.append(getUnformattedQueryTerm("mf.xpathid", "eq", "mi.xpathid"));
          lGeneralCMFQuery.append("\r\n AND ");
          lGeneralCMFQuery.append(getUnformattedQueryTerm("mf.entitytypedefid", "eq", "100"));
          lGeneralCMFQuery.append("\r\n AND ");
          lGeneralCMFQuery.append(getStringQueryTerm(cursor, lGeneralCMFSubstitutions, "mi.strval", lOperator, lSearchItemValue.toLowerCase()));
          lGeneralCMFQuery.append(" \r\n) ");
        }
        // producing project attribute search
        else if ((field.equalsIgnoreCase(SEARCH_PREFIX + "producing-project.name") ||
                  field.startsWith("/asset/mandatory-data/producing-projects/project")) &&
                 SettingsBroker.getInstance().getBooleanSetting("cmee.project.producing.enabled")) {

          // Entity type names come from new Asset and Project objects and are written into the SQL
          // as quoted literals. When the producing-project setting is off, this branch is skipped
          // and the field reaches the later branches.
          Asset lAsset = new Asset();
          Project lProject = new Project();
          // Puts the caller's operator between LCASE(projects.name) and a single marker, so like
          // gives {fn LCASE(projects.name)} like ?.
          String lInnerQueryTerm = getUnformattedQueryTerm("{fn LCASE(projects.name)}", lOperator, "?");
          sqlwhere
              .append(getUnformattedQueryTerm("assets.id", "in", "(" + "select distinct entitylinks.primaryentityid from entitylinks, " +
                                                                     "entityrelationships, projects where " +
                                                                     "entitylinks.primaryentitytype='" + lAsset.getEntityType() + "' and " +
                                                                     "entitylinks.secondaryentitytype='" + lProject.getEntityType() + "' and " +
                                                                     "entityrelationships.id=" + RelationshipTypeFactory.REL_PRODUCEDASSET + " and " +
                                                                     "entitylinks.relationshiptypeid=entityrelationships.id and " +
                                                                     "entitylinks.secondaryentityid=projects.id and " + lInnerQueryTerm + ")"));
          // like binds the lowercased name wrapped in % for a substring match; other operators
          // bind the lowercased name alone.
          if (lOperator.equalsIgnoreCase("like")) {
            substitutions.add("%" + lSearchItemValue.toLowerCase() + "%");
          } else {
            substitutions.add(lSearchItemValue.toLowerCase());
          }
        }
        // new search relative to categorizations
        else if (field.startsWith(CRITERIA_CATEGORIZATION_BROWSE)) {
          // The text after the first dot is the categorization type id, so categorization-browse.5
          // gives 5.
          String categorizationtypeid = field.substring(field.indexOf('.') + 1);
          // this a browse query for things that have no categoryid of the
          // type.
          if (lSearchItemValue.equalsIgnoreCase("0")) {
            // The value 0 asks for assets with no categorization of this type. With neq, the
            // predicate instead keeps assets that do have one. Otherwise no predicate is written;
            // a minus query listing every asset with a categorization of that type is queued, and
            // its ids are skipped when results are read.
            String operand = "";
            if (lOperator.equalsIgnoreCase("neq")) {
              operand = "in";
              sqlwhere
                  .append(getUnformattedQueryTerm(
                                                  "assets.id",
                                                  operand,
                                                  "(select ac2.assetid from assetcategorizations ac2, categorizations c2 where ac2.catid=c2.id and c2.typeid= ?)"));
              substitutions.add(new Long(categorizationtypeid));
            } else { // the matching assets are removed later through the
                     // minusqueries.
              minusqueries
                  .add("select ac2.assetid as id from assetcategorizations ac2, categorizations c2 where ac2.catid=c2.id and c2.typeid=" +
                       Long.parseLong(categorizationtypeid.trim()));
            }
          } else {// this is for a query which limits the search to those
                  // results.
            String categorizationsRef;
            // A non-zero value keeps assets in the given categorization of the type. Numbered
            // aliases from addTable give each browse criterion its own copy of categorizations and
            // assetcategorizations, such as categorizations1 and assetcategorizations1 for the
            // first one.
            String assetcategorizationsRef;

            categorizationsRef = addTable("categorizations", true);
            assetcategorizationsRef = addTable("assetcategorizations", true);
            sqlwhere.append(getUnformattedQueryTerm(categorizationsRef + ".typeid", "eq", "?"));
            substitutions.add(new Long(categorizationtypeid));
            sqlwhere.append("\r\n  and ");
            sqlwhere.append(getUnformattedQueryTerm(categorizationsRef + ".id", "eq", assetcategorizationsRef + ".catid"));
            sqlwhere.append("\r\n  and ");
            sqlwhere.append(getUnformattedQueryTerm(assetcategorizationsRef + ".assetid", "eq", "assets.id"));
            sqlwhere.append("\r\n  and ");
            // For in, the value may be wrapped in parentheses: (4, 5) binds 4 and 5 into
            // categorizations1.id in (?,?). An empty list gets a single 0 so the in list is never
            // empty.
            if (lOperator.equalsIgnoreCase("in")) {
              String lInList = lSearchItemValue.trim();
              if (lInList.startsWith("(") && lInList.endsWith(")")) {
                lInList = lInList.substring(1, lInList.length() - 1);
              }
              List lInIDs = getMultipleIDs(lInList);
              if (lInIDs.isEmpty()) {
                lInIDs.add(Long.valueOf(0));
              }
              sqlwhere.append(getUnformattedQueryTerm(categorizationsRef + ".id", "in", "(" + getSubstitutionsCount(lInIDs) + ")"));
              substitutions.addAll(lInIDs);
            } else {
              // Other operators compare the categorization id directly. The value must be a whole
              // number, or the search ends with an exception.
              sqlwhere.append(getUnformattedQueryTerm(categorizationsRef + ".id", lOperator, "?"));
              substitutions.add(new Long(lSearchItemValue));
            }
          }
        }
        else if (field.startsWith(CRITERIA_LIMIT_BY_CATEGORIZATION_ANY)) {
          // Adds no SQL; collects categorization ids for the in-memory filter after all queries.
          // cat.<id> adds that id plus every id loadCategorizationsFullTreeIDs returns for it, and
          // cattype.<id> adds every categorization of the type, so cat.12,cattype.3 collects both
          // sets. Tokens are not trimmed, so one starting with a space is ignored, like any other
          // token.
          StringTokenizer lTokenizer = new StringTokenizer(lSearchItemValue.trim(), ",");
          while (lTokenizer.hasMoreElements()) {
            String lCatParam = (String) lTokenizer.nextElement();
            if (lCatParam.startsWith("cat.")) {
              Long lCatID = Long.valueOf(lCatParam.substring(lCatParam.indexOf('.') + 1));
              Categorization lCat = CategorizationFactory.getInstance().getCategorization(conn, lCatID);
              lLimitByAnyCategorizationsCriteria =
                  CategorizationFactory.getInstance().loadCategorizationsFullTreeIDs(lLimitByAnyCategorizationsCriteria, conn,
                                                                                     lCat.getTypeID(), lCatID, false);
              lLimitByAnyCategorizationsCriteria.add(lCatID);
            } else if (lCatParam.startsWith("cattype.")) {
              long lCatTypeID = Long.parseLong(lCatParam.substring("cattype.".length()));
              CategorizationType lCatType = CategorizationFactory.getInstance().loadCategorizationType(conn, lCatTypeID, true);
              List lCatTypeAllCats = lCatType._getFlattenedCategorizations();
              for (int x = 0; x < lCatTypeAllCats.size(); x++) {
                lLimitByAnyCategorizationsCriteria.add(new Long(((Categorization) lCatTypeAllCats.get(x)).getID()));
              }
            }
          }
        } else if (field.equals(CRITERIA_LIMIT_BY_CATEGORIZATION_ALL)) {
          // The all variant collects ids the same way, but the field must equal the name exactly.
          // Later each collected id is checked with Asset._hasCategorization, and an asset that
          // fails any check is removed.
          StringTokenizer lTokenizer = new StringTokenizer(lSearchItemValue.trim(), ",");
          while (lTokenizer.hasMoreElements()) {
            String lCatParam = (String) lTokenizer.nextElement();
            if (lCatParam.startsWith("cat.")) {
              Long lCatID = Long.valueOf(lCatParam.substring(lCatParam.indexOf('.') + 1));

              Categorization lCat = CategorizationFactory.getInstance().getCategorization(conn, lCatID);
              lLimitByAllCategorizationsCriteria =
                  CategorizationFactory.getInstance().loadCategorizationsFullTreeIDs(lLimitByAllCategorizationsCriteria, conn,
                                                                                     lCat.getTypeID(), lCatID, false);
              lLimitByAllCategorizationsCriteria.add(lCatID);
            } else if (lCatParam.startsWith("cattype.")) {
              long lCatTypeID = Long.parseLong(lCatParam.substring("cattype.".length()));
              CategorizationType lCatType = CategorizationFactory.getInstance().loadCategorizationType(conn, lCatTypeID, true);
              List lCatTypeAllCats = lCatType._getFlattenedCategorizations();
              for (int x = 0; x < lCatTypeAllCats.size(); x++) {
                lLimitByAllCategorizationsCriteria.add(new Long(((Categorization) lCatTypeAllCats.get(x)).getID()));
              }
            }
          }
        } else if (field.startsWith(CRITERIA_CATEGORIZATION)) {
          String categorizationtypeid = null;// to handle 'in all
          // categorization' searches & 'in all
          // categorization except' search!
          if (field.indexOf('.') + 1<field.length()) {
            // A bare categorization. field leaves out the type restriction, so the criterion spans
            // all categorization types.
            categorizationtypeid = field.substring(field.indexOf('.') + 1);
          }

          // Joins each asset's categorizations to categorizationsindex on indexedid. Matching on
          // categorizationsindex.catid then finds assets in the given categorization or in
          // anything indexed beneath it.
          StringBuffer lInnerQuery = new StringBuffer();
          lInnerQuery
              .append("(select distinct assetcategorizations.assetid from assetcategorizations, categorizations, categorizationsindex ");
          lInnerQuery.append("where categorizations.id=assetcategorizations.catid ");

          if(categorizationtypeid != null){//to handle 'in all categorization' searches
            lInnerQuery.append("and categorizations.typeid = ? ");
            substitutions.add(Long.valueOf(categorizationtypeid.trim()));
          }
          lInnerQuery.append("and categorizationsindex.indexedid=categorizations.id ");
          //must query to return assets that are NOT in category!
          if (lOperator.equals("neq")) {
            // For neq, the subquery keeps assets that have some categorization (of the type, when
            // one is given) and none at or below the given categorization id. That id is bound
            // after the type id, in marker order.
            lInnerQuery.append("AND not exists (SELECT 1 FROM categorizationsindex ci, assetcategorizations ac ");
            lInnerQuery.append("WHERE ci.indexedid = ac.catid AND ac.assetid = assets.id AND ci.catid = ?) )");
            substitutions.add(Long.valueOf(lSearchItemValue.trim()));
          }else{
            // A numeric value is written into the SQL with the caller's operator, so eq 12 gives
            // categorizationsindex.catid=12. A non-numeric value is matched against categorization
            // names with a bound %value% like.
            try{
              long lCatID = Long.parseLong(lSearchItemValue);
              lInnerQuery.append("and " + getUnformattedQueryTerm("categorizationsindex.catid", lOperator, String.valueOf(lCatID)) + ") ");
            }catch (Exception e){
              lInnerQuery.append("and " + getStringQueryTerm(cursor, substitutions, "categorizations.name", "like", lSearchItemValue) + ") ");
            }
          }

          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", lInnerQuery.toString()));
        }
        // WSDL file names
        else if (field.equals("metadata.internal.wsdl.summary/legacy-data")) {
           // Matches assets having a file whose name compares to the value and whose name,
           // description or location contains wsdl. The four bind values follow the order of the
           // markers.
           StringBuffer lInnerQuery = new StringBuffer();
           lInnerQuery
                   .append("(select distinct af.assetid from assetfiles af, files f ");
           lInnerQuery.append("where f.id = af.fileid and af.assetid = assets.id ");
           lInnerQuery.append("\r\n  and ");
           lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "f.name", lOperator, lSearchItemValue));
           lInnerQuery.append("\r\n  and (");
           lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "f.name", "like", "wsdl"));
           lInnerQuery.append("\r\n  OR ");
           lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "f.description", "like", "wsdl"));
           lInnerQuery.append("\r\n  OR ");
           lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "f.location", "like", "wsdl"));
           lInnerQuery.append("\r\n  ) ");
           sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", lInnerQuery.toString()));
           sqlwhere.append(")");
         }
        else if (field.startsWith(METADATA_PREFIX)) {
          // Uses the same split as the metadata loop below: metadata.t/a/b gives entry type t and
          // xpath /a/b. The three conditions bind value, xpath and entry type name, in that order.
          String lMetaDataEntryTypeName = getMetaDataEntryTypeName(field);
          String  lXpath =  getXpath(field);
          StringBuffer lInnerQuery = new StringBuffer();
          sqlwhere.append("\r\n  (");
          lInnerQuery
                   .append("(select metadataindex.entityid from metadataindex metadataindex, metadataxpaths metadataxpaths, entitytypedefs entitytypedefs, metadataentry metadataentry, metadataentrytype where metadataindex.entitytypedefid = entitytypedefs.id and entitytypedefs.name = 'asset' and metadataindex.xpathid=metadataxpaths.id and metadataindex.entryid = metadataentry.id and metadataentry.entrytypeid = metadataentrytype.id");


          lInnerQuery.append("\r\n  and ");
          lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "metadataindex.strval", lOperator, lSearchItemValue));
          lInnerQuery.append("\r\n  and ");
          lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "metadataxpaths.xpath", "eq", lXpath));
          lInnerQuery.append("\r\n  and ");
          lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "metadataentrytype.name", "eq", lMetaDataEntryTypeName));
          lInnerQuery.append(")");
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", lInnerQuery.toString()));
          sqlwhere.append(")");
        } else if (field.startsWith("custom.") || field.startsWith("/asset/custom-data/")) {// if
                                                                                           // the
                                                                                           // fieldname
                                                                                           // starts
                                                                                           // with
                                                                                           // 'custom.'
                                                                                           // then
                                                                                           // search
          boolean lIsDate = (lObj instanceof DateRangeSearchTerm);
          // The comparison type comes from the element map of each asset type named by an
          // assettypeid criterion. The first type whose element for this path is single-value-date
          // turns the criterion into a DateRangeSearchTerm and stops the scan; otherwise
          // lIsNumeric reflects the last asset type found. Without assettypeid, the field is a
          // date only if the criterion already was a DateRangeSearchTerm.
          boolean lIsNumeric = false;
          String assetxmlindexmappingsAlias;
          // a custom param..
          String assetxmlindexAlias;
          // The text is cut after the first dot, then /asset is removed, so
          // custom./asset/custom-data/x becomes /custom-data/x. For a bare /asset/custom-data/x
          // containing no dot, indexOf returns -1, the first cut keeps the whole string, and the
          // result is the same.
          String customfield = field.substring(field.indexOf('.') + 1);
          // TODO: this is not good
          customfield = customfield.substring("/asset".length());
          if (lAssetTypeIDs.size() > 0) {
            for (Long lTypeID : lAssetTypeIDs) {
              AssetType lType = AssetTypeFactory.getInstance().get(conn, lTypeID);
              if (lType != null) {
                TreeMap lMap = lType.getElementMap();
                lIsDate = (lMap.get(customfield) == null) ? false : ((Element) lMap.get(customfield)).getName().equals("single-value-date");
                if (lIsDate) {
                  DateRangeSearchTerm lTerm = new DateRangeSearchTerm();
                  lTerm.setBeginDate(lSearchItemValue);
                  lTerm.setBeginOperator(lOperator);
                  lObj = lTerm;
                  break;
                }
                lIsNumeric = (lMap.get(customfield) == null) ? false : ((Element) lMap.get(customfield)).getName().equals("single-value-numeric");
                if (lIsDate) {
                  break;
                }
              }
            }
          }
          // Custom criteria always use numbered aliases, so several of them each join their own
          // index rows.
          boolean increment = true;
          // An empty non-date value finds assets with no index entry for the field. A mappings
          // alias is filtered to the field name, and assets that have an assetxmlindex row for
          // that mapping id are excluded.
          if (!lIsDate && (lSearchItemValue == null || lSearchItemValue.equals(""))) {
            // when the search item value is null search for custom elements
            // that have not been set.

            assetxmlindexmappingsAlias = addTable("assetxmlindexmappings", increment);
            sqlwhere.append(getStringQueryTerm(cursor, substitutions, assetxmlindexmappingsAlias + ".fieldname", "eq", customfield));
            sqlwhere.append("\r\n  and ");
            sqlwhere
                .append(getUnformattedQueryTerm("assets.id", "not in",
                                                "(select assetid from assetxmlindex myassetxmlindex where myassetxmlindex.assetid=assets.id and myassetxmlindex.fieldid=" +
                                                assetxmlindexmappingsAlias + ".id" + ")"));
          } else {
            // neq is written as "not exists a matching index row", so assets with no entry for the
            // field also qualify. The field name is bound before the value, matching the marker
            // order.
            if (lOperator.equals("neq") && !lIsDate) {
              StringBuffer lInnerQuery = new StringBuffer();
              lInnerQuery
                  .append("(select distinct axi.assetid from assetxmlindex axi, assetxmlindexmappings axim");
              lInnerQuery.append(" where ");
              lInnerQuery.append(getUnformattedQueryTerm("axi.fieldid", "eq", "axim.id"));
              lInnerQuery.append("\r\n  and ");
              lInnerQuery.append(getUnformattedQueryTerm("axi.assetid", "eq", "assets.id"));
              lInnerQuery.append("\r\n  and ");
              lInnerQuery.append(getStringQueryTerm(cursor, substitutions, "axim.fieldname", "eq", customfield));
              lInnerQuery.append("\r\n  and ");
              lInnerQuery.append(getUnformattedQueryTerm("axi.stringvalue", "eq", "?"));
              substitutions.add(lSearchItemValue);
              lInnerQuery.append(")");
              sqlwhere.append(getUnformattedQueryTerm(null, "not exists", lInnerQuery.toString()));
            } else {
              // Joins numbered aliases of assetxmlindex and assetxmlindexmappings to the asset and
              // compares the column for the detected type. datevalue goes through
              // getDateQueryTerm, which binds nothing; numericvalue through getNumericQueryTerm;
              // stringvalue through getStringQueryTerm.
              assetxmlindexAlias = addTable("assetxmlindex", increment);
              assetxmlindexmappingsAlias = addTable("assetxmlindexmappings", increment);
              sqlwhere.append(getUnformattedQueryTerm("assets.id", "eq", assetxmlindexAlias + ".assetid"));
              sqlwhere.append("\r\n  and ");
              sqlwhere.append(getStringQueryTerm(cursor, substitutions, assetxmlindexmappingsAlias + ".fieldname", "eq", customfield));
              sqlwhere.append("\r\n  and ");
              sqlwhere.append(getUnformattedQueryTerm(assetxmlindexAlias + ".fieldid", "eq", assetxmlindexmappingsAlias + ".id"));
              sqlwhere.append("\r\n  and ");
              if (lIsDate) {
                sqlwhere.append(getDateQueryTerm(cursor, (DateRangeSearchTerm) lObj, assetxmlindexAlias + ".datevalue"));
              } else if (lIsNumeric) {
                sqlwhere.append(getNumericQueryTerm(cursor, substitutions, assetxmlindexAlias + ".numericvalue", lOperator, lSearchItemValue));
              } else {
                sqlwhere.append(getStringQueryTerm(cursor, substitutions, assetxmlindexAlias + ".stringvalue", lOperator, lSearchItemValue));
              }
            }
          }
        } else if (field.equalsIgnoreCase("status")) {
          // Add a table to the list if a search is performed on the status field.
          addTable("assets");
          // TODO: move to the highlevel query object
          sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", lOperator, "?"));
          // The status value must be a whole number; it is compared with assets.activestatus using
          // the given operator. Criteria built by getEntities always include status lt the retired
          // id.
          substitutions.add(Long.valueOf(lSearchItemValue.trim()));
        }
        // searching assets by 'entitylinks' (mapping between assets)
        else if (field.startsWith("entitylinks")) {
          // entitylinks.<relationship type id>, with an asset id as the value, keeps assets that
          // are the secondary of such a link from that asset. Both numbers are parsed, so
          // non-numeric text ends the search, and they are written into the SQL through
          // cursor.format.
          String lRelTypeIDStr = field.substring(field.indexOf('.') + 1);
          long lRelTypeID = Long.parseLong(lRelTypeIDStr);

          long lAssetID = Long.parseLong(lSearchItemValue);

          StringBuffer subquery = new StringBuffer();
          subquery.append("select distinct el.secondaryentityid from entitylinks el where ");
          subquery.append("\r\n");
          subquery.append(getUnformattedQueryTerm("el.relationshiptypeid", "eq", cursor.format(lRelTypeID)));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("el.primaryentitytype", "eq", cursor.format((new Asset().getEntityType()))));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("el.primaryentityid", "eq", cursor.format(lAssetID)));

          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", "(" + subquery.toString() + ")"));

        }
        else if (field.startsWith("nonRelatedAsset")) {
          // Keeps assets that are not the secondary of any relationship whose type name is the
          // text after the first dot, as in nonRelatedAsset.Uses.
          String lField = field.substring(field.indexOf('.') + 1);
          StringBuffer subquery = new StringBuffer();
          subquery.append("select ar.secondaryid from assetrelationships ar, relationshiptypes rt where ");
          subquery.append(getUnformattedQueryTerm("ar.secondaryid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.typeid", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rt.name", "eq", "" + cursor.format(lField) + ""));
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "not in", "(" + subquery.toString() + ")"));

          // generalRelatedAsset=<RelationshipName> searches for assets that
          // are the secondary of a relationship with the given name
        } else if (field.startsWith("generalRelatedAsset")) {
          // The value itself is the relationship type name, written into the SQL through
          // cursor.format.
          StringBuffer subquery = new StringBuffer();
          subquery.append("select ar.secondaryid from assetrelationships ar, relationshiptypes rt where ");
          subquery.append(getUnformattedQueryTerm("ar.secondaryid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.typeid", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rt.name", "eq", "" + cursor.format(lSearchItemValue) + ""));
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", "(" + subquery.toString() + ")"));
          // relatedAsset.<RelationshipName>=<primary_id> searches for assets
          // that the given primary asset points to with a relationship of
          // the given name
        } else if (field.startsWith("relatedAsset")) {
          // relatedAsset.<name> with a primary id binds the id as a Long; the relationship name is
          // written into the SQL.
          String lField = field.substring(field.indexOf('.') + 1);
          String lPrimaryID = lSearchItemValue;
          StringBuffer subquery = new StringBuffer();
          subquery.append("select ar.secondaryid from assetrelationships ar, relationshiptypes rt where ");
          subquery.append(getUnformattedQueryTerm("ar.secondaryid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.primaryid", "eq", "?"));
          substitutions.add(Long.valueOf(lPrimaryID.trim()));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.typeid", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rt.name", "eq", "" + cursor.format(lField) + ""));
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", "(" + subquery.toString() + ")"));

        } else if (field.startsWith("relatedToAsset")) {
          // The mirror of relatedAsset: keeps assets that are the primary of a <name> relationship
          // to the given secondary id, which is bound as a Long.
          String lField = field.substring(field.indexOf('.') + 1);
          String lSecondaryID = lSearchItemValue;
          StringBuffer subquery = new StringBuffer();
          subquery.append("select ar.primaryid from assetrelationships ar, relationshiptypes rt where ");
          subquery.append(getUnformattedQueryTerm("ar.secondaryid", "eq", "?"));
          substitutions.add(Long.valueOf(lSecondaryID.trim()));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.primaryid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.typeid", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rt.name", "eq", "" + cursor.format(lField) + ""));
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "in", "(" + subquery.toString() + ")"));
        } else if (field.equalsIgnoreCase("latestversion")) {
          // assets that are not the primary of a 'next-version' relationship

          StringBuffer subquery = new StringBuffer();
          // Keeps assets that are not the primary of any next-version relationship.
          subquery.append("select ar.primaryid from assetrelationships ar, relationshiptypes rt where ");
          subquery.append(getUnformattedQueryTerm("ar.primaryid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("ar.typeid", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rt.name", "eq", "'next-version'"));
          sqlwhere.append(getUnformattedQueryTerm("assets.id", "not in", "(" + subquery.toString() + ")"));

        } else if (field.equalsIgnoreCase("uniqueelement")) {
          // checking in unique element table
          if (com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("cmee.unique-element.enable")) {
            // When unique elements are disabled nothing is appended, so the group opened for this
            // criterion stays empty. The "and ()" left behind is removed before the SQL is
            // prepared.
            sqlwhere
                .append(getUnformattedQueryTerm("assets.id", "in",
                                                "(select distinct assetid from uniqueelementvalues where value=?)"));
            substitutions.add(lSearchItemValue);
          }
        } else if (field.equalsIgnoreCase("underconstruction")) {
          // The fixed-state filters ignore value and operator. Each writes a conjunction of null
          // checks on the submission, acceptance and registration columns; under construction and
          // submission also exclude quick-submit assets.
          sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.submitteddate", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.registeredbyid", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.registereddate", "is", null));
          sqlwhere.append("\r\n and ");
          // find all of the assets that are not quick submit assets
          sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "0"));

        } else if (field.equalsIgnoreCase("submission")) {
          sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "lte", "" + ActiveStatus.RETIRED.getID()));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.submitteddate", "is not", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", "is not", null));
          sqlwhere.append("\r\n and ");
          // find all of the assets that are not quick submit assets
          sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "0"));

        } else if (field.equalsIgnoreCase("rejected")) {
          sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "eq", "" + ActiveStatus.DELETED.getID()));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is", null));
        } else if (field.equalsIgnoreCase("queued")) {
          sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is not", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is not", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.registeredbyid", "is", null));
          sqlwhere.append("\r\n and ");
          sqlwhere.append(getUnformattedQueryTerm("assets.registereddate", "is", null));
        } else if (field.equalsIgnoreCase("registered")) {
          // Only the value true, in any case, selects assets with a registrar and a registration
          // date; any other value selects assets without them. A null value binds nothing.
          sqlwhere.append(getStringQueryTerm(cursor, substitutions, "assets.registeredbyid",
                                             lSearchItemValue.equalsIgnoreCase("true") ? "is not" : "is", null));
          sqlwhere.append("\r\n  and ");
          sqlwhere.append(getStringQueryTerm(cursor, substitutions, "assets.registereddate", lSearchItemValue.equalsIgnoreCase("true") ? "is not"
                                                                                                                                      : "is", null));
          sqlwhere.append("\r\n ");
        } else if (field.equalsIgnoreCase("createdbyid") && (getMultipleIDs(lSearchItemValue).size() > 0)) {
          // Same id-list handling as the id field. A value with no ids falls through to the later
          // branches.
          String lSubs = getSubstitutionsCount(getMultipleIDs(lSearchItemValue));
          sqlwhere.append(getUnformattedQueryTerm("assets.createdbyid", lOperator, "(" + lSubs + ")"));
          substitutions.addAll(getMultipleIDs(lSearchItemValue));
        } else if (field.equalsIgnoreCase("submittedbyid")
            &&
            // Allow for the case where we are searching on a null submittedby
            (lSearchItemValue == null ||
             (getMultipleIDs(lSearchItemValue).size() > 0)
            )) {
          // A null value reaches the else branch, where getUnformattedQueryTerm writes it as null,
          // so operator is gives assets.submittedbyid is null.
          if (getMultipleIDs(lSearchItemValue).size() > 0) {
            String lSubs = getSubstitutionsCount(getMultipleIDs(lSearchItemValue));
            substitutions.addAll(getMultipleIDs(lSearchItemValue));
            sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", lOperator, "(" + lSubs + ")"));

          } else {
            sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", lOperator, lSearchItemValue));
          }
        }
        // WorkList Support
        else if (field.toLowerCase().startsWith("assignedtoid")) {
          // unassigned and any only test whether assignee rows exist. Any other non-empty value
          // must be a user id and is bound as a Long; an empty value adds nothing.
          if (lSearchItemValue != null && lSearchItemValue.equals("unassigned")) {
            StringBuffer subquery = new StringBuffer();
            subquery.append("\r\n not exists ");
            subquery.append("(select 1 from assetassignees where assetid=assets.id)");
            sqlwhere.append(subquery);
          } else if (lSearchItemValue != null && lSearchItemValue.equals("any")) {
            StringBuffer subquery = new StringBuffer();
            subquery.append("\r\n exists ");
            subquery.append("(select 1 from assetassignees where assetid=assets.id)");
            sqlwhere.append(subquery);
          } else if (lSearchItemValue != null && !lSearchItemValue.equals("")) {
            sqlwhere
                .append(getUnformattedQueryTerm("assets.id", "in",
                                                "(select distinct assetid from assetassignees where assigntoid=?)"));
            substitutions.add(new Long(lSearchItemValue));
          }
          /**
           * This Block of code handles the work list tabStatus search and returns only the required assets from the result.
           */
        } else if (field.toLowerCase().startsWith("tabstatus")) {
          // The criterion must be a TabStatusSearchTerm, or the cast ends the search. The clause
          // keeps assets that have a queue row in one of the tabs, optionally updated within the
          // date range, and no row in those tabs whose approval state is the opposite of
          // getApproved.
          TabStatusSearchTerm lTerm = (TabStatusSearchTerm) lObj;
          StringBuffer subquery = new StringBuffer();
          StringBuffer lNames = new StringBuffer();
          subquery.append("\r\n exists ");
          subquery.append("(");
          subquery.append("select rq.assetid from registrarqueues rq, registrarqueuetypes rt where ");
          subquery.append(getUnformattedQueryTerm("rq.queuetype", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rq.assetid", "eq", "assets.id"));
          if (lTerm.getBeginDate() != null) {
            subquery.append("\r\n and ");
            //UpdateDate is the date the workList is updated. Used to find the duration search.
            subquery.append(this.getDateQueryTerm(cursor, lTerm, "rq.updateddate"));
          }

          lNames.append("\r\n and ");
          lNames.append("(");
          // Tabs are chosen by id when any ids are given, written into the SQL as an in list.
          // Otherwise they are chosen by name, compared case-insensitively with formatted
          // literals. With neither, lNames becomes "and ()", which the cleanup before preparing
          // removes.
          if (lTerm.getTabIDs().length > 0) {
            String lIDs = "";
            for (int i = 0; i < lTerm.getTabIDs().length; i++) {
              if (i > 0) {
                lIDs += ", ";
              }
              lIDs += lTerm.getTabIDs()[i];
            }
            lNames.append(getUnformattedQueryTerm("rt.id", "in", "(" + lIDs + ")"));
          } else if (lTerm.getTabNames().length > 0) {
            for (int i = 0; i < lTerm.getTabNames().length; i++) {
              if (i > 0) {
                lNames.append(" or ");
              }
              // case insensitive comparison of the tab names
              lNames.append(getUnformattedQueryTerm("{fn LCASE(rt.name)}", "eq", cursor.format(lTerm.getTabNames()[i].toLowerCase())));
            }
          }
          lNames.append(") ");
          subquery.append(lNames + ")");
          subquery.append("\r\n and ");
          subquery.append("(not exists ");
          subquery.append("(select rq.assetid from registrarqueues rq, registrarqueuetypes rt where ");
          subquery.append(getUnformattedQueryTerm("rq.queuetype", "eq", "rt.id"));
          subquery.append("\r\n and ");
          subquery.append(getUnformattedQueryTerm("rq.assetid", "eq", "assets.id"));
          subquery.append("\r\n and ");
          // getApproved false excludes assets already approved in these tabs; true excludes assets
          // not yet approved.
          if (lTerm.getApproved() == false) {
            // Shows every asset except for those which are approved.
            subquery.append(getUnformattedQueryTerm("rq.approveddate", "is not", "null"));
          } else {
            subquery.append(getUnformattedQueryTerm("rq.approveddate", "is", "null"));
          }
          subquery.append(lNames);
          subquery.append(") )");
          sqlwhere.append(subquery);
        }
        /** Date-Range Support */
        else if (field.toLowerCase().startsWith(SEARCH_PARAMETER_DATE_RANGE)) {

          // The criterion must be a DateRangeSearchTerm; the column is assets plus the term's date
          // field. An end date is applied only when the begin operator is neither eq nor neq.
          DateRangeSearchTerm lDateTerm = (DateRangeSearchTerm) lObj;
          Date lBeginDate = null;

          String lDateFormat = lDateTerm.getDateFormat();
          String lDateField = "assets." + lDateTerm.getDateField();
          if (lDateFormat == null) {
            lBeginDate = Formatter.parseDate(lDateTerm.getBeginDate(), Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
          } else {
            lBeginDate = Formatter.parseDate(lDateTerm.getBeginDate(), lDateFormat);
          }
          if (lDateTerm.getBeginOperator().equalsIgnoreCase("eq")) {
            sqlwhere.append(getUnformattedQueryTerm(lDateField, "gte", cursor.format(lBeginDate, DBcursorEx.START_OF_DAY)));
            sqlwhere.append("\r\n  and ");
            sqlwhere.append(getUnformattedQueryTerm(lDateField, "lte", cursor.format(lBeginDate, DBcursorEx.END_OF_DAY)));
          } else if (lDateTerm.getBeginOperator().equalsIgnoreCase("neq")) {
            sqlwhere.append("\r\n  ( ");
            sqlwhere.append(getUnformattedQueryTerm(lDateField, "lt", cursor.format(lBeginDate, DBcursorEx.START_OF_DAY)));
            sqlwhere.append("\r\n  or ");
            sqlwhere.append(getUnformattedQueryTerm(lDateField, "gt", cursor.format(lBeginDate, DBcursorEx.END_OF_DAY)));
            sqlwhere.append(") \r\n");
          } else {
            // Same whole-day rule as getDateQueryTerm: lt and gte use the start of the day, other
            // operators its end.
            String lTimeOfDay = (lDateTerm.getBeginOperator().equalsIgnoreCase("lt") || lDateTerm.getBeginOperator().equalsIgnoreCase("gte")) ?
                                                                                                                                                DBcursorEx.START_OF_DAY :
                                                                                                                                                DBcursorEx.END_OF_DAY;
            sqlwhere.append(getUnformattedQueryTerm(lDateField, lDateTerm.getBeginOperator(), cursor.format(lBeginDate, lTimeOfDay)));
            if (lDateTerm.getEndDate() != null) {
              Date lEndDate = null;
              lTimeOfDay = (lDateTerm.getEndOperator().equalsIgnoreCase("lt") || lDateTerm.getEndOperator().equalsIgnoreCase("gte")) ?
                  DBcursorEx.START_OF_DAY :
                  DBcursorEx.END_OF_DAY;
              if (lDateFormat == null) {
                lEndDate = Formatter.parseDate(lDateTerm.getEndDate(), Formatter.getInstance().getDateFormatProvider().getShortDateFormat());
              } else {
                lEndDate = Formatter.parseDate(lDateTerm.getEndDate(), lDateFormat);
              }
              sqlwhere.append("\r\n and ");
              sqlwhere.append(getUnformattedQueryTerm(lDateField, lDateTerm.getEndOperator(), cursor.format(lEndDate, lTimeOfDay)));
            }

          }
        }
        else if (field.equalsIgnoreCase("createddate")) {
          // EQ is handled as a range covering the whole day
          Date lDateValue = getJdbcDateFromString(lSearchItemValue);
          // The value must be in the yyyy-[m]m-[d]d form that java.sql.Date.valueOf accepts, or
          // IllegalArgumentException ends the search. EQ covers one whole day as the half-open
          // range from the start of that day to the start of the next.
          if (lOperator.equalsIgnoreCase("EQ")) {

            sqlwhere.append(getUnformattedQueryTerm("assets.createddate", "gte", cursor.format(lDateValue)));
            sqlwhere.append("\r\n and ");

            sqlwhere.append(getUnformattedQueryTerm("assets.createddate", "lt", cursor.format(addToJdbcDate(lDateValue, 1))));
          } else {
            sqlwhere.append(getUnformattedQueryTerm("assets.createddate", lOperator, cursor.format(lDateValue)));
          }
        } else if (field.equalsIgnoreCase("updateddate")) {
          // Same handling as createddate, on assets.updateddate.
          Date lDateValue = getJdbcDateFromString(lSearchItemValue);
          if (lOperator.equalsIgnoreCase("EQ")) {

            sqlwhere.append(getUnformattedQueryTerm("assets.updateddate", "gte", cursor.format(lDateValue)));
            sqlwhere.append("\r\n and ");

            sqlwhere.append(getUnformattedQueryTerm("assets.updateddate", "lt", cursor.format(addToJdbcDate(lDateValue, 1))));
          } else {
            sqlwhere.append(getUnformattedQueryTerm("assets.updateddate", lOperator, cursor.format(lDateValue)));
          }
        } // Registration Status as search criteria
        else if (field.equalsIgnoreCase(SEARCH_PARAMETER_REGISTRATIONSTATUS) || field.equalsIgnoreCase("registrationstatus") ||
                 field.equalsIgnoreCase("assetstatus")) {
          // The value may carry a quick-submit flag after a dash: X-false gives status X and
          // excludes quick-submit assets. The flag is parsed with Boolean, so anything other than
          // true, in any case, counts as false. Without a dash, quick-submit assets are included.
          String regstatus = "";
          Boolean includeQuicksubmit = new Boolean(true);
          if (lSearchItemValue != null && lSearchItemValue != "") {
            int delimiter = lSearchItemValue.indexOf('-');
            if (delimiter > 0) {
              regstatus = new String(lSearchItemValue.substring(0, delimiter));
              String includequick = lSearchItemValue.substring(delimiter + 1, lSearchItemValue.length());
              includeQuicksubmit = new Boolean(includequick);
            } else {
              regstatus = lSearchItemValue;
            }
          }

          // The status text is compared, ignoring case, with the RegistrationStatusFactory
          // constants. Each known status writes its own parenthesised set of null checks, and neq
          // is honoured only for the registered status.
          if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.REGISTERED) && !lOperator.equalsIgnoreCase("neq")) {
            sqlwhere.append("\r\n (");

            sqlwhere.append(getStringQueryTerm(cursor, substitutions, "assets.registeredbyid", "is not", null));
            sqlwhere.append("\r\n  and ");
            sqlwhere.append(getStringQueryTerm(cursor, substitutions, "assets.registereddate", "is not", null));
            sqlwhere.append("\r\n )");
          } else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.REGISTERED) && lOperator.equalsIgnoreCase("neq")) {
            sqlwhere.append("\r\n (");
            sqlwhere.append(getUnformattedQueryTerm("assets.registeredbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.registereddate", "is", null));
            if (!includeQuicksubmit) {
              sqlwhere.append("\r\n and ");
              sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "0"));
            }
            sqlwhere.append("\r\n )");
          } else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.SUBMITTED)) {
            sqlwhere.append("\r\n (");

            sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", "is not", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.submitteddate", "is not", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.registeredbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.registereddate", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "lte", "" + ActiveStatus.RETIRED.getID()));
            if (!includeQuicksubmit) {
              sqlwhere.append("\r\n and ");
              sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "0"));
            }
            sqlwhere.append("\r\n )");
          } else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.PENDING_REVIEW)) {
            sqlwhere.append("\r\n (");

            sqlwhere.append(getUnformattedQueryTerm("assets.submitteddate", "is not", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", "is not", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "lte", "" + ActiveStatus.RETIRED.getID()));
            if (!includeQuicksubmit) {
              sqlwhere.append("\r\n and ");
              sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "0"));
            }
            sqlwhere.append("\r\n )");
          }

          else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.UNDER_REVIEW)) {
            sqlwhere.append("\r\n (");

            sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is not", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is not", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.registeredbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.registereddate", "is", null));
            sqlwhere.append("\r\n )");
          } else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.REJECTED)) {
            sqlwhere.append("\r\n (");

            sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.activestatus", "gte", "" + ActiveStatus.DELETED.getID()));
            sqlwhere.append("\r\n )");
          }
          // UNSUBMITTED
          else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.UNSUBMITTED)) {
            sqlwhere.append("\r\n (");

            sqlwhere.append(getUnformattedQueryTerm("assets.submittedbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.submitteddate", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.acceptedbyid", "is", null));
            sqlwhere.append("\r\n and ");
            sqlwhere.append(getUnformattedQueryTerm("assets.accepteddate", "is", null));
            sqlwhere.append("\r\n )");
          }
          // UNDEFINED
          else if (regstatus.equalsIgnoreCase("" + RegistrationStatusFactory.UNDEFINED)) {
            // The undefined status compares registeredbyid with the status text, written into the
            // SQL as it stands.
            sqlwhere.append(getUnformattedQueryTerm("assets.registeredbyid", "eq", regstatus));
          } else {
            // An unrecognised or empty status adds only the quick-submit exclusion, and only when
            // it was requested; otherwise nothing.
            if (!includeQuicksubmit) {
              sqlwhere.append(getUnformattedQueryTerm("assets.quicksubmit", "eq", "0"));
            }
          }
        }
        else {
          // An unknown field adds no predicate and only logs a warning. When its group ends up
          // empty, the "and ()" it leaves is removed before preparing.
          sLog.warn("AssetSearch: Unknown field '" + field + "' in search");
        }
        // Stored lowercased. The name checks above ignore case, while lPrevField.equals(field)
        // succeeds only for lowercase field names.
        lPrevField = lTempField.toLowerCase();
        // Closes the group of the last criterion. General criteria never opened one, and cats.only
        // closes its own.
        if (!it.hasNext() && !field.equals("general") && !field.equalsIgnoreCase(CATEGORIZATIONS_ONLY)) // closing open paren
        {
          sqlwhere.append(")");
        }

      } // end of loop over the search attributes

      // Run the minus queries; the assets they return are skipped in the
      // results.
      HashMap minusmap = new HashMap();
      // Minus queries run on the building cursor, with no bind values, before the main query.
      // Their ids become keys of minusmap, with null values.
      for (Iterator minusqueriesitr = minusqueries.iterator(); minusqueriesitr.hasNext();) {
        lTimeQueryMinusStart = System.currentTimeMillis();
        String mqiSQL = (String) minusqueriesitr.next();
        boolean rc = cursor.doSelect(mqiSQL);
        while (rc && cursor.fetch()) {
          long id = cursor.getLong("id");
          minusmap.put(new Long(id), null);
        }
        lTimeQueryMinusEnd = System.currentTimeMillis();
      }

      String lFilterWhere = null;
      StringBuffer sql = new StringBuffer();
      int count = 0;

      StringBuffer lFinalSql = new StringBuffer();
      // The set of CMF stuff
      StringBuffer lCMFAdvanced = new StringBuffer();
      StringBuffer lCMFSource = new StringBuffer();
      List lCMFSubstitutions = new ArrayList();
      List lCMFSourceSubstitutions = new ArrayList();

      StringBuffer lCMFSourceString = new StringBuffer();
      StringBuffer lOuterSql = new StringBuffer();
      // Holds the qualifier of the last metadata criterion, which decides whether all metadata
      // subqueries are combined as one union or as a join.
      String lAdvQualifier = "AND";

      // CMF Attributes - search on only the CMF attributes
      Iterator lCMFIt = lCMFAttributes.iterator();
      // Number of metadata subqueries, used to name them CMFQuery1 up to CMFQueryN.
      int lCMFCount =
          1;
      // Majority of the times, there will be only one CMFSource search.
      int lSourceCount =
          0;

      // Builds metadata SQL from the criteria moved aside in the first pass. Here a missing
      // qualifier defaults to AND, unlike the OR default of the main loop.
      while (lCMFIt.hasNext()) {
        Object lObj = lCMFIt.next();
        String lSearchItemValue = "";
        String field = "";
        String lOperator = "";
        String lQualifier = "";
        IMetadataSearchableField lField;

        if (lObj instanceof SearchItem) {
          SearchItem si = (SearchItem) lObj;
          lSearchItemValue = si.getValue();
          if (lSearchItemValue == null) {
            lSearchItemValue = "";
          }
          field = si.getField();
          lOperator = si.getQueryType();
          lQualifier = ((si.getQualifier() != null) && (si.getQualifier().length() > 0)) ? si.getQualifier() : "AND";
        } else if (lObj instanceof SearchTerm) {
          SearchTerm lTerm = (SearchTerm) lObj;
          lSearchItemValue = lTerm.getValue();
          if (lSearchItemValue == null) {
            lSearchItemValue = "";
          }
          field = lTerm.getKey();
          lOperator = lTerm.getOperator();
          lQualifier = lTerm.getQualifier();
        }
        lAdvQualifier = lQualifier;

        if (field.startsWith(METADATA_PREFIX)) {
          String lMetaDataEntryTypeName = "";
          String lXpath = null;

          try {
            // A field with no slash, such as metadata.t, becomes metadata.t/, so the split gives
            // entry type t and xpath /. Without the slash, getMetaDataEntryTypeName would throw
            // from substring(0, -1). Any other failure leaves the entry type empty.
            if (field.indexOf("/") < 0) {
              field += "/";
            }
            lMetaDataEntryTypeName = getMetaDataEntryTypeName(field);
            lXpath = getXpath(field);
          } catch (Exception e) {
            lMetaDataEntryTypeName = "";
          }
          // The import.information source field goes into lCMFSource: one derived table giving
          // every asset its source value, with a default literal when none is indexed. A
          // comparison can therefore also match assets without the field. The first such criterion
          // opens the comparison group and later ones are ANDed into it.
          if (lMetaDataEntryTypeName.equals("import.information") && lXpath.equals("/properties/source")) {
            if (lSourceCount == 0) {
              lCMFSource.append("SELECT id FROM assets, ");
              lCMFSource.append("\r\n (");
              lCMFSource.append("select a.id assetid, \r\n");
              lCMFSource.append("CASE WHEN(SOURCE is null) then 'OER' else SOURCE ");
              lCMFSource.append("END AS AssetCMFValue \r\n");
              lCMFSource.append("from assets a left outer join ");
              lCMFSource.append("(SELECT mi.entityid assetid, mi.strval SOURCE FROM metadatasearchablefields mf \r\n");
              lCMFSource.append(", metadataindex mi ");
              lCMFSource.append(", ( SELECT id FROM metadataentrytype WHERE ");
              lCMFSource.append(getStringQueryTerm(cursor, lCMFSourceSubstitutions, "name", "eq", lMetaDataEntryTypeName));
              lCMFSource.append(") linkedEntryType \r\n");
              lCMFSource.append(", ( SELECT id FROM metadataxpaths WHERE ");
              lCMFSource.append(getStringQueryTerm(cursor, lCMFSourceSubstitutions, "xpath", "eq", lXpath));
              lCMFSource.append(") linkedXpaths \r\n");
              lCMFSource.append("WHERE ");
              lCMFSource.append(getUnformattedQueryTerm("mf.xpathid", "eq", "linkedXpaths.id"));
              lCMFSource.append(" AND \r\n");
              lCMFSource.append(getUnformattedQueryTerm("mf.entrytypeid", "eq", "linkedEntryType.id"));
              lCMFSource.append(" AND \r\n");
              lCMFSource.append(getUnformattedQueryTerm("mf.xpathid", "eq", "mi.xpathid"));
              lCMFSource.append("\r\n ) CMF ");
              lCMFSource.append("on (CMF.assetid=a.id) ");
              lCMFSource.append(") excludedAssets \r\n");
              lCMFSource.append("WHERE id = excludedAssets.assetid AND ");
              lCMFSource.append("( \r\n ");
              lCMFSource.append(getStringQueryTerm(cursor, lCMFSourceSubstitutions, "excludedAssets.AssetCMFValue", lOperator, lSearchItemValue));
            } else {
              // Later source criteria are always ANDed, whatever their qualifier.
              lCMFSource.append("\r\n " + "AND ");
              lCMFSource.append(getStringQueryTerm(cursor, lCMFSourceSubstitutions, "excludedAssets.AssetCMFValue", lOperator, lSearchItemValue));
            }
            lSourceCount++;
            continue;
          }

          // After the first subquery, an OR qualifier adds UNION and any other adds a comma, so
          // AND criteria become separately aliased subqueries joined later.
          if (lCMFAdvanced.length() > 0) {
            if (lQualifier.equalsIgnoreCase("or")) {
              lCMFAdvanced.append("\r\n " + "UNION ");
            } else {
              lCMFAdvanced.append("\r\n " + ", ");
            }
            // the count is incremented for both the AND and the OR case.
            lCMFCount++;
          }
          // Beginning of CMF Query division
          lCMFAdvanced.append("\r\n (\r\n ");
          // Each subquery yields entity ids that have an indexed metadata value for the entry type
          // and xpath, in a field flagged for advanced search.
          lCMFAdvanced.append("SELECT mi.entityid entityID FROM metadatasearchablefields mf, metadataindex mi");
          lCMFAdvanced.append(", \r\n (SELECT id FROM metadataentrytype WHERE ");
          lCMFAdvanced.append(getStringQueryTerm(cursor, lCMFSubstitutions, "name", "eq", lMetaDataEntryTypeName));
          lCMFAdvanced.append(") linkedEntryType");
          if (lXpath != null) {
            lCMFAdvanced.append(", \r\n (SELECT id FROM metadataxpaths WHERE ");
            lCMFAdvanced.append(getStringQueryTerm(cursor, lCMFSubstitutions, "xpath", "eq", lXpath));
            lCMFAdvanced.append(") linkedXpaths ");
          }
          lCMFAdvanced.append(" WHERE \r\n ");
          lCMFAdvanced.append(getUnformattedQueryTerm("mf.advancedsearch", "eq", "1"));
          if (lXpath != null) {
            lCMFAdvanced.append("\r\n " + "AND ");
            lCMFAdvanced.append(getUnformattedQueryTerm("mf.xpathid", "in", "(linkedXpaths.id)"));
          }
          lCMFAdvanced.append("\r\n " + "AND ");
          lCMFAdvanced.append(getUnformattedQueryTerm("mf.entrytypeid", "eq", "linkedEntryType.id"));
          if (lXpath != null) {
            lCMFAdvanced.append("\r\n " + "AND ");
            lCMFAdvanced.append(getUnformattedQueryTerm("mf.xpathid", "eq", "mi.xpathid"));
          }
          lCMFAdvanced.append("\r\n " + "AND ");
          // The searchable field is looked up by entry type name plus xpath. A field indexed as
          // DATEVAL is compared as a date on mi.dateval, after turning the criterion into a
          // DateRangeSearchTerm when needed. Otherwise lowercased text is compared with
          // LCASE(mi.strval).
          lField = MetadataFactory.getInstance().getMetadataSearchableField(conn, lMetaDataEntryTypeName + lXpath);
          if (lField != null && lField.getIndexedColumnName().equals("DATEVAL")) {
            if (!(lObj instanceof DateRangeSearchTerm)) {
              DateRangeSearchTerm lTerm = new DateRangeSearchTerm();
              lTerm.setBeginDate(lSearchItemValue);
              lTerm.setBeginOperator(lOperator);
              lObj = lTerm;
            }
            lCMFAdvanced.append(getDateQueryTerm(cursor, (DateRangeSearchTerm) lObj, "mi.dateval"));
          } else {
            lCMFAdvanced
                .append(getStringQueryTerm(cursor, lCMFSubstitutions, "{fn LCASE(mi.strval)}", lOperator, lSearchItemValue.toLowerCase()));
          }
          // OR subqueries stay unaliased, so the whole union can later be aliased once as
          // CMFQuery. AND subqueries get CMFQuery1, CMFQuery2 and so on, so two AND criteria give
          // (...) CMFQuery1, (...) CMFQuery2.
          if (lQualifier.equalsIgnoreCase("or")) { // the OR parts are joined
                                                   // by UNION and aliased
                                                   // together later
            lCMFAdvanced.append(" \r\n" + ") ");
          } else {
            lCMFAdvanced.append(" \r\n" + ") CMFQuery" + lCMFCount);
          }
        }

      } // End of CMF Attributes block

      // close the inner CMF source sql
      if (lCMFSource.length() > 0) {
        // Closes the comparison group opened by the first source criterion.
        lCMFSource.append(") " + "\r\n ");
      }

      // Main query: selects distinct assets.id AS AssetDataID from the registered tables, followed
      // by the WHERE groups and then the general OR group, whose bind values come after those of
      // substitutions.
      sql.append("select ");
      sql.append(sqlfields.toString());
      sql.append(" from ");
      sql.append(getTableString());

      sql.append(" where ");
      sql.append(sqlwhere.toString());

      sql.append(sqlGeneral.toString());

      // Keep a backup for future execution of the SQL queries
      StringBuffer lOriginalSql = new StringBuffer(sql.toString());
      // With metadata criteria, the main query becomes a derived table joined to the metadata
      // subqueries on the asset id. With AND this gives WHERE assetSubQuery.assetDataID =
      // CMFQuery1.entityID AND assetSubQuery.assetDataID = CMFQuery2.entityID; with OR, a single
      // join to the union.
      if (lCMFAdvanced.length() > 0) {
        StringBuffer lAdvancedSql = new StringBuffer();

        lAdvancedSql.append("SELECT DISTINCT assetSubQuery.AssetDataID FROM \r\n");
        lAdvancedSql.append("( \r\n");
        lAdvancedSql.append(sql);
        lAdvancedSql.append("\r\n ) assetSubQuery, ");
        if (lAdvQualifier.equalsIgnoreCase("or")) {
          lAdvancedSql.append("\r\n" + "(" + lCMFAdvanced + ") CMFQuery");
          lAdvancedSql.append(" WHERE ");
          lAdvancedSql.append("assetSubQuery.assetDataID = CMFQuery.entityID ");
        } else {
          lAdvancedSql.append(lCMFAdvanced);
          lAdvancedSql.append(" WHERE ");
          for (int i = 1; i <= lCMFCount; i++) {
            if (i > 1) {
              lAdvancedSql.append(" AND ");
            }
            lAdvancedSql.append("assetSubQuery.assetDataID = CMFQuery" + i + ".entityID ");
          }
        }
        sql = lAdvancedSql;
      }

      // non admin users are restricted to the assets permitted by RBAC
      lOuterSql.append("select distinct assetsPermitted.ID AssetDataID from ( ");
      // For admins lQueryFilterAssetIdsByRbac is null. lOuterSql is only used when the user is not
      // an admin.
      lOuterSql.append(lQueryFilterAssetIdsByRbac);
      lOuterSql.append(" ) assetsPermitted");
      lOuterSql.append(", (");

      // A source criterion further narrows the result by joining lCMFSource on the asset id; its
      // bind values come last.
      if (lCMFSource.length() > 0) {
        lCMFSourceString.append("SELECT distinct AssetData.AssetDataID FROM ");
        lCMFSourceString.append("(");
        lCMFSourceString.append(sql);
        lCMFSourceString.append(") AssetData, (");
        lCMFSourceString.append(lCMFSource);
        lCMFSourceString.append(") CMFData ");
        lCMFSourceString.append("WHERE AssetData.AssetDataID = CMFData.id ");
      } else {
        lCMFSourceString.append(sql);
      }

      // Non-admins get the search as a derived table joined to the RBAC derived table on the asset
      // id, so only permitted assets are returned.
      if (!lUserIsAdmin) {
        lFinalSql.append(lOuterSql);
        lFinalSql.append(lCMFSourceString);
        // The second and third queries reuse this closing text.
        lFilterWhere = ") assetsSearched where assetssearched.AssetDataID = assetspermitted.id";
        lFinalSql.append(lFilterWhere);
      } else {
        lFinalSql.append(lCMFSourceString);
      }

      long start = System.currentTimeMillis();
      sLogSearchTiming.debug("starting loop");
      sLog.debug("AssetSearch: Search query: '" + lFinalSql.toString() + "'");

      sLogSearchTiming.debug("AssetSearch: Search query: '" + lFinalSql.toString() + "'");
      cursor.setSqlstmt(lFinalSql.toString());

      String realSQL = cursor.getSqlstmt();
      // Removes every "and ()" left by a criterion that wrote no predicate. A lone
      // limit-by-categorization criterion, for example, leaves " and (" followed directly by ")".
      realSQL = Formatter.replaceStrings(realSQL, "and ()", "");

      if (cursor != null) {
        cursor.cleanup();
      }
      // The building cursor is cleaned up and a prepared cursor is made from the final text;
      // binding starts at position 1.
      cursor = conn.getNativeConnection().prepareCursor(realSQL);
      // Bind values are set in the order their markers appear in the SQL. substitutions comes
      // first, starting with the RBAC user id for non-admins; then the general-search values, then
      // the metadata values, then the source values. substitutions accepts Long, Double and
      // String, and the later lists accept Long and String; anything else, including null, throws
      // and ends the search.
      it = substitutions.iterator();
      int counter = 1;
      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof Long) {
          long myNumber = ((Long) obj).longValue();
          cursor.setLong(counter, myNumber);
          sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
        } else if (obj instanceof Double) {
          double myNumber = ((Double) obj).doubleValue();
          cursor.setDouble(counter, myNumber);
          sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
        } else if (obj instanceof String) {
          String myString = (String) obj;
          cursor.setString(counter, myString);
          sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
        } else {
          throw new Exception("Unable to prepare " + obj + " for sql statement");
        }
        counter++;
      }

      it = lGeneralSubstitutions.iterator();
      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof Long) {
          long myNumber = ((Long) obj).longValue();
          cursor.setLong(counter, myNumber);
          sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
        } else if (obj instanceof String) {
          String myString = (String) obj;
          cursor.setString(counter, myString);
          sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
        } else {
          throw new Exception("Unable to prepare " + obj + " for sql statement");
        }
        counter++;
      }

      it = lCMFSubstitutions.iterator();
      // TODO: this code is duplicated all over the place; the value
      // substitution should be done in one function.
      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof Long) {
          long myNumber = ((Long) obj).longValue();
          cursor.setLong(counter, myNumber);
          sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
        } else if (obj instanceof String) {
          String myString = (String) obj;
          cursor.setString(counter, myString);
          sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
        } else {
          throw new Exception("Unable to prepare " + obj + " for sql statement");
        }
        counter++;
      }

      it = lCMFSourceSubstitutions.iterator();
      while (it.hasNext()) {
        Object obj = it.next();
        if (obj instanceof Long) {
          long myNumber = ((Long) obj).longValue();
          cursor.setLong(counter, myNumber);
          sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
        } else if (obj instanceof String) {
          String myString = (String) obj;
          cursor.setString(counter, myString);
          sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
        } else {
          throw new Exception("Unable to prepare " + obj + " for sql statement");
        }
        counter++;
      }


      lTimeQuery1Start = System.currentTimeMillis();
      boolean rc = cursor.doSelect();
      lTimeQuery1End = System.currentTimeMillis();
      long id;
      sLogSearchTiming.debug("after select: " + (System.currentTimeMillis() - start));
      int i = 0;

      // Rows whose id came from a minus query are skipped, and each remaining id is loaded as an
      // Asset. Every variant of the query selects distinct ids.
      while (rc && cursor.fetch()) {
        i++;
        sLogSearchTiming.debug("before get: " + (System.currentTimeMillis() - start));
        id = cursor.getLong("AssetDataID");
        if (minusmap.containsKey(new Long(id))) {
          continue;//the asset with this id will be skipped
        }

        Asset asset = AssetFactory.getInstance().getForAssetSearch(conn, id, false);

        sLogSearchTiming.debug("after get: " + (System.currentTimeMillis() - start));
        if (editableOnly) {
         long beforeCanEdit = System.currentTimeMillis();
         boolean canEdit = true;
          long afterCanEdit = System.currentTimeMillis();
          if (canEdit) {
            assetList.add(asset);
          }
          sLogSearchTiming.debug("  canEdit took : " + (afterCanEdit - beforeCanEdit));
        } else {
          assetList.add(asset);
        }
      }//end of while iterator

      // Run the general search again against the metadata fields that are
      // marked for general search.
      if (lGeneralCMFQuery.length() > 0 && lCMFAdvanced.length() == 0) {

        // Second query: runs when a general search produced a metadata subquery and there are no
        // advanced metadata criteria. The general OR group is cut from the saved main query and
        // the general metadata subquery is joined instead. Assets matching only through a
        // general-search metadata field are therefore found; results are merged, skipping assets
        // already in the list.
        lFinalSql = new StringBuffer();
        lCMFSourceString = new StringBuffer();
        it = lGeneralCMFSubstitutions.iterator();

        // the general search portion needs to be first separated out
        int lGeneralIndex =
            0;
        int lTotal =
            0;
        String lSQL = lOriginalSql.toString();
        lTotal = lSQL.length();

        // sqlGeneral was the last text appended to the saved query, so cutting from its first
        // occurrence to the end removes that clause. lOriginalSql is changed in place, and the
        // third query relies on that.
        lGeneralIndex = lSQL.indexOf(sqlGeneral.toString());
        if (lGeneralIndex >= 0) {
          lOriginalSql.replace(lGeneralIndex, lTotal, "");
        }

        // With a source criterion, three derived tables are joined on the asset id: the cut main
        // query, the general metadata ids and the source ids.
        if (lCMFSource.length() > 0) {
          // the main query comes first, as its parameters are bound first
          lCMFSourceString.append("SELECT distinct AssetData.AssetDataID FROM ( \r\n");
          lCMFSourceString.append(lOriginalSql);
          lCMFSourceString.append("\r\n) MainSqlData, (");
          lCMFSourceString.append(lGeneralCMFQuery);
          lCMFSourceString.append(") AssetData, (");
          lCMFSourceString.append(lCMFSource);
          lCMFSourceString.append(") CMFData ");
          lCMFSourceString.append("WHERE AssetData.AssetDataID = CMFData.ID AND AssetData.AssetDataID = MainSqlData.AssetDataID");
        } else {
          // The general metadata subquery is already parenthesised and is aliased AssetData
          // directly.
          lCMFSourceString.append("SELECT distinct AssetData.AssetDataID FROM ");
          lCMFSourceString.append("\r\n(" + lOriginalSql);
          lCMFSourceString.append("\r\n) MainSqlData, \r\n");
          lCMFSourceString.append(lGeneralCMFQuery);
          lCMFSourceString.append(" AssetData ");
          lCMFSourceString.append("WHERE AssetData.AssetDataID = MainSqlData.AssetDataID ");
        }

        if (!lUserIsAdmin) {
          lFinalSql.append(lOuterSql);
          lFinalSql.append(lCMFSourceString);
          lFinalSql.append(lFilterWhere);
        } else {
          lFinalSql.append(lCMFSourceString);
        }
        start = System.currentTimeMillis();
        sLogSearchTiming.debug("starting Search AssetXMLIndex loop");
        sLog.debug("AssetSearch: Search query: '" + lFinalSql.toString() + "'");

        cursor.setSqlstmt(lFinalSql.toString());
        realSQL = cursor.getSqlstmt();
        realSQL = Formatter.replaceStrings(realSQL, "and ()", "");


        if (cursor != null) {
          cursor.cleanup();
        }
        // A new prepared cursor replaces the previous one, so binding restarts at position 1.
        cursor = conn.getNativeConnection().prepareNewCursor(realSQL);
        counter = 1;

        // Binding order here is substitutions, then the general metadata values, then the source
        // values. The general-search values are not bound because their clause was cut out.
        it = substitutions.iterator();
        while (it.hasNext()) {
          Object obj = it.next();

          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof Double) {
            cursor.setDouble(counter, ((Double) obj).doubleValue());
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }

          counter++;
        }


        it = lGeneralCMFSubstitutions.iterator();

        while (it.hasNext()) {
          Object obj = it.next();

          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }

          counter++;
        }

        it = lCMFSourceSubstitutions.iterator();

        while (it.hasNext()) {
          Object obj = it.next();

          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }

          counter++;
        }

        lTimeQuery2Start = System.currentTimeMillis();
        rc = cursor.doSelect();
        lTimeQuerty2End = System.currentTimeMillis();
        sLogSearchTiming.debug("after select: " + (System.currentTimeMillis() - start));

        while (rc && cursor.fetch()) {
          sLogSearchTiming.debug("before get: " + (System.currentTimeMillis() - start));
          id = cursor.getLong("AssetDataID");
          if (minusmap.containsKey(new Long(id))) {
            continue;//the asset with this id will be skipped
          }

          //now get the asset
          Asset asset = AssetFactory.getInstance().getForAssetSearch(conn, id, false);
          sLogSearchTiming.debug("after get: " + (System.currentTimeMillis() - start));

          if (editableOnly) {
           long beforeCanEdit = System.currentTimeMillis();
           boolean canEdit = true;
            long afterCanEdit = System.currentTimeMillis();
            // contains relies on Asset.equals, so an asset already returned by the main query is
            // added only once.
            if (canEdit && !assetList.contains(asset)) {
              assetList.add(asset);
            }
            sLogSearchTiming.debug("  canEdit took : " + (afterCanEdit - beforeCanEdit));
          } else {
            if (!assetList.contains(asset)) {
              assetList.add(asset);
            }
          }
        }
      }

      // Run the search again with the XML indexed fields in place of the
      // general search clause.
      if (com.renrevik.enterprise.settings.SettingsBroker.getInstance().getBooleanSetting("cmee.search.general.include.indexedfields") &&
          sqlXMLIndex.length() > 0) {

        // Third query: runs when indexed fields are part of general search and a general criterion
        // built the indexed clause. That clause takes the place of the general OR group, and the
        // metadata, source and RBAC wrappers are applied as for the main query.
        lFinalSql = new StringBuffer();
        lCMFSourceString = new StringBuffer();
        count = 0;

        // the general search portion needs to be first separated out
        int lGeneralIndex =
            0;
        int lTotal =
            0;

        String lSQL = lOriginalSql.toString();
        lTotal = lSQL.length();

        // If the second query already cut the general clause from lOriginalSql, it is not found,
        // and the indexed clause is appended at the end, where the general clause had been.
        lGeneralIndex = lSQL.indexOf(sqlGeneral.toString());
        if (lGeneralIndex >= 0) {
          lOriginalSql.replace(lGeneralIndex, lTotal, sqlXMLIndex.toString());
        } else {
          lOriginalSql.append(sqlXMLIndex.toString());
        }

        // Rebuilds the same metadata wrapping as for the main query, around the modified SQL.
        if (lCMFAdvanced.length() > 0) {
          StringBuffer lAdvancedSql = new StringBuffer();

          lAdvancedSql.append("SELECT DISTINCT assetSubQuery.AssetDataID FROM \r\n");
          lAdvancedSql.append("( \r\n");
          lAdvancedSql.append(lOriginalSql);
          lAdvancedSql.append("\r\n ) assetSubQuery, ");
          if (lAdvQualifier.equalsIgnoreCase("or")) {
            lAdvancedSql.append("\r\n" + "(" + lCMFAdvanced + ") CMFQuery");
            lAdvancedSql.append(" WHERE ");
            lAdvancedSql.append("assetSubQuery.assetDataID = CMFQuery.entityID ");
          } else {
            lAdvancedSql.append(lCMFAdvanced);
            lAdvancedSql.append(" WHERE ");
            for (int j = 1; j <= lCMFCount; j++) {
              if (j > 1) {
                lAdvancedSql.append(" AND ");
              }
              lAdvancedSql.append("assetSubQuery.assetDataID = CMFQuery" + j + ".entityID ");
            }
          }
          lOriginalSql = lAdvancedSql;
        }

        if (lCMFSource.length() > 0) {
          lCMFSourceString.append("SELECT distinct AssetData.AssetDataID FROM ");
          lCMFSourceString.append("(");
          lCMFSourceString.append(lOriginalSql);
          lCMFSourceString.append(") AssetData, (");
          lCMFSourceString.append(lCMFSource);
          lCMFSourceString.append(") CMFData ");
          lCMFSourceString.append("WHERE AssetData.AssetDataID = CMFData.ID ");
        } else {
          lCMFSourceString.append(lOriginalSql);
        }

        if (!lUserIsAdmin) {
          lFinalSql.append(lOuterSql);
          lFinalSql.append(lCMFSourceString);
          lFinalSql.append(lFilterWhere);
        } else {
          lFinalSql.append(lCMFSourceString);
        }

        start = System.currentTimeMillis();
        sLogSearchTiming.debug("starting Search AssetXMLIndex loop");
        sLog.debug("AssetSearch: Search query: '" + lFinalSql.toString() + "'");

        cursor.setSqlstmt(lFinalSql.toString());
        realSQL = cursor.getSqlstmt();
        realSQL = Formatter.replaceStrings(realSQL, "and ()", "");


        if (cursor != null) {
          cursor.cleanup();
        }
        cursor = conn.getNativeConnection().prepareNewCursor(realSQL);
        it = substitutions.iterator();
        counter = 1;

        while (it.hasNext()) {
          Object obj = it.next();

          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof Double) {
            cursor.setDouble(counter, ((Double) obj).doubleValue());
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }

          counter++;
        }
        // the substitutions must be passed in the same order as in the query: the indexed fields' clause
        // follows the main query's own, then come the metadata and the source queries
        it = lXMLSubstitutions.iterator();

        while (it.hasNext()) {
          Object obj = it.next();

          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }

          counter++;
        }

        it = lCMFSubstitutions.iterator();

        while (it.hasNext()) {
          Object obj = it.next();

          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }

          counter++;
        }
        it = lCMFSourceSubstitutions.iterator();
       while(it.hasNext()){
          Object obj = it.next();
          if (obj instanceof Long) {
            long myNumber = ((Long) obj).longValue();
            cursor.setLong(counter, myNumber);
            sLog.debug("substituting parameter[" + counter + "] number " + myNumber);
          } else if (obj instanceof String) {
            String myString = (String) obj;
            cursor.setString(counter, myString);
            sLog.debug("substituting parameter[" + counter + "] string '" + myString + "'");
          } else {
            throw new Exception("Unable to prepare " + obj + " for sql statement");
          }
          counter++;
        }
       lTimeQuery2Start = System.currentTimeMillis();
       rc = cursor.doSelect();
       lTimeQuerty2End = System.currentTimeMillis();
        sLogSearchTiming.debug("after select: " + (System.currentTimeMillis() - start));

        while (rc && cursor.fetch()) {
          sLogSearchTiming.debug("before get: " + (System.currentTimeMillis() - start));
          id = cursor.getLong("AssetDataID");

          if (minusmap.containsKey(new Long(id))) {
            continue;
          }
         Asset asset = AssetFactory.getInstance().getForAssetSearch(conn, id, false);
         sLogSearchTiming.debug("after get: " + (System.currentTimeMillis() - start));

         if (editableOnly) {
          long beforeCanEdit = System.currentTimeMillis();
          boolean canEdit = true;
           long afterCanEdit = System.currentTimeMillis();
           if (canEdit && !assetList.contains(asset)) {
             assetList.add(asset);
           }
           sLogSearchTiming.debug("  canEdit took : " + (afterCanEdit - beforeCanEdit));
         } else {
           if (!assetList.contains(asset)) {
             assetList.add(asset);
           }
         }
       }
      }//end of XML Indexed Fields Search.

      sLogSearchTiming.debug("before logging: " + (System.currentTimeMillis() - start));
      // Logging runs when either logging setting is on and the caller allowed it. It records the
      // result count before the categorization filters below are applied. It uses its own
      // transaction; a failure is only logged and rolled back, and the search result is still
      // returned.
      if ((SettingsBroker.getInstance().getBooleanSetting("cmee.log.complete.searches") ||
           SettingsBroker.getInstance().getBooleanSetting("cmee.log.searches")) && logenabled) {
        try {
          count = assetList.size();
          // The log id comes from conn.getNextID before the transaction begins.
          long searchlogid = conn.getNextID("SEARCHLOG");
          conn.getNativeConnection().beginTransaction();
          // recreate the cursor for the log inserts
          sql = new StringBuffer();
          sql.append("insert into searchlog (id, userid, resultcount) values (?, ?, ?)");
          if (cursor != null) {
            cursor.cleanup();
          }
          cursor = conn.getNativeConnection().prepareCursor(sql.toString());
          cursor.setLong(1, searchlogid);
          cursor.setLong(2, userid);
          cursor.setLong(3, count);
          cursor.doSQL();
          it = searchAttributes.iterator();
          sql = new StringBuffer();
          sql.append("insert into searchlogparts (id, searchlogid, name, type, criteria) values (?, ?, ?, ?, ?)");
          if (cursor != null) {
            cursor.cleanup();
          }
          cursor = conn.getNativeConnection().prepareCursor(sql.toString());
          // Complete logging records every criterion in searchAttributes except status, maxresults
          // and empty values, then every metadata criterion. Elements are cast to SearchItem, so a
          // SearchTerm in the list makes the logging fail and roll back. Field names are logged
          // after checkXMLMap translation.
          if (SettingsBroker.getInstance().getBooleanSetting("cmee.log.complete.searches")) {
            if (it != null) {
              while (it.hasNext()) {
                SearchItem si = (SearchItem) it.next();
                String lSearchItemValue = si.getValue();
                String field = checkXMLMap(si.getField());
                if (field.equals("status") || field.equals("maxresults") || lSearchItemValue == null ||
                    lSearchItemValue.length() == 0) {
                  continue;
                }
                long searchlogpartid = conn.getNextID("SEARCHLOGPARTS");
                cursor.setLong(1, searchlogpartid);
                cursor.setLong(2, searchlogid);
                cursor.setString(3, field);
                cursor.setString(4, si.getQueryType());
                cursor.setString(5, lSearchItemValue);
                cursor.doSQL();
              }
            }

            // Metadata criteria were removed from searchAttributes in the first pass, so they are
            // logged from lCMFAttributes with their raw field names.
            it = lCMFAttributes.iterator();
            if (it != null) {
              while (it.hasNext()) {
                Object lObj = it.next();
                String lSearchItemValue = "";
                String field = "";
                String lOperator = "";
                if (lObj instanceof SearchItem) {
                  SearchItem si = (SearchItem) lObj;
                  lSearchItemValue = si.getValue();
                  if (lSearchItemValue == null) {
                    lSearchItemValue = "";
                  }
                  field = si.getField();
                  lOperator = si.getQueryType();
                } else if (lObj instanceof SearchTerm) {
                  SearchTerm lTerm = (SearchTerm) lObj;
                  lSearchItemValue = lTerm.getValue();
                  if (lSearchItemValue == null) {
                    lSearchItemValue = "";
                  }
                  field = lTerm.getKey();
                  lOperator = lTerm.getOperator();
                }
                long searchlogpartid = conn.getNextID("SEARCHLOGPARTS");
                cursor.setLong(1, searchlogpartid);
                cursor.setLong(2, searchlogid);
                cursor.setString(3, field);
                cursor.setString(4, lOperator);
                cursor.setString(5, lSearchItemValue);
                cursor.doSQL();
              }
            }
          } // if we are logging complete searches
          else {
            // Without complete logging, only general criteria with a value are logged.
            while (it.hasNext()) {
              SearchItem si = (SearchItem) it.next();
              String lSearchItemValue = si.getValue();
              String field = checkXMLMap(si.getField());
              // only the general search is logged.

              if ((!field.equalsIgnoreCase("general")) || lSearchItemValue == null || lSearchItemValue.length() == 0) {
                continue;
              }
              long searchlogpartid = conn.getNextID("SEARCHLOGPARTS");
              cursor.setLong(1, searchlogpartid);
              cursor.setLong(2, searchlogid);
              cursor.setString(3, checkXMLMap(si.getField()));
              cursor.setString(4, si.getQueryType());
              cursor.setString(5, lSearchItemValue);
              cursor.doSQL();
            }
          }
          conn.getNativeConnection().commit();
        } catch (Exception ex) {
          sLog.warn(ex.getMessage());
          conn.getNativeConnection().rollback();
        } finally {
          if (cursor != null) {
            cursor.cleanup();
          }
        }
      }
      sLogSearchTiming.debug("after logging: " + (System.currentTimeMillis() - start));
      sLogSearchTiming.debug("before categorization filtering: " + (System.currentTimeMillis() - start));
      // Filter items matching all of the categorizations.
      if (!lLimitByAllCategorizationsCriteria.isEmpty()) {
        // Limit-by-all filter: an asset is removed when it lacks any one of the collected
        // categorization ids.
        List lInvalidResults = new ArrayList();
        for (int x = 0; x < assetList.size(); x++) {
          Asset lAsset = (Asset) assetList.get(x);
          for (int y = 0; y < lLimitByAllCategorizationsCriteria.size(); y++) {
            if (!lAsset._hasCategorization((Long) lLimitByAllCategorizationsCriteria.get(y))) {
              lInvalidResults.add(lAsset);
              break;
            }
          }
        }
        assetList.removeAll(lInvalidResults);
      }


      // Filter the assets removing those that don't match ANY of the CAT
      // criteria.
      if (!lLimitByAnyCategorizationsCriteria.isEmpty()) {
        // Limit-by-any filter: an asset is kept when it has at least one collected id. An empty
        // collection skips the filter entirely rather than removing every asset.
        List lGoodResults = new ArrayList();
        for (int x = 0; x < assetList.size(); x++) {
          Asset lAsset = (Asset) assetList.get(x);
          for (int y = 0; y < lLimitByAnyCategorizationsCriteria.size(); y++) {
            if (lAsset._hasCategorization((Long) lLimitByAnyCategorizationsCriteria.get(y))) {
              lGoodResults.add(lAsset);
              break;
            }
          }
        }
        assetList.retainAll(lGoodResults);
      }

      sLogSearchTiming.debug("after categorization filtering: " + (System.currentTimeMillis() - start));
      long end = System.currentTimeMillis();
      sLogSearchTiming.debug("ending   loop: " + (end - start));
    } catch (Exception e) {
    	// Every exception, including number-parsing failures in the branches above and unsupported
    	// bind types, is printed, logged and rethrown unchecked.
    	e.printStackTrace();
      sLog.warn(e.getMessage(), e);
      throw new RuntimeException(e);
    } finally {
      if (cursor != null) {
        cursor.cleanup();
      }
    }

    sLog.debug("Number of matching Assets found: " + assetList.size());
    // Elapsed times stay zero for queries that did not run. The second-query time covers whichever
    // of the second and third queries ran last, and the minus time covers the last minus query.
    sLogQueryPerformance.debug("userid: " + userid + " username: " + lUserName + " numassets: " + assetList.size() + " query1-time: " +
                               (lTimeQuery1End - lTimeQuery1Start) + "ms query2-time(searchablefields) " +
                               (lTimeQuerty2End - lTimeQuery2Start) + "ms minusqueryptime" + (lTimeQueryMinusEnd - lTimeQueryMinusStart) +
                               " ms total-time: " + (System.currentTimeMillis() - lTimeMethodBegin) + "ms");

    return assetList;
  }

  /**
   * Parses a comma-separated id list, trimming each token: 3, 7 gives [3, 7]. null gives an empty
   * list, and a non-numeric token throws NumberFormatException. StringTokenizer skips empty
   * tokens, so 3,,7 also gives [3, 7].
   */
  private List getMultipleIDs(String pSearchItemValue) {
    List<Long> lIDs = new ArrayList();
    if (null != pSearchItemValue) {
      // the ids are trimmed since the query is sensitive to spaces between
      // two long values.
      StringTokenizer lTokenizer = new StringTokenizer(pSearchItemValue, ",");
      while (lTokenizer.hasMoreElements()) {
        lIDs.add(Long.valueOf(Long.parseLong(((String) lTokenizer.nextElement()).trim())));
      }
    }
    return lIDs;
  }

  /**
   * Returns one ? per id, joined by commas: three ids give ?,?,?. An empty list gives an empty
   * string.
   */
  private String getSubstitutionsCount(List<Long> lIDs) {
    String lSubs = "";
    for (int i = 1; i <= lIDs.size(); i++) {
      if (i > 1) {
        lSubs += ",";
      }
      lSubs += "?";
    }
    return lSubs;
  }

  /**
   * Accepts only the yyyy-[m]m-[d]d form of java.sql.Date.valueOf; other text throws
   * IllegalArgumentException.
   */
  private Date getJdbcDateFromString(String in) {

    return java.sql.Date.valueOf(in);
  }

  /**
   * Calendar arithmetic rolls over month and year ends. The result is a java.util.Date at the same
   * time of day.
   */
  private Date addToJdbcDate(Date in, int days) {
    Calendar c1 = Calendar.getInstance();
    c1.setTime(in);
    c1.add(Calendar.DATE, days);
    return c1.getTime();
  }

  private String convertSearchAttrbutesToSQL(List searchAttributes) {
    return null;
  }

  /**
   * Returns the text between the metadata. prefix and the first slash:
   * metadata.import.information/properties/source gives import.information. Returns null for names
   * without the prefix, and throws from substring(0, -1) when there is no slash.
   */
  protected static String getMetaDataEntryTypeName(String pString) {
    String lTmp = null, lMetaDataEntryTypeName = null;
    if (pString.startsWith(METADATA_PREFIX)) {
      lTmp = pString.substring(METADATA_PREFIX.length());
      lMetaDataEntryTypeName = lTmp.substring(0, lTmp.indexOf('/'));
    }
    return lMetaDataEntryTypeName;
  }

  /**
   * Linear scan using SearchItem.equals; every element of the list must be a SearchItem.
   */
  protected boolean isDuplicate(List pListCriteria, SearchItem pSearchItem) {
    boolean duplicate = false;
    Iterator currentcriteria = pListCriteria.iterator();

    while (currentcriteria.hasNext()) {
      SearchItem currentitem = (SearchItem) currentcriteria.next();
      if (pSearchItem.equals(currentitem)) {
        duplicate = true;
        break;
      }
    }
    return duplicate;
  }

  /**
   * Returns everything from the first slash on, so the example above gives /properties/source.
   * Returns null for names without the metadata. prefix.
   */
  protected static String getXpath(String pString) {
    String lXpathExp = null;
    String lTmp = null;
    if (pString.startsWith(METADATA_PREFIX)) {
      lTmp = pString.substring(METADATA_PREFIX.length());
      lXpathExp = lTmp.substring(lTmp.indexOf('/'));
    }
    return lXpathExp;
  }

  /**
   * Quotes and comma-joins the names for an SQL in list, so view and edit give 'view','edit'. The
   * names are written into the SQL, not bound. null gives an empty string, and an empty array
   * throws from substring(0, -1).
   */
  private static String permissionNamesToStr(String[] pPermissionNames) {
    StringBuffer lStringBuffer = new StringBuffer();
    String lPermissionNamesToStr = "";
    if (pPermissionNames != null) {
      for (int i = 0; i < pPermissionNames.length; i++) {
        lStringBuffer.append("'" + pPermissionNames[i] + "',");
      }
      lPermissionNamesToStr = lStringBuffer.substring(0, (lStringBuffer.length() - 1));
    }
    return lPermissionNamesToStr;
  }

  /**
   * The assets are got by passing the user ID and getting the roles and permissions linked to the group which the user belongs.
   */

  public static String createAssetRbacFilterQuery(long pUserId, String[] pPermissionNames, List pListSubstitutions) {
    // Builds SQL returning ids of assets the user may access, and adds the user id to
    // pListSubstitutions for its single marker. The caller must place this text where that bind
    // position is expected. In the innermost USERROLES union, roles with operator 2 apply to users
    // who do not hold the role type, and roles with operator 1 to users who do.
    StringBuffer lSql = new StringBuffer();
    lSql.append("select assetsPermitted.ID from (");
    // this outer select and max is to cope with situations where
    // there are multiple casids.
    lSql.append("  select assetsPermitted01.ID, max(PERMISSION_VALUE) MAX_PERMISSION_VALUE , min(PERMISSION_VALUE) MIN_PERMISSION_VALUE from ");
    // For each asset and permission name: the highest permission value over the user's role
    // contexts linked to the asset through entassetcaslinks.
    lSql.append("      (select a3.id, USERROLECONTEXTS.PERMISSIONNAME, max(USERROLECONTEXTS.PERMISSIONVALUE) PERMISSION_VALUE ");
    lSql
        .append("      from entassetcaslinks eacl2, assets a3, (select userroles.userid, userroles.username, userroles.rolename, espt3.name PermissionName, esp3.value PermissionValue, esrc3.id ROLECONTEXTID, esrc3.name ROLECONTEXTNAME from entsecrolecontexts esrc3, entsecpermissions esp3, entsecpermissiontypes espt3, (select esu4.id USERID, esr4.id ROLEID, esr4.ROLECONTEXTID, esu4.username USERNAME, esrt4.name ROLENAME, 'NOT ROLE' TITLE from entsecroles esr4, entsecroletypes esrt4, entsecusers esu4 where 1=1 and esr4.operator = 2 and esr4.roletypeid = esrt4.id and NOT EXISTS (select * from entsecuserroletypes esurt4 where 1=1 and esrt4.id = esurt4.roletypeid and esu4.id = esurt4.secuserid) UNION select esurt5.secuserid USERID, esr5.id ROLEID, esr5.ROLECONTEXTID, esu5.username USERNAME, esrt5.name ROLENAME, 'ROLE' TITLE from entsecroles esr5, entsecroletypes esrt5, entsecuserroletypes esurt5, entsecusers esu5 where 1=1 and esr5.operator = 1 and esr5.roletypeid = esrt5.id and esrt5.id = esurt5.roletypeid and esu5.id = esurt5.secuserid) USERROLES WHERE 1=1 and espt3.id = esp3.permissiontypeid and esp3.roleid = USERROLES.ROLEID and esrc3.id = USERROLES.ROLECONTEXTID) USERROLECONTEXTS where 1=1 and a3.id = eacl2.assetid and USERROLECONTEXTS.ROLECONTEXTID = eacl2.casid ");
    lSql.append("      and USERROLECONTEXTS.PERMISSIONNAME IN (" + permissionNamesToStr(pPermissionNames) + ") ");
    lSql.append("      and USERROLECONTEXTS.USERID=? ");
    pListSubstitutions.add(new Long(pUserId));
    lSql.append("      group by a3.id, USERROLECONTEXTS.PERMISSIONNAME ");
    lSql.append("      ) assetsPermitted01 ");
    // Per asset, the max and min across the requested permission names. The final filter keeps
    // assets where both equal 30, so every requested permission that has a row for the asset has
    // highest value 30. Permission names with no row for an asset play no part in the min and max.
    lSql.append("  group by AssetsPermitted01.ID ");
    lSql.append(") assetsPermitted ");
    lSql.append("where MAX_PERMISSION_VALUE = 30 and MIN_PERMISSION_VALUE = 30");
    return lSql.toString();
  }

  /**
   * Expands the text of a general search into metadata criteria when it has a recognised prefix.
   * Otherwise it keeps the text and yields no criteria, and getEntities falls back to a plain
   * general SearchItem.
   */
  protected class GenaralSearchCriteria {
    private String mOriginalString = null;
    private String mScrubbedSearchString = null;
    List mListSearchItems = new ArrayList();
    private String mQueryType = null;

    public GenaralSearchCriteria(String pQueryType, String pString) {
      mQueryType = pQueryType;
      mOriginalString = pString.trim();
      // metadata.<type>/<xpath>:<value> becomes a single OR criterion on that metadata field with
      // the caller's operator, so metadata.t/a/b: foo searches metadata.t/a/b for foo.
      if (mOriginalString != null && mOriginalString.indexOf(METADATA_PREFIX) == 0 && mOriginalString.indexOf(':') != -1) {
        String lMetaDataSearchField = mOriginalString.substring(0, mOriginalString.indexOf(':'));
        String lSearchValue = mOriginalString.substring(mOriginalString.indexOf(':') + 1);
        if (lSearchValue != null) {
          lSearchValue = lSearchValue.trim();
        } else {
          lSearchValue = "";
        }
        SearchItem lSearchItem = new SearchItem(lMetaDataSearchField, mQueryType, lSearchValue, "OR");
        mListSearchItems.add(lSearchItem);
      } else if (SettingsBroker.getInstance().getBooleanSetting("cmee.wsdl-introspection.enabled") && mOriginalString != null &&
                 mOriginalString.toLowerCase().indexOf("wsdl") == 0 && mOriginalString.indexOf(':') != -1) {
        // With WSDL introspection enabled, text that starts with wsdl in any case and contains a
        // colon searches four WSDL summary fields with like on the text after the colon. The four
        // criteria are ORed.
        String lSearchValue = mOriginalString.substring(mOriginalString.indexOf(':') + 1);
        if (lSearchValue != null) {
          lSearchValue = lSearchValue.trim();
        } else {
          lSearchValue = "";
        }
        mListSearchItems.add(new SearchItem("metadata.internal.wsdl.summary/custom-data/wsdl-summary/bindings/binding/binding-localname",
                                            "like", lSearchValue, "OR"));
        mListSearchItems.add(new SearchItem("metadata.internal.wsdl.summary/custom-data/wsdl-summary/porttypes/porttype/porttype-localname",
                                            "like", lSearchValue, "OR"));
        mListSearchItems.add(new SearchItem("metadata.internal.wsdl.summary/custom-data/wsdl-summary/services/service/ports/port/port-localname",
                                            "like", lSearchValue, "OR"));
        mListSearchItems.add(new SearchItem("metadata.internal.wsdl.summary/custom-data/wsdl-summary/bindings/binding/operations/operation/name",
                                            "like", lSearchValue, "OR"));
      } else {
        // Only this path sets the scrubbed string; the other two leave it null.
        mScrubbedSearchString = mOriginalString;
      }
    }

    public String getScrubbedSearchString() {
      return mScrubbedSearchString;
    }

    public boolean hasSearchItems() {

      // True only when a metadata or WSDL form was recognised.
      return mListSearchItems != null && mListSearchItems.size() > 0;
    }

    /**
     * The method only returns the query type of the entered text.
     * 
     */
    public String getQueryType() {
      return mQueryType;
    }

    /**
     * This method returns the metadata search items built from the text entered in the general search.
     * 
     */
    public List getSearchItemList() {
      return mListSearchItems;
    }

  }
}

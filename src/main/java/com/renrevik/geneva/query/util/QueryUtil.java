package com.renrevik.geneva.query.util;

import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.query.ISearchTermMapper;
import com.renrevik.geneva.query.ISearchTermMapping;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.log4j.Category;

import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A Utility class for dealing with queries. In general the class may be
 * logically split into the two major portions for dealing with query
 * generation. One set of methods is for generating SQL while the second
 * set is for generating PreparedStatements.
 */
public class QueryUtil
{
    /**
     * The map of Search Term operators to corresponding SQL equivalents.
     */
    private static Map sOpMap = new HashMap();

    static
    {
        sOpMap.put("btw", " BETWEEN ");
        sOpMap.put("eq", "=");
        sOpMap.put("eqic", "=");
        sOpMap.put("gt", ">");
        sOpMap.put("gte", ">=");
        sOpMap.put("in", " IN ");
        sOpMap.put("like", " LIKE ");
        sOpMap.put("likeic", " LIKE ");
        sOpMap.put("lt", "<");
        sOpMap.put("lte", "<=");
        sOpMap.put("neq", "<>");
        sOpMap.put("notin", " NOT IN ");
    }

    /** Logger reference */
    private static Category sLog = Category.getInstance(QueryUtil.class);


    /**
     * Generates the WHERE clause for the given group. The method recurses
     * down each level of SearchTermGroups and SearchTerms, parsing out the
     * components and writing them in well-formed SQL.
     *
     * @param pCursor The cursor holding the connection information
     * @param pGroup The root group to start the query from
     * @param pMapper An interface to the caller's term mapping
     * @returns The WHERE SQL clause
     */
    public static String generateWhereSQL(DBcursorEx pCursor,
                                          SearchTermGroup pGroup,
                                          ISearchTermMapper pMapper)
    {
        StringBuffer lRet = new StringBuffer();
        Generator lGenerator = new Generator(pCursor, pMapper, lRet);

        lGenerator.generate(pGroup);

        // Check for empty result
        if (lRet.length() > 0)
            lRet.insert(0, "WHERE ");

        lRet.append(" " + generateOrderBySQL(pGroup));

        return lRet.toString();
    }


    /**
     * Parses the order by logic from the searchtermgroup and returns the
     * same conditions in the form of a SQL ORDER BY clause.
     *
     * @param pGroup The root group to pull the order by conditions from
     * @returns The ORDER BY SQL clause
     */
    public static String generateOrderBySQL(SearchTermGroup pGroup)
    {
        StringBuffer lRet = new StringBuffer();
        String[] lOrderElms = pGroup.getOrderBy();

        if (lOrderElms != null && lOrderElms.length != 0)
        {
            lRet.append("ORDER BY ");

            for (int i = 0; i < lOrderElms.length; i++)
            {
                lRet.append(lOrderElms[i]);

                if (i < (lOrderElms.length - 1))
                    lRet.append(", ");
            }
        }
        else
        {
            return "";
        }

        return lRet.toString();
    }


    /**
     * Not implemented; always returns null.
     */
    public static PreparedStatement generatePreparedStatement
        (String pSQLPreamble,
         SearchTermGroup pGroup,
         ISearchTermMapper pMapper)
    {
        return null;
    }


    public static String mapOperator(String pOp)
    {
        return (String) sOpMap.get(pOp);
    }


    /**
     * The internal class used to generate the WHERE clause for SQL
     * usage.
     */
    public static class Generator
    {
        /** A handle to the cursor for formatting */
        DBcursorEx mCursor = null;

        /** A handle to the mapping interface supplied by the caller class */
        ISearchTermMapper mMapper = null;

        /** The result of the formatting */
        StringBuffer mSql = null;


        /**
         * Constructor containing the information needed to generate the
         * WHERE clause
         */
        public Generator(DBcursorEx pCursor,
                         ISearchTermMapper pMapper,
                         StringBuffer pBuffer)
        {
            mCursor = pCursor;
            mMapper = pMapper;
            mSql = pBuffer;
        }


        /**
         * Generates AND or OR for all searchgroups and terms and parentheses
         * for grouping terms together.
         *
         * @param pParent The root group
         */
        public void generate(SearchTermGroup pParent)
        {
            SearchTermGroup[] lSubGroups = pParent.getSearchTermGroups();
            SearchTerm[] lSubTerms = pParent.getSearchTerms();

            if ((lSubGroups == null || lSubGroups.length == 0) &&
                (lSubTerms == null || lSubTerms.length == 0))
                return;

            mSql.append("(");
            int lStart = mSql.length();

            // Process subgroups first
            for (int i = 0; lSubGroups != null && i < lSubGroups.length; i++)
            {
                int lMark = mSql.length();

                if (lMark > lStart)
                    mSql.append(" " + pParent.getQualifier().toUpperCase() + " ");

                int lBody = mSql.length();
                generate(lSubGroups[i]);

                if (mSql.length() == lBody)
                    mSql.setLength(lMark);
            }

            // Process search terms
            for (int i = 0; lSubTerms != null && i < lSubTerms.length; i++)
            {
                int lMark = mSql.length();

                if (lMark > lStart)
                    mSql.append(" " + pParent.getQualifier().toUpperCase() + " ");

                int lBody = mSql.length();
                generate(pParent, lSubTerms[i]);

                if (mSql.length() == lBody)
                    mSql.setLength(lMark);
            }

            if (mSql.length() == lStart)
                mSql.setLength(lStart - 1);
            else
                mSql.append(")");
        }


        /**
         * Appends the SQL for a single SearchTerm, one condition per value
         * joined by the qualifier of the parent group, or a single value list
         * for the between and in operators.
         *
         * @param pParent The SearchTermGroup for the qualifier parameter
         * @param pTerm The search term to process
         */
        public void generate(SearchTermGroup pParent,
                             SearchTerm pTerm)
        {
            String[] lValues = pTerm.getValues();

            if (lValues == null || lValues.length == 0)
                return;

            String lOp = pTerm.getOperator();
            boolean lIn = "in".equals(lOp) || "notin".equals(lOp);
            boolean lList = lIn || "btw".equals(lOp);

            if (lValues.length > 1)
                mSql.append("(");

            int lStart = mSql.length();

            // One condition per value, joined by the parent's qualifier;
            // between and in operators take the values as a single list
            for (int i = 0; i < lValues.length; i++)
            {
                ISearchTermMapping lMapping = null;

                // If the column name must be mapped to an
                // alternate name or method of retrieval, then we map here.
                if (mMapper != null)
                    lMapping = mMapper.getSearchTermMapping(pTerm);

                String lColumnName = pTerm.getKey();

                if (lMapping != null)
                    lColumnName = lMapping.getSQLRepresentation();

                try
                {
                    StringBuffer lValueSql = new StringBuffer();

                    if (mSql.length() > lStart)
                        lValueSql.append(lIn ? ", " : lList ? " AND " :
                            " " + pParent.getQualifier().toUpperCase() + " ");

                    if (!lList || mSql.length() == lStart)
                    {
                        lValueSql.append(pTerm.formatColumnForSQL(lColumnName));
                        lValueSql.append(mapOperator(pTerm.getOperator()));

                        if (lIn)
                            lValueSql.append("(");
                    }

                    if (pTerm.getValueType().equals("string"))
                    {
                        String lVal = lValues[i];

                        if (pTerm.getOperator().equals("eqic") ||
                            pTerm.getOperator().equals("likeic"))
                        {
                            lVal = lVal.toLowerCase();
                        }

                        lValueSql.append(mCursor.format(lVal));
                        mSql.append(lValueSql);
                    }
                    else if (pTerm.getValueType().equals("date"))
                    {
                        DateFormat lFormat = DateFormat.getDateTimeInstance();
                        Date lDate = lFormat.parse(lValues[i]);

                        lValueSql.append(mCursor.format((lDate)));
                        mSql.append(lValueSql);
                    }
                    else if (pTerm.getValueType().equals("double"))
                    {
                        Double lDbl = new Double(lValues[i]);

                        lValueSql.append(mCursor.format(lDbl));
                        mSql.append(lValueSql);
                    }
                    else if (pTerm.getValueType().equals("float"))
                    {
                        Float lFlt = new Float(lValues[i]);

                        lValueSql.append(mCursor.format(lFlt));
                        mSql.append(lValueSql);
                    }
                    else if (pTerm.getValueType().equals("int"))
                    {
                        Integer lInt = new Integer(lValues[i]);

                        lValueSql.append(mCursor.format(lInt));
                        mSql.append(lValueSql);
                    }
                    else if (pTerm.getValueType().equals("long"))
                    {
                        Long lLng = new Long(lValues[i]);

                        lValueSql.append(mCursor.format(lLng));
                        mSql.append(lValueSql);
                    }
                }
                catch (Throwable t)
                {
                    sLog.error("Error parsing term [" + pTerm.getKey() +
                               "] value [" + lValues[i] + "]", t);

                    // A between range is incomplete without both bounds
                    if (lList && !lIn)
                    {
                        mSql.setLength(lStart);
                        break;
                    }
                }
            }

            if (lIn && mSql.length() > lStart)
                mSql.append(")");

            if (lValues.length > 1)
            {
                if (mSql.length() == lStart)
                    mSql.setLength(lStart - 1);
                else
                    mSql.append(")");
            }
        }
    }
}

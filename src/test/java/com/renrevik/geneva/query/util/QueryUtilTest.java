/*
 * Inserts three users into entsecusers and runs SQL built from search term groups against them.
 * Each username and last name carries a per-run suffix. Each test builds a SearchTermGroup and
 * passes it to QueryUtil.generateWhereSQL. It compares the usernames the query returns, in the
 * order the group asks for. The static connection is opened once in setUp and closed in tearDown;
 * the inserted rows are left in the table.
 */
package com.renrevik.geneva.query.util;

import static org.junit.Assert.assertEquals;

import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;
import com.renrevik.geneva.query.SearchTermGroup;
import com.renrevik.geneva.query.terms.BTW;
import com.renrevik.geneva.query.terms.IN;
import com.renrevik.geneva.query.terms.SearchTerm;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Search term groups to SQL WHERE clauses, run against the database.
 */
public class QueryUtilTest
{
	/**
	 * The nanoTime suffix keeps this run's rows apart from rows of earlier runs, and every
	 * expected value below filters on it.
	 */
	private static final String U = Long.toString(System.nanoTime());
	private static DBconnection sConn;

	@BeforeClass
	public static void setUp() throws Exception
	{
		sConn = new DBconnection("QueryUtilTest");
		for (String lName : new String[] { "a", "b", "c" }) {
			DBcursorEx lCursor = sConn.getNativeConnection().prepareCursor("insert into entsecusers (id, username, last) values (?, ?, ?)");
			lCursor.setLong(1, sConn.getNextID("ENTSECUSERS"));
			lCursor.setString(2, "qt" + U + lName);
			// Rows are qtUa/aU, qtUb/bU and qtUc/cU, where U is the suffix; the tests match on
			// these pairs.
			lCursor.setString(3, lName + U);
			lCursor.doSQL();
			lCursor.cleanup();
		}
	}

	@AfterClass
	public static void tearDown()
	{
		sConn.cleanup();
	}

	/**
	 * Collects the usernames of one query. A select that returns false yields an empty list, and
	 * the cursor is cleaned up even when the select throws.
	 */
	private static List<String> names(SearchTermGroup pQuery) throws Exception
	{
		DBcursorEx lCursor = sConn.getNewCursor();
		List<String> lRet = new ArrayList<String>();
		try {
			// The generated text is appended straight after the table name. Any ORDER BY set with
			// setOrderBy can only reach the query through this string.
			boolean lRc = lCursor.doSelect("select username from entsecusers " + QueryUtil.generateWhereSQL(lCursor, pQuery, null));
			while (lRc && lCursor.fetch())
				lRet.add(lCursor.getString(1));
		} finally {
			lCursor.cleanup();
		}
		return lRet;
	}

	@Test
	public void nestedGroupsWithQualifiersAndCaseInsensitiveTerms() throws Exception
	{
		// username = 'QT..C' (any case) OR (username like 'qt..%' AND last = 'a..'), ordered by username desc
		SearchTermGroup lRoot = new SearchTermGroup();
		lRoot.setQualifier(SearchTermGroup.QUALIFIER_OR);
		lRoot.addSearchTerm("username", ("qt" + U + "c").toUpperCase(), SearchTermGroup.OPERATOR_EQIC);
		SearchTermGroup lSub = new SearchTermGroup();
		lSub.addSearchTerm("username", "QT" + U + "%", SearchTermGroup.OPERATOR_LIKEIC);
		lSub.addSearchTerm("last", "a" + U, SearchTermGroup.OPERATOR_EQ);
		lRoot.addSearchTermGroup(lSub);
		lRoot.setOrderBy(new String[] { "username desc" });
		// Trace: qtUc matches the case-insensitive equality term. qtUa matches the sub-group,
		// since its name starts qtU and its last is aU. qtUb matches neither. Descending order
		// gives c then a.
		assertEquals(java.util.Arrays.asList("qt" + U + "c", "qt" + U + "a"), names(lRoot));
	}

	@Test
	public void valuesOfOneTermAreJoinedByTheGroupQualifier() throws Exception
	{
		SearchTermGroup lOr = new SearchTermGroup();
		lOr.setQualifier(SearchTermGroup.QUALIFIER_OR);
		lOr.addSearchTerm(new SearchTerm("last", new String[] { "b" + U, "c" + U }));
		lOr.setOrderBy(new String[] { "username" });
		// Under OR, one term with two values matches last = bU or last = cU, giving b and c.
		assertEquals(java.util.Arrays.asList("qt" + U + "b", "qt" + U + "c"), names(lOr));

		SearchTermGroup lAnd = new SearchTermGroup();
		lAnd.addSearchTerm(new SearchTerm("last", new String[] { "b" + U, "c" + U }));
		// Under the default AND, one column cannot equal both values at once, so nothing matches.
		assertEquals(0, names(lAnd).size());
	}

	@Test
	public void inAndBetweenTakeTheirValuesAsOneCondition() throws Exception
	{
		SearchTermGroup lIn = new SearchTermGroup();
		lIn.addSearchTerm(new IN("last", new String[] { "a" + U, "c" + U }));
		lIn.setOrderBy(new String[] { "username" });
		// IN joins its values into a single condition, so a and c match regardless of the group's
		// qualifier.
		assertEquals(java.util.Arrays.asList("qt" + U + "a", "qt" + U + "c"), names(lIn));

		SearchTermGroup lBtw = new SearchTermGroup();
		lBtw.addSearchTerm(new BTW("username", new String[] { "qt" + U + "b", "qt" + U + "c" }));
		lBtw.setOrderBy(new String[] { "username" });
		// Between qtUb and qtUc includes both ends, giving b and c.
		assertEquals(java.util.Arrays.asList("qt" + U + "b", "qt" + U + "c"), names(lBtw));
	}
}

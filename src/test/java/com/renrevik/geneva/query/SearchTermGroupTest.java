/*
 * Builds search term groups in memory and checks two things. Writing a group with a nested OR
 * sub-group to XML and reading it back restores both elements. A term added with an operator keeps
 * the value type and values it was built with.
 */
package com.renrevik.geneva.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renrevik.geneva.query.terms.SearchTerm;

import org.junit.Test;

public class SearchTermGroupTest
{
	@Test
	public void subGroupsAreWrittenToXmlAndReadBack() throws Exception
	{
		SearchTermGroup lRoot = new SearchTermGroup();
		lRoot.addSearchTerm("name", "parser");
		SearchTermGroup lSub = new SearchTermGroup();
		lSub.setQualifier(SearchTermGroup.QUALIFIER_OR);
		lSub.addSearchTerm("version", "1.0");
		lRoot.addSearchTermGroup(lSub);

		SearchTermGroup lRead = new SearchTermGroup();
		lRead.fromXML(lRoot.toXML());
		// The root's own term plus the sub-group make two elements, so a nested group counts as
		// one element of its parent.
		assertEquals(2, lRead.getSearchElements().length);
	}

	@Test
	public void aTermAddedWithAnOperatorKeepsItsValueTypeAndValues()
	{
		SearchTerm lTerm = new SearchTerm("id", new String[]{"1", "2"});
		lTerm.setValueType(SearchTermGroup.TYPE_LONG);
		SearchTermGroup lGroup = new SearchTermGroup();
		lGroup.addSearchTerm(lTerm, SearchTermGroup.OPERATOR_IN);

		// The term is looked up by column name after adding, so the assertions check what the
		// group holds, not the local object.
		SearchTerm lAdded = lGroup.findSearchTerm("id");
		assertEquals(SearchTermGroup.TYPE_LONG, lAdded.getValueType());
		assertArrayEquals(new String[]{"1", "2"}, lAdded.getValues());
	}
}

package com.renrevik.geneva.query;

import static org.junit.Assert.assertEquals;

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
		assertEquals(2, lRead.getSearchElements().length);
	}
}

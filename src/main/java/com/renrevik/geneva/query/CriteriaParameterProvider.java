/*
 * Exposes the search terms of a SearchTermGroup through the IParameterProvider interface, so a
 * term's key serves as a parameter name and its value or values as the parameter's. Every lookup
 * reads the group given to the constructor at call time, looking only at terms stored directly in
 * it; groups added with addSearchTermGroup are not searched.
 */
package com.renrevik.geneva.query;

import com.renrevik.geneva.query.terms.SearchTerm;
import com.renrevik.geneva.util.interfaces.IParameterProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This implementation of the IParameterProvider interface leverages a Criteria object.
 */
public class CriteriaParameterProvider implements IParameterProvider
{
	/**
	 * Never null-checked, so a null group makes every lookup throw a NullPointerException.
	 */
	private SearchTermGroup	mCriteria = null;

	/**
	 * Default constructor.
	 * @param pCriteria
	 */
	public CriteriaParameterProvider(SearchTermGroup pCriteria)
	{
		mCriteria = pCriteria;
	}
	
	/**
	 *  @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameter(java.lang.String)
	 */
	public String getParameter(String keyname)
	{
		SearchTerm    lSearchTerm = null;
		String    lValue = null;
		
		// When several terms share the key, only the first one counts; an absent key yields null.
		lSearchTerm = mCriteria.getSearchTerm(keyname);
		if (lSearchTerm != null)
			lValue = lSearchTerm.getValue();
		return lValue;
	}

	/**
	 *  @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameter(java.lang.String,java.lang.String)
	 */
	public String getParameter(String keyname, String defaultval)
	{
		String    lValue = null;
		
		lValue = getParameter(keyname);
		// Falls back both when no term has the key and when the term's own value is null.
		if(lValue == null)
			lValue = defaultval;
		return lValue;
	}


	/**
	 *  @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameterValues(java.lang.String)
	 */
	public String[] getParameterValues(String keyname)
	{
		SearchTerm    lSearchTerm = null;
		String[]   lValues = null;
		
		lSearchTerm = mCriteria.getSearchTerm(keyname);
		if (lSearchTerm != null)
			lValues = lSearchTerm.getValues();
		return lValues;
	}

	/**
	 *  @see com.renrevik.geneva.util.interfaces.IParameterProvider#getParameterNames()
	 */
	public Iterator getParameterNames()
	{
		List lTerms = new ArrayList();
		SearchTerm[] lSearchTerms = mCriteria.getSearchTerms();
		// A key holding several terms is added once per term, so two terms under "status" yield
		// "status" twice.
		for (int i=0; i < lSearchTerms.length; i++)
		{
			SearchTerm lTerm = lSearchTerms[i];
			lTerms.add(lTerm.getKey());
		}
		return lTerms.iterator();
	}

	/**
	 *  @see com.renrevik.geneva.util.interfaces.IParameterProvider#containsValue(java.lang.String, java.lang.String)
	 */
	public boolean containsValue(String keyname, String value)
	{
		throw new UnsupportedOperationException(getClass().getName() + "::containsValue(String, String) is not implemented");
	}

}

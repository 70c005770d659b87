/*
 * Named string parameters read as one value, one value with default, all values, name iteration
 * and a name-value check.
 */
package com.renrevik.geneva.util.interfaces;

import java.util.Iterator;

public interface IParameterProvider
{
	public String getParameter(String pName);

	public String getParameter(String pName, String pDefaultValue);

	public String[] getParameterValues(String pName);

	public Iterator getParameterNames();

  public boolean containsValue(String pName, String pValue);	

}

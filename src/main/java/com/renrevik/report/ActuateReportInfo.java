package com.renrevik.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents an Actuate report.  This contains a report name, description, list
 * of parameters, list of sql queries, and possibly a template which the report
 * would use.
 */
public class ActuateReportInfo extends ReportInfo implements Cloneable
{
	/**
	 * The actuate template file.
	 */
	protected String templateFile;

	/**
	 * Report queries.
	 */
	protected Map queries = new TreeMap();

	/**
	 * Report parameters.
	 */
	protected List parameters = new ArrayList();

	/**
	 * Report sort parameters.
	 */
	protected List sorts = new ArrayList();

	public Object clone () throws CloneNotSupportedException
	{
		ActuateReportInfo newReportInfo = new ActuateReportInfo();

		newReportInfo.setName(name);
		newReportInfo.setDescription(description);
		newReportInfo.setDisplayName(displayName);
		newReportInfo.setTemplateFile(templateFile);

		newReportInfo.setQueries(queries);
		newReportInfo.setSorts(sorts);

		newReportInfo.setServerURL(mServerURL);

		for(int i=0; i < parameters.size(); i++)
		{
			ReportParameter param = (ReportParameter)
				((ReportParameter)parameters.get(i)).clone();
			newReportInfo.addParameter(param);
		}

		return newReportInfo;
	}

	/**
	 * Gets all SortParameters for this report.
	 * @return The SortParameters.
	 */
	public List getSorts()
	{
		return sorts;
	}

	/**
	 * Gets a sort parameter.
	 * @param name the sort parameter name. 
	 * @return The sort parameter.
	 */
	public SortParameter getSort(String name)
	{
		for (int i = 0; i < sorts.size(); i++)
		{
			SortParameter sort = (SortParameter) sorts.get(i);
			if (sort.getName().equals(name))
			{
				return sort;
			}
		}
		return null;
	}

	/**
	 * Adds an sort paramater to the report info.
	 * @param param The sort parameter to add.
	 */
	public void addSort(SortParameter param)
	{
		sorts.add(param);
	}

	/**
	 * Gets a report parameter.
	 * @param name The parameter's name.
	 * @return the ReportParameter, or null if not found.
	 */
	public ReportParameter getParameter(String name)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			ReportParameter param = (ReportParameter) parameters.get(i);
			if (param.getName().equals(name))
			{
				return param;
			}
		}
		return null;
	}

	/**
	 * Adds a report parameter
	 * @param param The ReportParameter to add
	 */
	public void addParameter(ReportParameter param)
	{
		parameters.add(param);
	}

	/**
	 * Gets all queries for a given type.  This will also get any queries which
	 * are unassociated with a type.  Typed queries replace unassociated queries
	 * of the same name.
	 * @param type The type for the SQL.
	 * @return All of the ReportSQL's of the given type, or unassociated with
	 * a type.
	 */
	public Collection getQueries(String type)
	{
		// unassociated SQL
		Map baseQueries = new HashMap();

		Map dfltQueries = (Map) queries.get("");
		if (dfltQueries != null)
		{
			baseQueries.putAll(dfltQueries);
		}

		Map typedQueries = (Map) queries.get(type);
		if (typedQueries != null)
		{
			baseQueries.putAll(typedQueries);
		}

		return baseQueries.values();
	}

	/**
	 * Gets the report parameters
	 * @return A list of ReportParameters for this report.
	 */
	public List getParameters()
	{
		return parameters;
	}

	/**
	 * Gets the template file.
	 * @return The template file name.
	 */
	public String getTemplateFile()
	{
		return templateFile;
	}

	/**
	 * Sets the report parameters for this report.
	 * @param parameters A list of ReportParameters.
	 */
	public void setParameters(List parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Adds a report query
	 * @param query The report query to add.
	 */
	public void addQuery(ReportSQL query)
	{
		Map typedQueries = (Map) queries.get(query.getType());
		if (typedQueries == null)
		{
			typedQueries = new TreeMap();
			queries.put(query.getType(), typedQueries);
		}
		typedQueries.put(query.getName(), query);
	}

	/**
	 * Sets the template file name which the report will use.
	 * @param templateFile The template file name.
	 */
	public void setTemplateFile(String templateFile)
	{
		this.templateFile = templateFile;
	}

	/**
	 * Gets the queries for this report.
	 * @return The queries, mapped by type.  Each type mapping will provide
	 * a map of queries for that name, mapped by name.
	 */
	public Map getQueries()
	{
		return queries;
	}

	/**
	 * Sets the queries for this report.
	 * @param queries The queries, mapped by type.  Each type maping will
	 * provide a map of queries for that name, mapped by name.
	 */
	public void setQueries(Map queries)
	{
		this.queries = queries;
	}

	/**
	 * Sets the sorts for this report.
	 * @param sorts A list of SortParameters.
	 */
	public void setSorts(List sorts)
	{
		this.sorts = sorts;
	}
}

package com.renrevik.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the final query from the base SQL, the fixed where, group by and order by fragments, and
 * whichever dynamic parameters and sorts this report accepts.
 */
public class ReportSQL {
	protected static final String SQL_WHERE_HEADER = " where ";
	protected static final String SQL_WHERE_SEPARATER = " and ";
	protected static final String SQL_ORDERBY_HEADER = " order by ";
	protected static final String SQL_ORDERBY_SEPARATER = ", ";
	protected static final String SQL_GROUPBY_HEADER = " group by ";
	protected String name = "";
	protected String type = "";
	protected String sql = "";
	protected String where = "";
	protected String groupby = "";
	protected String orderby = "";
	protected Map mSQLParams = null;
	protected List morderBys = null;

	public ReportSQL(String name, String type, String sql, String where, String groupby, String orderby) {
		this.name = name;
		this.type = type;
		this.sql = sql;
		this.where = where;
		this.groupby = groupby;
		this.orderby = orderby;
		mSQLParams = new TreeMap();
		morderBys = new ArrayList();
	}

	/**
	 * parameters and orderBys are kept as given, and getSQL calls them directly, so neither may be
	 * null.
	 */
	public ReportSQL(String name, String type, String sql, String where, String groupby, String orderby, Map parameters, List orderBys) {
		this.name = name;
		this.type = type;
		this.sql = sql;
		this.where = where;
		this.groupby = groupby;
		this.orderby = orderby;
		mSQLParams = parameters;
		morderBys = orderBys;
	}

	public String getSQL() {
		return sql;
	}

	/**
	 * pInputParams and pSortParams must not be null. A parameter counts only when its name is a
	 * key of mSQLParams, and a sort only when morderBys lists it and it has a value.
	 */
	public String getSQL(String pType, List pInputParams, List pSortParams) {
		String lsql = sql;
		// add filters
		String lWhere = where;
		lsql += " " + SQL_WHERE_HEADER + (lWhere != null ? lWhere : "");
		int paramCount = 0;
		for (Iterator it = pInputParams.iterator(); it.hasNext();) {
			ReportParameter lParam = (ReportParameter) it.next();
			if (mSQLParams.containsKey(lParam.getName())) // if this is one of
															// the "dynamic"
															// parameters
			{
				String lParamSQL = lParam.getSQL(pType);
				// add AND before every parametrized criteria, if not the first
				// one.
				if (((paramCount > 0) || ((lWhere != null) && (lWhere.length() > 0))) && 
					(lParamSQL != null) &&
					(lParamSQL.length() > 0)) {
					lsql += SQL_WHERE_SEPARATER;
				}
				// add the criteria
				if (lParamSQL != null && lParamSQL.length() > 0) {
					lsql += lParamSQL;
					paramCount++;
				}
			}
		}
		// if there were no parametrized criteria, we added " WHERE " but
		// nothing
		// else. remove it for the ResultSet.
		if ( lsql.endsWith(SQL_WHERE_HEADER) ) {
			lsql = lsql.substring(0, lsql.length() - SQL_WHERE_HEADER.length());
		}
		// if the last parametrized criteria was removed, remove the trailing
		// SQL_WHERE_SEPARATER that was added to the one before it.
		if (lsql.endsWith(SQL_WHERE_SEPARATER)) {
			lsql = lsql.substring(0, lsql.length() - SQL_WHERE_SEPARATER.length());
		}
		// add group by
		if (groupby != null && groupby.length() > 0) {
			lsql += SQL_GROUPBY_HEADER + groupby + " ";
		}
		// add order by
		String lOrderby = "";
		// Added unconditionally and stripped again below when no order follows it.
		lsql += SQL_ORDERBY_HEADER;
		for (Iterator sorts = pSortParams.iterator(); sorts.hasNext();) {
			SortParameter sort = (SortParameter) sorts.next();
			if (morderBys.contains(sort.getName())) {
				if (sort.getValue() != null) {
					String ordersql = sort.getOption(sort.getValue()).getSQL(pType);
					if (lOrderby.length() > 0) {
						lOrderby += SQL_ORDERBY_SEPARATER;
					}
					lOrderby += ordersql;
				}
			}
		}
		lsql += lOrderby;
		// if the report had its own order by, append it after any order bys
		// set
		if (orderby != null && orderby.length() > 0) {
			// make sure we don't repeat ourselves, so look for the original if
			// the current order by doesn't contain it
			if (lOrderby.indexOf(orderby) == -1) {
				lsql += (lOrderby.length() > 0 ? SQL_ORDERBY_SEPARATER : "") + orderby;
			}
		}
		// if no order bys, remove the order by header
		if ( lsql.endsWith(SQL_ORDERBY_HEADER) ) {
			lsql = lsql.substring(0, lsql.length() - SQL_ORDERBY_HEADER.length());
		}
		// if the last sort order was removed, make sure there is no trailing
		// separator
		if ( lsql.endsWith(SQL_ORDERBY_SEPARATER) ) {
			lsql = lsql.substring(0, lsql.length() - SQL_ORDERBY_SEPARATER.length());
		}
		return lsql;
	}

	/**
	 * Returns the type.
	 * 
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the sql.
	 * 
	 * @param sql
	 *            The sql to set
	 */
	public void setSQL(String sql) {
		this.sql = sql;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            The type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the groupby.
	 */
	public String getGroupby() {
		return groupby;
	}

	/**
	 * @return Returns the orderby.
	 */
	public String getOrderby() {
		return orderby;
	}

	/**
	 * @param groupby
	 *            The groupby to set.
	 */
	public void setGroupby(String groupby) {
		this.groupby = groupby;
	}

	/**
	 * @param orderby
	 *            The orderby to set.
	 */
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

}

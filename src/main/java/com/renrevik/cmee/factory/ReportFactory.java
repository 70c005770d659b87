/*
 * Reads the report catalogue from the classpath resource /reports.xml into a tree of Group,
 * SubGroup and Report objects and keeps the list of groups for lookup. The single instance parses
 * the file when the class loads, and reload can be called again to reread it. getGroup finds a
 * group by name.
 */
package com.renrevik.cmee.factory;

import com.quanevik.xml.XQLTool;
import com.renrevik.cmee.entity.reports.Group;
import com.renrevik.cmee.entity.reports.Report;
import com.renrevik.cmee.entity.reports.SubGroup;
import com.renrevik.cmee.util.DebugLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportFactory 
{
	private static ReportFactory instance = new ReportFactory();
	
	public static ReportFactory getInstance() { return instance; }
	
	/**
	 * Replaced wholesale by reload, so a list obtained earlier from getGroups keeps its old
	 * contents.
	 */
	List groups = new ArrayList();
	
	private ReportFactory() 
	{
		reload();
	}
	
	public void reload()
	{
		try
		{
			XQLTool xql = new XQLTool();
			URL url = this.getClass().getResource("/reports.xml");
			xql.setSource(url);
			// Built in a separate list and published only once parsing completes. If parsing fails,
			// groups keeps its previous contents.
			List loaded = new ArrayList();
			int groupCount = xql.getNodeCount("/report-groups/group");
			// Each level counts its nodes and then queries them by position from 0 to count minus
			// 1, building paths such as /report-groups/group[0]/subgroup[1].
			for (int i=0; i<groupCount; i++)
			{
				String groupNode = "/report-groups/group[" + i + "]";
				Group group = new Group();
				group.setName(xql.getString(groupNode + "/@name"));
				
				List subgroups = new ArrayList();
				int subGroupCount = xql.getNodeCount(groupNode + "/subgroup");
				for (int j=0; j<subGroupCount; j++)
				{
					String subGroupNode = groupNode + "/subgroup[" + j + "]";
					SubGroup subGroup = new SubGroup();
					subGroup.setName(xql.getString(subGroupNode + "/@name"));
					subGroup.setDescription(xql.getString(subGroupNode + "/description"));
					
					List reports = new ArrayList();
					int reportCount = xql.getNodeCount(subGroupNode + "/reports/report");
					for (int k=0; k<reportCount; k++)
					{
						String reportNode = subGroupNode + "/reports/report[" + k + "]";
						Report report = new Report();
						report.setName(xql.getString(reportNode + "/@name"));						
						report.setURI(xql.getString(reportNode + "/@uri"));

						String uriType = xql.getString(reportNode + "/@uri-type");						
						// Only "form" and "result", in any case, set a URI type; any other value
						// leaves the Report's own default.
						if (uriType.equalsIgnoreCase("form")) 
							report.setURIType(Report.REPORT_FORM);
						else if (uriType.equalsIgnoreCase("result")) 
							report.setURIType(Report.REPORT_RESULT);
						
						reports.add(report);
					}
					subGroup.setReports(reports);
					subgroups.add(subGroup);
				}
				group.setSubGroups(subgroups);
				loaded.add(group);
			}
			groups = loaded;
		}
		catch (Exception e)
		{
			DebugLog.getInstance().printStackTrace(e);
		}
	}	
	
	
	public List getGroups()
	{
		// Returns the live list, not a copy.
		return groups;
	}
	
	public Group getGroup(String name)
	{
		Iterator iter = groups.iterator();
		while (iter != null && iter.hasNext())
		{
			Group group = (Group) iter.next();
			// Returns the first group whose name matches ignoring case, or null when none does.
			if (group.getName().equalsIgnoreCase(name)) return group;
		}
		return null;
	}
}

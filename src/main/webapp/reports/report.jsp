<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.quanevik.reports.*, com.quanevik.jsp.reports.*, com.renrevik.report.*, com.renrevik.reports.ReportData, com.renrevik.util.formatter.Formatter" %><%
	// Without "report": the report catalogue, its sections in the order of /reports.properties.
	// With report=<name>: that statistics report over start..end (yyyy-MM-dd, default today) and its
	// other filters (open, closed: ReuseByProject; limit: SearchMostResults, empty for all), as its formatter prints it.
	String lName = request.getParameter("report");
	Date lStart = Formatter.parseDate(request.getParameter("start"), "yyyy-MM-dd", new Date());
	Date lEnd = Formatter.parseDate(request.getParameter("end"), "yyyy-MM-dd", lStart);
	boolean lOpen = request.getParameter("open") != null, lClosed = request.getParameter("closed") != null;
	String lLimit = request.getParameter("limit");
%><html>
<head><title>Reports</title><style><%= TemplateFactory.getInstance().get("report") %></style></head>
<body>
<% if (lName == null) {
	for (Iterator i = ReportTOCFactory.getInstance().getSections().iterator(); i.hasNext(); ) {
		ReportSection lSection = (ReportSection) i.next(); %>
<h2><%= lSection.getName() %></h2><p><%= lSection.getSummary() %></p><ul>
<%		for (Iterator j = lSection.getReports().values().iterator(); j.hasNext(); ) {
			ReportInfo lInfo = (ReportInfo) j.next(); %>
<li><% if (lInfo instanceof ExternalReportInfo) { %><a href="<%= ((ExternalReportInfo) lInfo).getExternalLink() %>"><%= lInfo.getDisplayName() %></a><% } else { %><%= lInfo.getDisplayName() %><% } %></li>
<%		} %></ul>
<%	}
} else {
	ReportData lData = new ReportData();
	ReportData lQueues = new ReportData();
	ReportHtmlFormatter lFormatter = null;
	if (lName.equals("AssetDeployments")) {
		AssetDeploymentsReport r = new AssetDeploymentsReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		AssetDeploymentsFormatter f = new AssetDeploymentsFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("AssetExtractions")) {
		AssetExtractionsReport r = new AssetExtractionsReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		AssetExtractionsFormatter f = new AssetExtractionsFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("AssetRatings")) {
		new AssetRatingsReport().run(lData);
		lFormatter = new AssetRatingsFormatter();
	} else if (lName.equals("AssetRejections")) {
		AssetRejectionsReport r = new AssetRejectionsReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		AssetRejectionsFormatter f = new AssetRejectionsFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("AssetStatus")) {
		AssetStatusReport r = new AssetStatusReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		AssetStatusFormatter f = new AssetStatusFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("PendingAssetStatus")) {
		PendingAssetStatusReport r = new PendingAssetStatusReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lQueues, lData);
		PendingAssetStatusFormatter f = new PendingAssetStatusFormatter(lQueues); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("ReuseByAsset")) {
		ReuseByAssetReport r = new ReuseByAssetReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		ReuseByAssetFormatter f = new ReuseByAssetFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("ReuseByDeveloper")) {
		ReuseByDeveloperReport r = new ReuseByDeveloperReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		ReuseByDeveloperFormatter f = new ReuseByDeveloperFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("ReuseByProject")) {
		ReuseByProjectReport r = new ReuseByProjectReport(); r.setDateRangeFilter(lStart, lEnd); r.setProjectFilter(lOpen, lClosed); r.run(lData);
		ReuseByProjectFormatter f = new ReuseByProjectFormatter(); f.setDateRangeFilter(lStart, lEnd); f.setProjectFilter(lOpen, lClosed); lFormatter = f;
	} else if (lName.equals("SearchCriteria")) {
		SearchCriteriaReport r = new SearchCriteriaReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		SearchCriteriaFormatter f = new SearchCriteriaFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("SearchMostResults")) {
		SearchMostResultsReport r = new SearchMostResultsReport(); r.setDateRangeFilter(lStart, lEnd);
		if (lLimit != null) r.setSearchLimit(lLimit.length() == 0 ? null : new Integer((int) Formatter.getLong(lLimit, 10)));
		r.run(lData);
		SearchMostResultsFormatter f = new SearchMostResultsFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("SearchNoResults")) {
		SearchNoResultsReport r = new SearchNoResultsReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		SearchNoResultsFormatter f = new SearchNoResultsFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	} else if (lName.equals("SubmissionsByDeveloper")) {
		SubmissionsByDeveloperReport r = new SubmissionsByDeveloperReport(); r.setDateRangeFilter(lStart, lEnd); r.run(lData);
		SubmissionsByDeveloperFormatter f = new SubmissionsByDeveloperFormatter(); f.setDateRangeFilter(lStart, lEnd); lFormatter = f;
	}
	String lFormat = "%1$tY-%1$tm-%1$td"; %>
<form action="report.jsp"><input type="hidden" name="report" value="<%= Formatter.formatForHTML(lName) %>">
From <input name="start" value="<%= String.format(lFormat, lStart) %>"> to <input name="end" value="<%= String.format(lFormat, lEnd) %>">
<% if (lName.equals("ReuseByProject")) { %><input type="checkbox" name="open"<%= lOpen ? " checked" : "" %>> open <input type="checkbox" name="closed"<%= lClosed ? " checked" : "" %>> closed projects<% } %>
<% if (lName.equals("SearchMostResults")) { %>at most <input name="limit" size="3" value="<%= lLimit == null ? "10" : Formatter.formatForHTML(lLimit) %>"> searches<% } %>
<input type="submit" value="Run"> <a href="report.jsp">All reports</a></form>
<%= lFormatter == null ? "<p>No such report: " + Formatter.formatForHTML(lName) + "</p>" : lFormatter.format(lData) %>
<% } %>
</body>
</html>

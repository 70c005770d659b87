<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.renrevik.framework.databeans.JobBean, com.renrevik.enterprise.audit.entity.AuditMsgBean, com.renrevik.util.formatter.Formatter" %><%
	// View of the ImpExp diagnostics servlet: the jobs it put in "impexpjobList" and the
	// exception, if any, it put in "exception".
	List lJobs = (List) request.getAttribute("impexpjobList");
	Throwable lException = (Throwable) request.getAttribute("exception");
	String lServlet = request.getContextPath() + "/diag/ImpExp";
%><html>
<head><title>Import/export jobs</title></head>
<body>
<h1>Import/export jobs</h1>
<% if (lException != null) { %>
<p><b>Error:</b> <%= Formatter.formatForHTML(lException.toString()) %></p>
<% } %>
<table border="1">
<tr><th>ID</th><th>Description</th><th>Type</th><th>State</th><th>Done</th><th>Started</th><th>Updated</th><th>User</th><th>Latest audit message</th><th>Error</th><th>Actions</th></tr>
<% for (Iterator i = (lJobs == null ? Collections.EMPTY_LIST : lJobs).iterator(); i.hasNext(); ) {
	JobBean lJob = (JobBean) i.next();
	AuditMsgBean lMsg = lJob.getAuditMsg();
	String lLink = lServlet + "?id=" + lJob.getID() + "&amp;action=";
%><tr>
<td><%= lJob.getID() %></td>
<td><%= Formatter.formatForHTML(lJob.getDesc()) %></td>
<td><%= lJob.getType() %></td>
<td><%= lJob.getState() %></td>
<td><%= lJob.getNumComplete() %> / <%= lJob.getNumTotal() %></td>
<td><%= lJob.getStartTime() %></td>
<td><%= lJob.getUpdateTime() %></td>
<td><%= lJob.getUserID() %></td>
<td><%= lMsg == null ? "" : Formatter.formatForHTML(lMsg.getSummary()) %></td>
<td><%= Formatter.formatForHTML(lJob.getErrorMsg()) %></td>
<td><a href="<%= lLink %>payload">payload</a> <a href="<%= lLink %>audit">audit</a> <a href="<%= lLink %>kill">kill</a> <a href="<%= lLink %>cleanup">cleanup</a></td>
</tr>
<% } %>
</table>
<p><a href="<%= lServlet %>">Refresh</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" import="com.renrevik.cmee.util.ProductVersion, com.renrevik.util.formatter.Formatter" %><html>
<head><title>Maintenance</title></head>
<body>
<h1>Maintenance</h1>
<%-- CMEESession sends every page here while ProductVersion finds the database invalid. --%>
<p>The application is in maintenance mode: the database is not usable by this version.</p>
<p>Database version found: <%= Formatter.formatForHTML(ProductVersion.getDbVersionInDatabase()) %>
(correct: <%= ProductVersion.isDatabaseVersionCorrect() %>); upgrade in progress: <%= ProductVersion.isUpgradeInProgress() %>.</p>
</body>
</html>

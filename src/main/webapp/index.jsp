<%@ page contentType="text/html; charset=UTF-8" import="com.renrevik.cmee.entity.asset.Asset, com.renrevik.cmee.factory.AssetTypeFactory, com.renrevik.cmee.jsp.ConfigurationBasedHomepageSelector, com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean, com.renrevik.cmee.rbac.AssetChecker, com.renrevik.cmee.secureuser.CMEESecUserFactory, com.renrevik.db.DBconnection, com.renrevik.formbuilder.entities.AssetObject, com.renrevik.formbuilder.entities.DataGroup, com.renrevik.util.formatter.Formatter" %><%@ taglib uri="/WEB-INF/skintags.tld" prefix="skin" %><jsp:useBean id="cmeeSession" class="com.renrevik.cmee.jsp.CMEESession" scope="request"/><%
	// Home and asset detail page (AssetURL: index.jsp?assetid=N): the user, the skin paths, the home
	// page the selector chooses and, with assetid, the asset rendered by the viewer of its type.
	cmeeSession.init(request, response);
	if (response.isCommitted())
		return;
	if (!cmeeSession.checkLogin()) {
		response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/cmee/login.jsp"));
		return;
	}
	DBconnection lConn = new DBconnection("index.jsp");
	try {
		String lAssetID = request.getParameter("assetid");
%><html>
<head><title><%= cmeeSession.getProductTitle() %></title>
<link rel="stylesheet" type="text/css" href="<skin:css element="style.css"/>"></head>
<body>
<h1><%= cmeeSession.getProductNameVersion() %></h1>
<p><%= cmeeSession.getAboutString(lConn) %></p>
<p>Home page: <%= Formatter.formatForHTML(ConfigurationBasedHomepageSelector.getInstance().getPrimaryHomepage(
	new RbacRegistrySecUserBean(CMEESecUserFactory.getInstance().load(lConn, cmeeSession.getUserID())))) %></p>
<h2>Skin</h2>
<ul>
<li>Stylesheet: <skin:css element="style.css"/></li>
<li>Image: <skin:image element="images/logo.gif"/></li>
<li>Script: <skin:script element="js/common.js"/></li>
<li>Applet: <skin:applet element="applets/viewer.jar"/></li>
</ul>
<% if (lAssetID != null) {
		long lID = lAssetID.matches("\\d{1,18}") ? Long.parseLong(lAssetID) : 0;
		if (!com.renrevik.cmee.factory.AssetFactory.getInstance().assetExists(lConn, lID)) { %>
<p>There is no asset <%= Formatter.formatForHTML(lAssetID) %>.</p>
<%		} else if (!AssetChecker.getInstance().canView(lConn, cmeeSession.getLogin().getUser(), lID)) { %>
<p>You may not view asset <%= lID %>.</p>
<%		} else {
			Asset lAsset = com.renrevik.cmee.factory.AssetFactory.getInstance().get(lConn, lID);
			AssetObject lView = com.renrevik.formbuilder.factories.AssetFactory.getAssetObject(lConn,
				"<cmee><assets>" + lAsset.toXML(lConn) + "</assets></cmee>",
				AssetTypeFactory.getInstance().get(lConn, lAsset.getTypeID()).getViewerXML(), cmeeSession);
			DataGroup[] lGroups = lView.getGroups();
			for (int i = 0; i < lGroups.length; i++) { %>
<h2><%= Formatter.formatForHTML(lGroups[i].getDisplayName()) %></h2>
<table><%= lGroups[i].toHTML(lConn) %></table>
<%			}
		}
	} %>
<p><a href="<%= cmeeSession.getHelpLink() %>">Help</a> - <%= Formatter.formatForHTML(cmeeSession.getCopyright()) %></p>
</body>
</html>
<%
	} finally {
		lConn.cleanup();
	}
%>

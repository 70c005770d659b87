<%@ page contentType="text/html; charset=UTF-8" import="com.renrevik.cmee.jsp.ConfigurationBasedHomepageSelector, com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean, com.renrevik.cmee.secureuser.CMEESecUserFactory, com.renrevik.db.DBconnection, com.renrevik.enterprise.authentication.AuthToken, com.renrevik.enterprise.authentication.LoginContextWrapper, com.renrevik.util.formatter.Formatter" %><jsp:useBean id="cmeeSession" class="com.renrevik.cmee.jsp.CMEESession" scope="request"/><%
	// Login page (CMEESession.checkLogin names it): a POST of username and password logs in through
	// the login context, keeps the token and user in the session, and sends the user to the home page
	// ConfigurationBasedHomepageSelector chooses (index.jsp while selection is off).
	cmeeSession.init(request, response);
	if (response.isCommitted())
		return;
	String lError = null;
	if ("POST".equals(request.getMethod())) {
		DBconnection lConn = new DBconnection("login.jsp");
		try {
			LoginContextWrapper lContext = LoginContextWrapper.getInstance();
			AuthToken lToken = lContext.login(lConn, request.getParameter("username"), request.getParameter("password"), request);
			cmeeSession.getLogin().setAuthToken(lToken);
			cmeeSession.setUser(lContext.authenticateToken(lToken));
			String lHome = ConfigurationBasedHomepageSelector.getInstance().getPrimaryHomepage(
				new RbacRegistrySecUserBean(CMEESecUserFactory.getInstance().load(lConn, cmeeSession.getUserID())));
			response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/" + (lHome == null ? "index.jsp" : lHome)));
			return;
		} catch (Exception e) {
			lError = e.getMessage();
		} finally {
			lConn.cleanup();
		}
	}
%><html>
<head><title><%= cmeeSession.getProductTitle() %> - Login</title></head>
<body>
<h1><%= cmeeSession.getProductTitle() %></h1>
<% if (lError != null) { %><p><b>Login failed:</b> <%= Formatter.formatForHTML(lError) %></p><% } %>
<form method="post" action="<%= response.encodeURL(request.getContextPath() + "/cmee/login.jsp") %>">
<input type="hidden" name="CSRFToken" value="<%= request.getAttribute("CSRFToken") %>">
<p>User name: <input type="text" name="username"></p>
<p>Password: <input type="password" name="password"></p>
<p><input type="submit" value="Log in"></p>
</form>
<p>Version <%= Formatter.formatForHTML(cmeeSession.getVersion()) %> - <a href="<%= cmeeSession.getHelpLink() %>">Help</a></p>
</body>
</html>

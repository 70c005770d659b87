package com.renrevik.testsupport;

import java.net.InetSocketAddress;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web application (src/main/webapp with the test class path) in Jetty on loopback, the way
 * mvn jetty:run serves it, for tests that go through the servlet container. One shared instance per
 * test JVM; start(..) gives further instances (a cluster peer).
 */
public final class WebApp {
	private static Server sShared;

	private WebApp() {}

	/** Base URL (no trailing slash) of the shared instance, started on first use. */
	public static synchronized String baseUrl() throws Exception {
		if (sShared == null)
			sShared = start();
		return url(sShared);
	}

	/** Starts a new instance on a free port. */
	public static Server start() throws Exception {
		Server lServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		Configuration.ClassList.setServerDefault(lServer).addBefore(
			"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
		WebAppContext lContext = new WebAppContext("src/main/webapp", "/");
		lContext.setParentLoaderPriority(true);
		lContext.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$|.*/taglibs-standard-impl-.*\\.jar$");
		lServer.setHandler(lContext);
		lServer.start();
		return lServer;
	}

	public static String url(Server pServer) {
		return "http://127.0.0.1:" + ((ServerConnector) pServer.getConnectors()[0]).getLocalPort();
	}
}

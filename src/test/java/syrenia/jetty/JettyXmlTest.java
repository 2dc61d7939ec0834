/*
 * Builds the server from the shipped jetty.xml under the directory named by the ROOT environment
 * variable. It adds an in-memory connector and a session-printing servlet to the declared webapp,
 * then checks descriptors, error handler, filters, favicon and sessions. Port 0 lets the
 * configured network connector take any free port.
 */
package syrenia.jetty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syrenia.jetty.error.YahooErrorHandler;

/**
 * Starts the server as the README does, from libexec/syrenia_jetty/etc/jetty.xml.
 */
public class JettyXmlTest {
    private Server server;
    private LocalConnector connector;
    private WebAppContext webapp;

    /**
     * Prints the session id and the result of encodeURL, so a test can see whether the id is
     * written into URLs.
     */
    public static class SessionServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.getWriter().print(request.getSession().getId() + " " + response.encodeURL("/app/page"));
        }
    }

    @Before
    public void start() throws Exception {
        XmlConfiguration configuration = new XmlConfiguration(
                new File(System.getenv("ROOT"), "libexec/syrenia_jetty/etc/jetty.xml").toURI().toURL());
        // Set before configure(), because the XML reads its properties while it builds the server.
        configuration.getProperties().put("jetty.http.port", "0");
        server = (Server) configuration.configure();
        // Added after configure(), so getConnectors()[0] stays the connector that jetty.xml
        // declared.
        connector = new LocalConnector(server);
        server.addConnector(connector);
        webapp = server.getChildHandlerByClass(WebAppContext.class);
        // Registered before start(), so the servlet is part of the webapp when it starts.
        webapp.addServlet(SessionServlet.class, "/session");
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void servesTheWebappThroughItsDescriptorsAndErrorHandler() throws Exception {
        assertTrue(((ServerConnector) server.getConnectors()[0]).getLocalPort() > 0);
        assertTrue(webapp.getDefaultsDescriptor().endsWith("/libexec/syrenia_jetty/etc/yahoo_pre_web.xml"));
        assertTrue(webapp.getOverrideDescriptors().get(0).endsWith("/libexec/syrenia_jetty/etc/yahoo_post_web.xml"));
        assertTrue(webapp.getErrorHandler() instanceof YahooErrorHandler);

        String page = connector.getResponse("GET /app/ HTTP/1.0\r\n\r\n");
        assertTrue(page.startsWith("HTTP/1.1 200 ") && page.contains("The webapp is running."));
        String missing = connector.getResponse("GET /app/missing HTTP/1.0\r\n\r\n");
        assertTrue(missing.startsWith("HTTP/1.1 404 ") && missing.contains("<h1>404 Not Found</h1>"));
        String outside = connector.getResponse("GET /nothing HTTP/1.0\r\n\r\n");
        assertTrue(outside.startsWith("HTTP/1.1 404 ") && outside.contains("<h1>404 Not Found</h1>"));
        // The favicon is served even though the request is outside /app.
        assertTrue(connector.getResponse("GET /favicon.ico HTTP/1.0\r\n\r\n").contains("Content-Type: image/x-icon"));

        FilterMapping[] mappings = webapp.getServletHandler().getFilterMappings();
        assertEquals(6, mappings.length);
        for (FilterMapping mapping : mappings) {
            assertArrayEquals(new String[] {"/*"}, mapping.getPathSpecs());
        }
    }

    @Test
    public void keepsSessionsWithoutIdsInUrls() throws Exception {
        // The session manager is expected to be a NullSessionManager, yet a session cookie is
        // still issued and reused.
        assertTrue(webapp.getSessionHandler().getSessionManager() instanceof NullSessionManager);
        String first = connector.getResponse("GET /app/session HTTP/1.0\r\n\r\n");
        Matcher cookie = Pattern.compile("Set-Cookie: JSESSIONID=([^;\r]*)").matcher(first);
        assertTrue(cookie.find());
        String body = first.substring(first.indexOf("\r\n\r\n") + 4);
        // encodeURL returns /app/page unchanged, so no session id is added to URLs.
        assertTrue(body.endsWith(" /app/page"));

        String second = connector.getResponse("GET /app/session HTTP/1.0\r\nCookie: JSESSIONID=" + cookie.group(1) + "\r\n\r\n");
        // Sending the cookie back yields the same body, which means the same session id was found.
        assertTrue(second.endsWith("\r\n\r\n" + body));
    }
}

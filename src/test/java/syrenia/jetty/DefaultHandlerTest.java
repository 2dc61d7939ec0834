/*
 * Starts a Jetty server whose only handler is DefaultHandler and talks to it through an in-memory
 * LocalConnector, so no port is opened. One test checks that /favicon.ico returns the packaged
 * icon and honours If-Modified-Since. The other checks that any other request gets the 404 error
 * page.
 */
package syrenia.jetty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.IO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DefaultHandlerTest {
    private Server server;
    private LocalConnector connector;

    @Before
    public void start() throws Exception {
        server = new Server();
        connector = new LocalConnector(server);
        server.addConnector(connector);
        server.setHandler(new DefaultHandler());
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void servesTheFavicon() throws Exception {
        String response = connector.getResponse("GET /favicon.ico HTTP/1.0\r\n\r\n");
        assertTrue(response.startsWith("HTTP/1.1 200 "));
        assertTrue(response.contains("Content-Type: image/x-icon\r\n"));
        // Reading the body back as ISO-8859-1 turns each char into one byte, so the icon bytes can
        // be compared exactly.
        byte[] icon = IO.readBytes(getClass().getResourceAsStream("/syrenia/filter/favicon.ico"));
        String body = response.substring(response.indexOf("\r\n\r\n") + 4);
        assertArrayEquals(icon, body.getBytes(StandardCharsets.ISO_8859_1));

        Matcher lastModified = Pattern.compile("Last-Modified: (.*)\r\n").matcher(response);
        assertTrue(lastModified.find());
        // Sending back the server's own Last-Modified value as If-Modified-Since must get 304 Not
        // Modified.
        assertTrue(connector.getResponse("GET /favicon.ico HTTP/1.0\r\nIf-Modified-Since: "
                + lastModified.group(1) + "\r\n\r\n").startsWith("HTTP/1.1 304 "));
        // A HEAD request for the favicon is expected to get 404, not the icon.
        assertTrue(connector.getResponse("HEAD /favicon.ico HTTP/1.0\r\n\r\n").startsWith("HTTP/1.1 404 "));
    }

    @Test
    public void answersOtherRequestsWithTheErrorPage() throws Exception {
        String response = connector.getResponse("GET /missing HTTP/1.0\r\n\r\n");
        assertTrue(response.startsWith("HTTP/1.1 404 "));
        assertTrue(response.contains("Content-Type: text/html;charset=iso-8859-1\r\n"));
        assertTrue(response.contains("Cache-Control: no-cache\r\n"));
        assertTrue(response.contains("<h1>404 Not Found</h1>"));

        // PUT also gets 404, but the response ends right after the headers, so it carries no error
        // page body.
        String put = connector.getResponse("PUT /missing HTTP/1.0\r\nContent-Length: 0\r\n\r\n");
        assertTrue(put.startsWith("HTTP/1.1 404 "));
        assertTrue(put.endsWith("\r\n\r\n"));
    }
}

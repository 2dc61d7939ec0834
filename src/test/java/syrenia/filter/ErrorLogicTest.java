/*
 * Tests ErrorLogic under a test-only prefix, so the defaults apply unless a test sets a system
 * property. The properties are cleared after each test so tests stay independent.
 */
package syrenia.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ErrorLogicTest {
    private static final String PREFIX = "error_logic_test__";
    private final ErrorLogic errorLogic = new ErrorLogic(PREFIX);

    @After
    public void clearSettings() {
        // error_page is never set here, so it needs no clearing, and plain requests always render
        // the built-in template.
        for (String key : new String[] {"error_content_type", "error_headers", "secure_error_page"}) {
            System.clearProperty(PREFIX + key);
        }
    }

    @Test
    public void readsSettingsFromSystemPropertiesElseDefaults() {
        assertEquals("text/html", errorLogic.getContentType());
        assertEquals("ISO-8859-1", errorLogic.getCharacterEncoding());
        assertArrayEquals(new String[] {"Cache-Control", "no-cache"}, errorLogic.getHeaders().get(0));

        System.setProperty(PREFIX + "error_content_type", "text/plain");
        // Spaces around names and values are trimmed, and the blank middle entry is dropped, which
        // leaves exactly two headers in their written order.
        System.setProperty(PREFIX + "error_headers", " X-One : 1 | | Pragma: no-cache");
        assertEquals("text/plain", errorLogic.getContentType());
        List<String[]> headers = errorLogic.getHeaders();
        assertEquals(2, headers.size());
        assertArrayEquals(new String[] {"X-One", "1"}, headers.get(0));
        assertArrayEquals(new String[] {"Pragma", "no-cache"}, headers.get(1));
    }

    @Test
    public void usesTheSecureTemplateForSecureRequestsOnly() {
        System.setProperty(PREFIX + "secure_error_page", "secure {code} {reason}: {message}");
        // The secure template is used exactly as set. Only the message's angle brackets change,
        // becoming &lt; and &gt;.
        assertEquals("secure 500 Server Error: a &lt;b&gt;", errorLogic.getPage("a <b>", null, 500, "Server Error", true));
        // The same call with secure false ignores secure_error_page and renders DEFAULT_PAGE,
        // which shows the code and reason in both title and heading.
        String page = errorLogic.getPage("a <b>", null, 500, "Server Error", false);
        assertTrue(page.contains("<title>500 Server Error</title>"));
        assertTrue(page.contains("<h1>500 Server Error</h1><p>a &lt;b&gt;</p>"));
    }

    @Test
    public void takesTheMessageFromTheThrowableWhenNoneIsGiven() {
        Throwable throwable = new IllegalStateException("from throwable");
        assertTrue(errorLogic.getPage(null, throwable, 500, "x", false).contains("<p>from throwable</p>"));
        assertTrue(errorLogic.getPage("given", throwable, 500, "x", false).contains("<p>given</p>"));
        // With neither a message nor a throwable, {message} becomes an empty string.
        assertTrue(errorLogic.getPage(null, null, 500, "x", false).contains("<p></p>"));
    }
}

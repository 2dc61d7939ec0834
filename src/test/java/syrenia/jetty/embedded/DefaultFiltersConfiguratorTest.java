/*
 * Tests the static helpers of DefaultFiltersConfigurator. They turn string maps into filter init
 * params and install the default filters plus the application-id filter into a ServletHandler. The
 * install test starts a real Server on an in-memory connector and sends a request to check that
 * the chain still reaches the servlet.
 */
package syrenia.jetty.embedded;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class DefaultFiltersConfiguratorTest {

    @Test
    public void generateParamsFromArraySplitsAtTheFirstEqualsAndSkipsBlankEntries() {
        Map<String,String> dest = new HashMap<String,String>();
        // Trace: " a.b = x=y " is split at the first '=' and trimmed to key a.b and value x=y. The
        // null and blank entries are skipped. " = orphan" has an empty key and is dropped. "c="
        // keeps an empty value. Every kept key gets the prefix p.
        DefaultFiltersConfigurator.generateParamsFromArray("p.",
                new String[] {" a.b = x=y ", null, "  ", " = orphan", "c="}, dest);
        Map<String,String> expected = new HashMap<String,String>();
        expected.put("p.a.b", "x=y");
        expected.put("p.c", "");
        assertEquals(expected, dest);
    }

    @Test
    public void generateParamsFromMapPutsThePrefixBeforeEachKey() {
        Map<String,String> src = new HashMap<String,String>();
        src.put("a", " v ");
        Map<String,String> dest = new HashMap<String,String>();
        dest.put("p.a", "old");
        // Values are copied without trimming, and an existing key in dest is overwritten, not
        // duplicated.
        DefaultFiltersConfigurator.generateParamsFromMap("p.", src, dest);
        assertEquals(" v ", dest.get("p.a"));
        assertEquals(1, dest.size());
    }

    @Test
    public void installsTheDefaultFiltersAndTheAppIdFilter() throws Exception {
        Map<String,String> config = DefaultFilters.getDefaultFiltersConfigurationMap();
        // The deny argument is null here, yet the deny init param comes out as an empty string.
        config.putAll(DefaultFiltersConfigurator.getDefaultYcaFilterConfiguration("app1,app2", null));

        Server server = new Server();
        LocalConnector connector = new LocalConnector(server);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(server, "/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print("servlet answer");
            }
        }), "/hello");
        ServletHandler handler = context.getServletHandler();
        // Filters are installed before start(), so they are initialised together with the context.
        DefaultFiltersConfigurator.setupFilterFromMap(config,
                DefaultFiltersConfigurator.FILTERS_FILTER_CONFIGURATION_PARAM_PREFIX,
                DefaultFiltersConfigurator.FILTER_MAPPING_PARAM_PREFIX, handler);
        server.start();
        try {
            // Seven filters are expected: the defaults plus syrenia_yca_filter.
            assertEquals(7, handler.getFilters().length);
            FilterHolder yca = handler.getFilter("syrenia_yca_filter");
            assertEquals("syrenia.servlet.filter.YCAFilter", yca.getClassName());
            assertEquals("app1,app2", yca.getInitParameter("yca.appid.allow"));
            assertEquals("", yca.getInitParameter("yca.appid.deny"));
            // portal.example comes from the default configuration map, not from this test.
            assertEquals("portal.example", handler.getFilter("syrenia_dnt_filter").getInitParameter("domain"));

            FilterMapping[] mappings = handler.getFilterMappings();
            assertEquals(7, mappings.length);
            for (FilterMapping mapping : mappings) {
                assertArrayEquals(new String[] {"/*"}, mapping.getPathSpecs());
            }
            // The whole filter chain passes the request on, so the servlet's answer reaches the
            // client.
            assertTrue(connector.getResponse("GET /hello HTTP/1.0\r\n\r\n").endsWith("\r\n\r\nservlet answer"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void ycaConfigurationGoesUnderTheGivenPrefixes() {
        Map<String,String> config = DefaultFiltersConfigurator.getDefaultYcaFilterConfiguration("f.", "m.", "a", "d");
        assertEquals("syrenia.servlet.filter.YCAFilter", config.get("f.syrenia_yca_filter.class"));
        assertEquals("a", config.get("f.syrenia_yca_filter.param.yca.appid.allow"));
        assertEquals("d", config.get("f.syrenia_yca_filter.param.yca.appid.deny"));
        assertEquals("/*", config.get("m.syrenia_yca_filter.0"));
    }
}

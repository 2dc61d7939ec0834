/*
 * Checks how FilterConfigParser reads flat key/value configuration into filters and path mappings.
 */
package syrenia.jetty.embedded;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class FilterConfigParserTest {

    @Test
    public void buildsFiltersWithTheirParamsAndMappingsInIndexOrder() {
        Map<String,String> config = new HashMap<String,String>();
        // A .name key does not rename the filter; the name comes from the key segment, secfixer.
        config.put("f.secfixer.name", "ignored");
        config.put("f.secfixer.class", "example.SecFixer");
        config.put("f.secfixer.param.blockMessageLimit", "1024");
        config.put("f.other.class", "example.Other");
        // noclass has params but no .class, so no filter is built for it.
        config.put("f.noclass.param.x", "1");
        config.put("m.secfixer.10", "/abc/*");
        config.put("m.secfixer.2", "/*");
        config.put("m.secfixer.0", "/");
        config.put("m.other.0", "/other");
        // Mapping keys with an empty or non-numeric index, here noindex and letters, produce no
        // mapping.
        config.put("m.noindex.", "/a");
        config.put("m.letters.x", "/b");
        FilterConfigParser parser = new FilterConfigParser();

        Map<String,Filter> filters = new HashMap<String,Filter>();
        for (Filter filter : parser.buildFilterList("f.", config)) {
            filters.put(filter.getName(), filter);
        }
        assertEquals(2, filters.size());
        assertEquals("example.SecFixer", filters.get("secfixer").getClassName());
        assertEquals(Collections.singletonMap("blockMessageLimit", "1024"), filters.get("secfixer").getParams());
        assertEquals("example.Other", filters.get("other").getClassName());

        Map<String,String[]> mappings = new HashMap<String,String[]>();
        for (ConfiguredFilterMapping mapping : parser.buildFilterMappingList("m.", config)) {
            mappings.put(mapping.getName(), mapping.getMappings());
        }
        assertEquals(2, mappings.size());
        // Indices sort as numbers (0, 2, 10), not as strings, where 10 would come before 2.
        assertArrayEquals(new String[] {"/", "/*", "/abc/*"}, mappings.get("secfixer"));
        assertArrayEquals(new String[] {"/other"}, mappings.get("other"));
    }
}

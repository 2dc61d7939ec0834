/*
 * Collects the path specs of one named filter by numeric index and turns them into a
 * ConfiguredFilterMapping. The TreeMap keeps indices sorted as numbers, so specs added at 10, 2
 * and 0 come out in the order 0, 2, 10 whatever order they were added in. Gaps between indices
 * leave no empty slots.
 */
package syrenia.jetty.embedded;

import java.util.Map;
import java.util.TreeMap;

/**
 * Filter mapping configuration without context
 */
public class ConfiguredFilterMappingBuilder {
    private final String name;
    private final Map<Integer,String> mappings = new TreeMap<Integer,String>();

    public ConfiguredFilterMappingBuilder(String name) {
        this.name = name;
    }

    /**
     * A repeated index replaces the earlier path spec.
     */
    public ConfiguredFilterMappingBuilder addMapping(String pathSpec, int index){
        mappings.put(index, pathSpec);
        return this;
    }

    /**
     * Returns the path specs in index order, or null when no mapping was added.
     */
    public ConfiguredFilterMapping build(){
        if (mappings.isEmpty()) {
            return null;
        }
        return new ConfiguredFilterMapping(name, mappings.values().toArray(new String[0]));
    }
}

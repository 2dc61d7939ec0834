/*
 * Holds a filter name with its path specs in index order, as ConfiguredFilterMappingBuilder.build
 * produces them. The array is stored and returned as given, so every caller shares it.
 */
package syrenia.jetty.embedded;

/**
 * A configured filter mapping: the filter's name and its path specs.
 */
public class ConfiguredFilterMapping {
    private final String name;
    private final String[] mappings;

    public ConfiguredFilterMapping(String name, String[] mappings) {
        this.name = name;
        this.mappings = mappings;
    }

    public String getName() {
        return name;
    }

    public String[] getMappings() {
        return mappings;
    }
}

/*
 * Holds one filter definition read from configuration: its name, implementation class name and
 * init parameters. The params map is kept by reference, so later changes to it show through
 * getParams.
 */
package syrenia.jetty.embedded;

import java.util.Map;

/**
 * A configured filter: its name, class and init parameters.
 */
public class Filter {
    private final String name;
    private final String className;
    private final Map<String,String> params;

    public Filter(String name, String className, Map<String,String> params) {
        this.name = name;
        this.className = className;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public Map<String,String> getParams() {
        return params;
    }
}

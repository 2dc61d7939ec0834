/*
 * Collects a filter's name, class name and init parameters through chained setters, then build
 * turns them into a Filter.
 */
package syrenia.jetty.embedded;

import java.util.HashMap;
import java.util.Map;

/**
 * Filter configuration without context
 */
public class FilterBuilder {
    private final String name;
    private String className;
    private Map<String,String> params = new HashMap<String,String>();

    public FilterBuilder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public FilterBuilder setClassName(String className) {
        this.className = className;
        return this;
    }

    public FilterBuilder addParam(String name, String value){
        // Adding a repeated parameter name replaces its earlier value.
        params.put(name, value);
        return this;
    }
    
    public Filter build(){
        // Returns null when the name or class name is missing, and FilterConfigParser skips such
        // results.
        if ( null != name && null != className ){
            return new Filter(name,className,params);
        }
        return null;
    }
    
}

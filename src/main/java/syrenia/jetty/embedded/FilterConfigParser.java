package syrenia.jetty.embedded;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses filter config  and filter mapping config and returns a list of Filters or FilterMappings 
 * that we can then attach to jetty's ServletHandler.
 * 
 *  A simple filter configuration is as follow:
 *  secfixer.name=fixer
 *  secfixer.class=com.yahoo.wss.security.SecFixerV2Filter
 *  secfixer.param.forwardToPath=/WEBINF/filterPages/secfixer.jsp
 *  secfixer.param.blockMessageLimit=1024
 *  
 *  Which will setup a filter called "secfixer" of class "com.yahoo.wss.security.SecFixerV2Filter"
 *  where blockMessageLimit=1024 and forwardToPath=/WEBINF/filterPages/secfixer.jsp.
 *  The filter name is taken from the key prefix; the "name" entry is ignored.
 *  
 *  You cannot have the same parameter twice, so be careful as that's the way the configuration maps.
 *  
 *  To configure the mapping or the filters is also easy:
 *  
 *  You define one filter configuration like above and then define a list of mappings as follows
 *
 *  secfixer.0=/
 *  secfixer.1=/*
 *  secfixer.2=/abc/**
 *  
 *  This will create the mappings of filter secfixer with three entries. 
 *  
 *  There is no limit to the number of filters you can put in.
 *  There is no limit to the number of mappings.
 *  
 *  Mappings are indexed in the order.
 *  
 *  You could create the following configuration as follows:
 *  
 *  myfilter.class=com.yahoo.example.Filter1
 *  myfilter.param.1=true
 *  myfilter.param.2=filter1config.xml
 *  myfilter.param.schedule=on
 *  myfilter.0=/*
 *  myfilter.1=/abc/*
 */
public class FilterConfigParser {


    /**
     * Group 1 is the filter name up to the first dot, group 2 is the entry type, and group 6 is
     * the parameter name. For example, "secfixer.param.blockMessageLimit" gives "secfixer",
     * "param" and "blockMessageLimit".
     */
    final static Pattern CONFIG_PATTERN = Pattern.compile("([^.]*).((name)|(class)|(param)).?(.*)"); 
    
    /**
     * "secfixer.2" gives name "secfixer" and index "2". Keys with a non-numeric index do not match
     * and are skipped.
     */
    final static Pattern MAPPING_PATTERN = Pattern.compile("([^.]*).([0-9]*)"); 
    
    
    /**
     * Builds a list of filter mapping according to the prefix and to the configuration map.
     */
    public List<ConfiguredFilterMapping> buildFilterMappingList(String prefix,Map<String,String> config){
        int prefixLen = prefix.length(); 
        Map<String, ConfiguredFilterMappingBuilder> builders = new HashMap<String, ConfiguredFilterMappingBuilder>();

        // every filter mapping is retrieved
        Iterator<String> it = config.keySet().iterator();
        while (it.hasNext()) {
            final String key = it.next();
            if (key.startsWith(prefix)) {
                final String filterString = key.substring(prefixLen);

                final Matcher m = MAPPING_PATTERN.matcher(filterString);

                // the pattern could not match.
                if (!m.matches() || m.groupCount()<1) {
                    continue;
                }

                final String name = m.group(1);

                // The builder is registered before the index is parsed, so a key with an unusable
                // index still creates an entry for its name.
                ConfiguredFilterMappingBuilder builder = builders.get(name);
                if (null==builder) {
                    builder = new ConfiguredFilterMappingBuilder(name);
                    builders.put(name, builder);
                }

                try{
                    // An empty index ("secfixer.") or one beyond int range, such as
                    // "secfixer.99999999999", throws NumberFormatException and is ignored.
                    builder.addMapping(config.get(key), Integer.parseInt(m.group(2)));
                }
                catch(NumberFormatException nfe){
                    // entries without a numeric index are skipped
                }

            }
        }

        List<ConfiguredFilterMapping> mappings = new LinkedList<ConfiguredFilterMapping>();

        // The result order follows HashMap iteration. Builders that return null are left out.
        for (ConfiguredFilterMappingBuilder fb:builders.values()) {

            ConfiguredFilterMapping mapping = fb.build();

            if (null != mapping) {
                mappings.add(mapping);
            }
        }

        return mappings;
    }

    /**
     * Builds a list of filters according to the prefix and to the configuration map.
     */
    public List<Filter> buildFilterList(String prefix,Map<String,String> config) {

        int prefixLen = prefix.length(); 
        Map<String, FilterBuilder> builders = new HashMap<String, FilterBuilder>();

        // every filter configuration is retrieved
        Iterator<String> it = config.keySet().iterator();
        while (it.hasNext()) {
            final String key = it.next();
            if (key.startsWith(prefix)) {
                final String filterString = key.substring(prefixLen);

                final Matcher m = CONFIG_PATTERN.matcher(filterString);

                // the pattern could not match.
                if (!m.matches() || m.groupCount()<=5) {
                    continue;
                }

                // The filter name always comes from the key, never from a "name" entry's value.
                final String name = m.group(1);

                FilterBuilder builder = builders.get(name);
                if (null==builder) {
                    builder = new FilterBuilder(name);
                    builders.put(name, builder);
                }

                // set the class name or a param; the name entry is ignored.
                switch (m.group(2)) {
                    case "class" : {
                        builder.setClassName(config.get(key));
                        break; 
                    } 
                    case "param" :
                        builder.addParam(m.group(6), config.get(key));
                        break;
                }

            }
        }

        List<Filter> filters = new LinkedList<Filter>();

        // Builders without a class entry build null and are left out of the result.
        for (FilterBuilder fb:builders.values()) {

            Filter f = fb.build();

            if (null != f) {
                filters.add(f);
            }
        }

        return filters;
    }
}

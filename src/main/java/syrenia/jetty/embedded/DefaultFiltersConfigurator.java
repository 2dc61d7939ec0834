package syrenia.jetty.embedded;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.Holder;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

/**
 * Configures several default filters. 
 * 
 * The 'prefix' for filter config and mappings is by default defined to be:
 * syrenia.jetty.embedded.filters.filter.     for filter configuration
 * syrenia.jetty.embedded.filters.mappings.   for filter mapping
 * 
 * You can use DefaultFilters.getDefaultFiltersConfigurationMap(), 
 * DefaultFiltersConfigurator.generateParamsFromMap(prefix,source,dest) 
 * (or any other way of putting things in a map from a properties file) 
 * to tune the options.
 * 
 * See the class DefaultFilters for specific configuration information.
 * 
 */
public class DefaultFiltersConfigurator {

    private static final Logger LOG = Log.getLogger(DefaultFiltersConfigurator.class);
    
    public static final String FILTERS_CONFIGURATION_PARAM_PREFIX = "syrenia.jetty.embedded.filters." ;
    public static final String FILTERS_FILTER_CONFIGURATION_PARAM_PREFIX = FILTERS_CONFIGURATION_PARAM_PREFIX+"filter." ;
    public static final String FILTERS_FILTER_PARAM_PREFIX = FILTERS_CONFIGURATION_PARAM_PREFIX+"params." ;
    public static final String FILTER_MAPPING_PARAM_PREFIX = FILTERS_CONFIGURATION_PARAM_PREFIX+"mappings." ;

    /**
     * Null and blank entries are skipped. Every other entry must contain "=", or indexing array[1]
     * throws. The split happens at the first "=" only, so " a.b = x=y " stores prefix+"a.b" with
     * value "x=y". Entries with an empty key are dropped, and a later duplicate key overwrites an
     * earlier one.
     */
    public static void generateParamsFromArray(String prefix, String [] src, Map<String,String> dest){
        for(String param:src){
            if (null != param) {
                param = param.trim();
                if(!param.isEmpty()){
                    String [] array = param.split("=",2);
                    array[0]=array[0].trim();
                    if(!array[0].isEmpty()){
                        final String paramName = prefix+array[0];
                        dest.put(paramName, array[1].trim());
                    }
                }    
            }
        }
    }

    /**
     * Keys and values are copied untrimmed, and existing keys in dest are overwritten.
     */
    public static void generateParamsFromMap(String prefix, Map<String,String> src, Map<String,String> dest){
        for(Map.Entry<String, String> e:src.entrySet()){
            final String paramName = prefix+e.getKey();
            dest.put(paramName, e.getValue());
        }
    }

    /**
     * This builds a list of filters and a list of filter-mappings that is then attached to servletHandler
     * for given filterConfigPrefix and filterMappingPrefix
     * 
     * See documentation in FilterConfigParser for examples of a valid config map.
     * 
     * @param configurationMap map with full name param configuration
     * @param filterConfigPrefix the filter configuration prefix that will be stripped from every param of the map.
     * @param filterMappingPrefix the filter mapping configuration prefix that we use.
     * @param servletHandler servlet handler to get the filters/filter mappings.
     */
    public static void setupFilterFromMap(
            Map<String,String> configurationMap,
            String filterConfigPrefix,
            String filterMappingPrefix,
            ServletHandler servletHandler){

        final FilterConfigParser fcp = new FilterConfigParser();

        // Only keys starting with filterConfigPrefix are considered. The order of the result
        // follows HashMap iteration, not the order of the configuration.
        List<Filter> builtFilterList = fcp.buildFilterList(filterConfigPrefix, configurationMap);

        for(Filter filter:builtFilterList){
            if (LOG.isDebugEnabled()){
                LOG.debug("configuring filter {} with params {} ",
                        filter.getName(),paramsToString(filter.getParams()));
            }

            FilterHolder filterHolder = servletHandler.newFilterHolder(Holder.Source.DESCRIPTOR);
            filterHolder.setName(filter.getName());
            filterHolder.setClassName(filter.getClassName());
            filterHolder.setInitParameters(filter.getParams());
            servletHandler.addFilter(filterHolder);
        }

        // Mappings come from the same map under the mapping prefix and are added after all
        // filters.
        List<ConfiguredFilterMapping> builtMappingList = fcp.buildFilterMappingList(filterMappingPrefix, configurationMap);

        for(ConfiguredFilterMapping mapping:builtMappingList){
            if (LOG.isDebugEnabled()){
                LOG.debug("configuring filter {} with mappings {} ",
                        mapping.getName(),Arrays.toString(mapping.getMappings()));
            }

            FilterMapping filterMapping = new FilterMapping();
            filterMapping.setFilterName(mapping.getName());
            filterMapping.setPathSpecs(mapping.getMappings());
            servletHandler.addFilterMapping(filterMapping);
        }
        


    }


    private static final String paramsToString(Map<String,String> params) {
        if ( null == params || params.isEmpty() ) {
            return "{empty}";
        }
        // The initial capacity assumes about 64 characters per entry.
        StringBuilder result = new StringBuilder( 64 * params.size());
        for(Map.Entry<String, String> e:params.entrySet()){
            result.append(e.getKey())
                .append("=")
                .append(e.getValue())
                .append("\n") ;
        }
        return result.toString();
    }

    
    
    /**
     * Simple method to change the application ids allowed to access a webapp by default.
     * @param allowedAppIds a comma-delimited string of Application IDs that are allowed/accepted. Null is treated as an empty string.
     * @param deniedAppIds a comma-delimited string of Application IDs that are denied/rejected. Null is treated as an empty string.
     */
    public static Map<String,String> getDefaultYcaFilterConfiguration(
            String allowedAppIds,
            String deniedAppIds){
        // Nulls become "" so the appended entries read "...allow=" rather than "...allow=null".
        if (null == allowedAppIds){
            allowedAppIds="";
        }
        if (null == deniedAppIds){
            deniedAppIds="";
        }
        return getDefaultYcaFilterConfiguration(
                FILTERS_FILTER_CONFIGURATION_PARAM_PREFIX, 
                FILTER_MAPPING_PARAM_PREFIX,
                allowedAppIds,deniedAppIds);
    }
            
    
    /**
     * Unlike the two-argument overload, nulls are not replaced here. String concatenation turns
     * them into the text "null".
     */
    public static Map<String,String> getDefaultYcaFilterConfiguration(
            String paramsPrefix,
            String mappingsPrefix,
            String allowedAppIds,
            String deniedAppIds){
        Map<String,String> map = new HashMap<String, String>();
        // Copies into two extra slots so the shared default array stays unchanged. With 7 default
        // entries the copy has length 9, and indexes 7 and 8 receive the allow and deny lists.
        int maxIndex = DefaultFilters.syrenia_yca_filter_params.length;
        String [] params = Arrays.copyOf(DefaultFilters.syrenia_yca_filter_params, maxIndex+2);
        params[maxIndex]="syrenia_yca_filter.param.yca.appid.allow="+allowedAppIds; 
        params[maxIndex+1]="syrenia_yca_filter.param.yca.appid.deny="+deniedAppIds;
        DefaultFiltersConfigurator.generateParamsFromArray(
                paramsPrefix,
                params,map);
        DefaultFiltersConfigurator.generateParamsFromArray(
                mappingsPrefix,
                DefaultFilters.syrenia_yca_filter_mappings,map);
        return map; 
    }

}

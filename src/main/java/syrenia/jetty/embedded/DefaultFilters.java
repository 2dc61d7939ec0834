package syrenia.jetty.embedded;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provides a set of default filter configurations.
 */
public class DefaultFilters {

    // syrenia_yiv Filter Configuration 
    
    static final String [] syrenia_yiv_params = {
        "syrenia_yiv.name=syrenia_yiv",
        "syrenia_yiv.class=syrenia.security.yiv.servlet.InputValidationFilter",
        "syrenia_yiv.param.global=true",
        "syrenia_yiv.param.defaultCharacterEncoding=UTF-8",
        // comma delimited list of server domains
        "syrenia_yiv.param.validServerDomains=", 
        "syrenia_yiv.param.yiv.complex.parameter=7", 
    };

    /**
     * The text before the first dot must match the filter's name entries for the mapping to attach
     * to it.
     */
    static final String[] syrenia_yiv_mappings = {"syrenia_yiv.0=/*"};

    // Connection Filter Configuration 
    //
    // Determines the IP address of the connecting client when the channel has passed through a NAT or
    // reverse proxy.
    //
    static final String[] yahoo_connection_filter_params =  {
        "yahoo_connection_filter.name=yahoo_connection_filter",
        "yahoo_connection_filter.class=syrenia.remote.ip.RemoteIPFilter",
        "yahoo_connection_filter.param.remote.ip.snatip.enabled=false",
        "yahoo_connection_filter.param.remote.ip.snatip.optional=false",
     };

    static final String [] yahoo_connection_filter_mappings = {"yahoo_connection_filter.0=/*"};

    // DoNotTrack Filter Configuration 
    // 
    // Handles setting and managing the doNotTrack cookie.
    //
    static final String [] syrenia_dnt_filter_params =  {
        "syrenia_dnt_filter.name=syrenia_dnt_filter",
        "syrenia_dnt_filter.class=syrenia.servlet.filter.DoNotTrackFilter",
        "syrenia_dnt_filter.param.domain=portal.example",
    };
    static final String [] syrenia_dnt_filter_mappings = {"syrenia_dnt_filter.0=/*"};

    // Cookie Data Filter Configuration 
    static final String [] syrenia_cookie_data_filter_params =  {
        "syrenia_cookie_data_filter.name=syrenia_cookie_data_filter",
        "syrenia_cookie_data_filter.class=syrenia.cookie.CookieDataFilter",
        "syrenia_cookie_data_filter.param.cookie.data.filter.enabled=true",  //   Whether to enforce cookie policy
        "syrenia_cookie_data_filter.param.cookie.data.bcookie=on",    // on | off | read    Incoming BCookie policy
        "syrenia_cookie_data_filter.param.cookie.data.default.cookie.domain=.portal.example",
        "syrenia_cookie_data_filter.param.cookie.data.detect.forgery=rewrite",    // off | rewrite | error
        "syrenia_cookie_data_filter.param.cookie.data.yahoo.no.cookies=false",
        "syrenia_cookie_data_filter.param.cookie.data.x_yahoo_cookie=false",
        "syrenia_cookie_data_filter.param.cookie.data.yt.encrypted=deny",    // Deny the use of the encrypted yt cookie    

        // Comma-separated list of cookies allowed to be sent.
        "syrenia_cookie_data_filter.param.cookie.data.scope.allow=",     
        "syrenia_cookie_data_filter.param.cookie.data.scope.any=false",
        "syrenia_cookie_data_filter.param.cookie.data.scope.deny=",      // Deny listed cookies
        "syrenia_cookie_data_filter.param.cookie.data.scope.required=false",

        "syrenia_cookie_data_filter.param.cookie.data.donot.send.cookies=false",
    };
    static final String[] syrenia_cookie_data_filter_mappings = {"syrenia_cookie_data_filter.0=/*"};

    //     Headers Filter Configuration 
    //
    static final String [] syrenia_yhdrs_filter_params =  {
        "syrenia_yhdrs_filter.name=syrenia_yhdrs_filter",
        "syrenia_yhdrs_filter.class=syrenia.servlet.filter.YHdrsFilter",
        "syrenia_yhdrs_filter.param.yhdrs.disabled=false",        // Set to true to disable this component
    };
    static final String [] syrenia_yhdrs_filter_mappings = {"syrenia_yhdrs_filter.0=/*"};

    // SSL Crime Filter Configuration 
    //
    // Header used is X-AntiCRIME, cookie used is X-AC
    // 
    static final String [] syrenia_ssl_crime_filter_params =  {
        "syrenia_ssl_crime_filter.name=syrenia_ssl_crime_filter",
        "syrenia_ssl_crime_filter.class=syrenia.servlet.filter.SSLCrimeFilter",    
        "syrenia_ssl_crime_filter.param.ssl.crime.enabled=true",    // whether to enforce this policy
        "syrenia_ssl_crime_filter.param.ssl.crime.header.name=X-AntiCRIME", 
        "syrenia_ssl_crime_filter.param.ssl.crime.cookie.name=X-AC", 
    };
    static final String[] syrenia_ssl_crime_filter_mappings = {"syrenia_ssl_crime_filter.0=/*"};

    //    Application ID Filter Configuration 
    //
    static final String [] syrenia_yca_filter_params =  {
        "syrenia_yca_filter.name=syrenia_yca_filter",
        "syrenia_yca_filter.class=syrenia.servlet.filter.YCAFilter",
        "syrenia_yca_filter.param.yca.disabled=false",            //Set to true to disable this component
        "syrenia_yca_filter.param.yca.optional=false",

        "syrenia_yca_filter.param.yca.authz.list.check.interval=60000",    // interval for re-reading the authz list
        "syrenia_yca_filter.param.yca.whitelistLocalhost=false",
        "syrenia_yca_filter.param.yca.default.output.format=REST/XML",     // default output format
    };
    static final String[] syrenia_yca_filter_mappings = {"syrenia_yca_filter.0=/*"};
    
    /**
     * Built once when the class loads. Callers only see copies of it.
     */
    private static final Map<String,String> defaultFilterConfiguration = createDefaultMap();
    
    /**
     * The YCA filter is not included here. It is only added through
     * DefaultFiltersConfigurator.getDefaultYcaFilterConfiguration. The list order is lost once the
     * entries go into a HashMap.
     */
    private static String[] getAllDefaultFilters(){
        List<String> all = new LinkedList<String>();
        all.addAll(Arrays.asList(syrenia_yiv_params));
        all.addAll(Arrays.asList(yahoo_connection_filter_params));
        all.addAll(Arrays.asList(syrenia_dnt_filter_params));
        all.addAll(Arrays.asList(syrenia_cookie_data_filter_params));
        all.addAll(Arrays.asList(syrenia_ssl_crime_filter_params));
        all.addAll(Arrays.asList(syrenia_yhdrs_filter_params));
        return all.toArray(new String[0]);
    }
    private static String[] getAllDefaultMappings(){
        List<String> all = new LinkedList<String>();
        all.addAll(Arrays.asList(syrenia_yiv_mappings));
        all.addAll(Arrays.asList(yahoo_connection_filter_mappings));
        all.addAll(Arrays.asList(syrenia_dnt_filter_mappings));
        all.addAll(Arrays.asList(syrenia_cookie_data_filter_mappings));
        all.addAll(Arrays.asList(syrenia_ssl_crime_filter_mappings));
        all.addAll(Arrays.asList(syrenia_yhdrs_filter_mappings));
        return all.toArray(new String[0]);
    }
    
    static Map<String,String> createDefaultMap(){
        Map<String,String> map = new HashMap<String,String>();
        DefaultFiltersConfigurator.generateParamsFromArray(
                DefaultFiltersConfigurator.FILTERS_FILTER_CONFIGURATION_PARAM_PREFIX, 
                getAllDefaultFilters(),map);
        DefaultFiltersConfigurator.generateParamsFromArray(
                DefaultFiltersConfigurator.FILTER_MAPPING_PARAM_PREFIX, 
                getAllDefaultMappings(),map);
        return map;
    }
    
    /**
     * Returns a fresh copy so callers can tune options without changing the shared default for
     * later callers.
     */
    public static Map<String,String> getDefaultFiltersConfigurationMap(){
        return new HashMap<String,String>(defaultFilterConfiguration);
    }

}

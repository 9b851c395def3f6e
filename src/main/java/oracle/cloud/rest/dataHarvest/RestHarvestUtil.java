/*
 * Static helpers that resolve a REST service name from two classpath property files. One file maps
 * host names to service names, and the other maps service names to regular expressions tested
 * against the whole endpoint. getServiceName tries the host lookup first, then regex matching,
 * then a default name. The connection-URL presence check and test-mode flag are also used by
 * GetFunctionalPattern.
 */
package oracle.cloud.rest.dataHarvest;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.cloud.connector.rest.util.RestUtil;

public class RestHarvestUtil {
        
    public static String getServiceName(String connUrl, String resourceUri){
        String sName = ""; 
        try{
            // For an absolute resource, the host lookup uses the resource itself, and the regex
            // match runs on the resource alone with an empty connection prefix.
            if(isSwaggerResource(resourceUri)){
                sName = getServiceFromAuthority(resourceUri);
                if(isNull(sName)){
                    sName = getMatchingServiceName("", resourceUri);
                }
            }else{
                // A blank or "%%" connection URL skips the host lookup, but regex matching still
                // runs with that URL prepended.
                if(isConnectionURLPresent(connUrl)){
                    sName = getServiceFromAuthority(connUrl);
                }
                if(isNull(sName)){
                    sName = getMatchingServiceName(connUrl,resourceUri);
                }
            }
        }catch(Exception e){
            RestUtil.logDebug("[non-severe] API name is not mapped to the connection URL: ", e);
        }
        
        if(isNull(sName)){
            return "External REST API";
        }
        return sName;
    } 
    
    public static boolean isConnectionURLPresent(String connectionURL){
        if(isNull(connectionURL.trim())){
            return false;
        }
        if(connectionURL.trim().startsWith("%%")){
            return false;
        }
        return true;
    }
    
    private static String getServiceFromAuthority(String connUrl) throws Exception{
        String value = "";
        try{
            URL url = new URL(connUrl);
            // Only the host is used as the key, not the port. A missing key gives null, which
            // getServiceName treats as not found. The file is reloaded on every call.
            String authority = url.getHost();
            Properties props = loadProperties("/META-INF/rest-authority.properties");
            value = props.getProperty(authority);
        }catch(Exception e){
            throw new Exception("Exception while retrieving service name from auth : "  + connUrl);
        } 
        return value;
    }    
    
    /**
     * Relative paths such as "/orders" throw MalformedURLException here and count as non-absolute.
     */
    private static boolean isSwaggerResource(String resourceUri) {
        try {
            URL url = new URL(resourceUri);
            return true;
        } catch (Exception nonSwagger) {
            //noSwagger
        }
       return false;
    }  
    
    private static String getMatchingServiceName(String connUrl, String resourceUri)  throws Exception{
        try{
            String endpointUri = connUrl + normalized(resourceUri);            
            Properties props = loadProperties("/META-INF/rest-service_pattern.properties");
            Set<Object> keys = props.keySet();
            String regex = null;
            Pattern pattern = null;
            Matcher matcher = null;
            String key;
            // Properties iterate in hash order, not file order, so when several patterns match,
            // which key wins is not fixed. matches() requires the whole endpoint to match.
            for (Object keyObject : keys) {
                key = (String) keyObject;
                regex = (String) props.get(key);
                pattern = Pattern.compile(regex);
                matcher = pattern.matcher(endpointUri);
                if (matcher.matches()) {
                    return key;
                }
            }    
        }catch(Exception e){
            throw new Exception("Exception while matching service name for endpoint: " + resourceUri);
        }    
        
        return ""; 
    } 
        
    private static String normalized(String resource) throws Exception {
        StringBuilder bldr = new StringBuilder();
        String tks[] = resource.split("/");
        for (String tk : tks) {
            if (tk.startsWith("{") && tk.endsWith("}")) {
                bldr.append("_tl_").append("/");
            } else {
                bldr.append(tk).append("/");
            }
        }
        return bldr.toString();
    }

    /**
     * The leading "/" resolves the name from the classpath root. A missing file leaves a null
     * stream, which load rejects with an exception that callers rewrap.
     */
    public static Properties loadProperties(String propFileName) throws Exception {
        Properties props = new Properties();
        try (InputStream propertiesStream = RestHarvestUtil.class.getResourceAsStream(propFileName)) {
            props.load(propertiesStream);
        }
        
        return props;
    }

    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }
    
    /**
     * True only when the TEST_MODE system property equals "true" ignoring case; an unset property
     * gives false.
     */
    public static boolean isTestMode(){
        String mode = System.getProperty("TEST_MODE");
        return Boolean.valueOf(mode);
    }
}

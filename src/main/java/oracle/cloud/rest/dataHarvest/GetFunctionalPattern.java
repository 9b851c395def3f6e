/*
 * XPath extension function that classifies an endpoint call as LOCAL_INVOCATION or REAL_TIME. Only
 * when RestHarvestUtil resolves the service name to the integration service literal does evaluate
 * look further. It returns local for an absent connection URL, for test mode, or when the
 * connection URL's authority matches this server's base URL. Every other case, including
 * non-string arguments and any exception, yields REAL_TIME.
 */
package oracle.cloud.rest.dataHarvest;

import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.common.api.util.CommonUtils;
import oracle.cloud.adapter.dataHarvest.Mapable;

/**
 *
 * Extension to calculate functional pattern
 */
public class GetFunctionalPattern implements Mapable, XPathFunction {
    private final String NAME = "get-functional-pattern";

    private final String DEFAULT_PATTERN = "REAL_TIME";

    public GetFunctionalPattern() {
        super();
    }

    public QName getQName() {
        return new QName("http://xmlns.oracle.com/adapters/cloud", NAME);
    }

    public int getArity() {
        return 2;
    }

    @Override
    public Object evaluate(List args) throws XPathFunctionException {
        if (args.size() < 2) {
            throw new XPathFunctionException("Correct usage is: get-functional-pattern(connectionURL, resourceURI");
        }
        
        if(args.get(0) instanceof String){
            String connUrl = (String)args.get(0);
            
            if(args.get(1) instanceof String){
                String resourceURI = (String)args.get(1);
                String serviceName = RestHarvestUtil.getServiceName(connUrl, resourceURI);
                if("OIC REST Integration".equalsIgnoreCase(serviceName)){
                    try {
                        // isConnectionURLPresent treats a blank URL or one starting with "%%" as
                        // absent.
                        if(!RestHarvestUtil.isConnectionURLPresent(connUrl)){
                            return "LOCAL_INVOCATION";
                        }
                        // The TEST_MODE system property set to "true" skips the base URL lookup
                        // entirely.
                        if(RestHarvestUtil.isTestMode()){
                            return "LOCAL_INVOCATION";
                        }    
                        // Authority includes the port and is compared ignoring case, so "host:443"
                        // and "host" differ and give REAL_TIME.
                        URL url  = new URL(CommonUtils.getBaseURLs(true));
                        URL cUrl = new URL(connUrl);
                        if(!url.getAuthority().equalsIgnoreCase(cUrl.getAuthority())){
                            return "REAL_TIME"; //non local invocation
                        }
                        return "LOCAL_INVOCATION";
                    }catch(Exception ignorable){
                        return "REAL_TIME";
                    }
                }
            }
        }
        return "REAL_TIME";
    }

}

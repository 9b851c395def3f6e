/*
 * XPath extension function that returns a service name for a connection URL and resource URI. It
 * delegates to RestHarvestUtil.getServiceName when both arguments are strings and otherwise
 * returns the same default name that the utility uses when nothing matches.
 */
package oracle.cloud.rest.dataHarvest;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.dataHarvest.Mapable;

/**
 *
 * Extension to identify service name
 */
public class GetServiceName implements Mapable, XPathFunction {
    private final String NAME = "get-service-name";

    public GetServiceName() {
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
        if(args.size()<2){
            throw new XPathFunctionException("Correct usage is: get-service-name(connectionURL, resourceURI");
        }
        
        if(args.get(0) instanceof String){
            String connUrl = (String)args.get(0);
            
            if(args.get(1) instanceof String){
                String resourceURI = (String)args.get(1);
                // The utility catches lookup failures and substitutes its default, so this result
                // is never blank.
                return RestHarvestUtil.getServiceName(connUrl, resourceURI);
            }
        }
        return "External REST API";
    }

}

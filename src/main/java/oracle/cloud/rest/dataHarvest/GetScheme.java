/*
 * XPath extension function that reports a transport security scheme from a connection URL and a
 * two-way TLS flag. The flag is checked first: the string "true" in any case returns 2_WAY_SSL
 * whatever the URL is. Otherwise the URL prefix decides, with "" for a non-string or other URL.
 */
package oracle.cloud.rest.dataHarvest;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.dataHarvest.Mapable;

/**
 *
 * Extension to return security scheme
 */
public class GetScheme implements Mapable, XPathFunction {
    private final String NAME = "get-scheme";

    public GetScheme() {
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
            throw new XPathFunctionException("Correct usage is: get-scheme(connectionURL, twoWaySSL");
        }
        
        if(args.get(1) instanceof String){ //2nd arg is mutual TLS
            String ssl2 = (String)(args.get(1));
            if(Boolean.valueOf(ssl2)){
                return "2_WAY_SSL";
            }
        }
        
        if(args.get(0) instanceof String){  
            String conn = (String)(args.get(0));
            if(conn.startsWith("https")){
                return "1_WAY_SSL";
            }
            else if(conn.startsWith("http")){
                return "NO_TLS";
            }
        }
        return "";
    }

}

/*
 * XPath extension function that builds a one-line summary of a REST endpoint. evaluate casts its
 * four arguments to strings and parses the fourth as a boolean direction flag. getSummary then
 * joins a direction prefix, the service name, the verb and the artifact value. A fixed fallback
 * text is returned if building the summary throws.
 */
package oracle.cloud.rest.dataHarvest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.dataHarvest.Mapable;

/**
 *
 * Extension to build the endpoint configuration summary from artifact value, verb and service name
 */
public class GetEndpointConfigurationSummary implements Mapable, XPathFunction {
    private final String NAME = "get-endpoint-configuration-summary";

    public GetEndpointConfigurationSummary() {
        super();
    }

    public QName getQName() {
        return new QName("http://xmlns.oracle.com/adapters/cloud", NAME);
    }

    public int getArity() {
        return 4;
    }

    @Override
    public Object evaluate(List args) throws XPathFunctionException {
        if (args.size() < 4) {
            throw new XPathFunctionException(
                "Correct usage is: get-endpoint-configuration-summary(artifactValue, httpVerb, serviceName, isOutbound");
        }
        // These casts sit outside any try, so a non-string argument raises ClassCastException out
        // of evaluate.
        String artifactValue = (String)args.get(0);
        String verb = (String)args.get(1);
        String serviceName = (String)args.get(2);
        // Boolean.valueOf gives true only for "true" in any case; null or any other text means
        // inbound.
        boolean isOutbound = Boolean.valueOf((String)args.get(3));
        return getSummary(artifactValue, verb, serviceName, isOutbound);
    }


    /**
     * Keys use this exact capitalization, so a lookup with "GET" finds nothing and getSummary
     * substitutes an empty string.
     */
    private static final Map<String, String> preposition = new HashMap<String, String>() {
        {
            put("Get", "from");
            put("Put", "in");
            put("Post", "in");
            put("Delete", "from");
            put("Patch", "in");
        }
    };

    private String getSummary(String artifactValue, String verb, String serviceName, boolean isOutbound) {
        try {
            String prep = preposition.get(verb);
            if (prep == null) {
                prep = "";
            }
            // The prefix is "Call " for outbound and "Trigger " otherwise. For example, artifact
            // "/api/orders/{.}/", verb "Get", service "External REST API" and flag "true" give
            // "Call External REST API: Get /api/orders/{.}/". Null parts are appended as the text
            // "null".
            String pfx = "Trigger ";
            if (isOutbound) {
                pfx = "Call ";
            }
            StringBuilder summaryBuilder = new StringBuilder();
            summaryBuilder.append(pfx).append(serviceName).append(": ").append(verb).append(" ").append(artifactValue);
            return summaryBuilder.toString();
        } catch (Exception anyException) {
            return "Invoke External REST API";
        }
    }

}

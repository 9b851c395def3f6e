/*
 * XPath extension function that returns the URL path of a REST endpoint, with brace-wrapped
 * template segments such as {id} rewritten to "{.}". If the resource parses as an absolute URL,
 * its path is returned directly. Otherwise the resource is normalized and, when a usable
 * connection URL exists, appended to it and parsed to extract the path. Any failure prints a stack
 * trace and yields an empty string.
 */
package oracle.cloud.rest.dataHarvest;

import java.net.URL;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.dataHarvest.Mapable;

public class GetArtifactValue implements Mapable, XPathFunction {
    private final String NAME = "get-artifact-value";

    public GetArtifactValue() {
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
        String connUrl = null;
        String resourceURI = null;

        if (args.size() < 2) {
            throw new XPathFunctionException("Correct usage is: get-artifact-value(connectionURL, resourceURI");
        }

        // Non-string arguments stay null, and a null resource URI makes getArtifactValue return
        // "".
        if (args.get(0) instanceof String) {
            connUrl = (String)args.get(0);
        }

        if (args.get(1) instanceof String) {
            resourceURI = (String)args.get(1);
        }

        return getArtifactValue(connUrl, resourceURI);
    }

    private String getArtifactValue(String connUrl, String resourceUri) {
        try {
            if (resourceUri == null)
                return "";
            // An absolute URL with an empty path gives "" here, so it falls through to the
            // relative handling below.
            String swaggerResource = getSwaggerResource(resourceUri);
            if (!isNull(swaggerResource)) {
                return swaggerResource;
            }
            // A blank connection URL or one starting with "%%" counts as absent, so only the
            // normalized resource is returned, e.g. "/orders/{id}" becomes "/orders/{.}/".
            if (isNull(connUrl) || connUrl.startsWith("%%")) {
                return normalized(resourceUri);
            }
            if (connUrl.endsWith("/")) {
                connUrl = connUrl.substring(0, connUrl.length() - 1);
            }
            String endpointUri = connUrl + normalized(resourceUri);
            URL url = new URL(endpointUri);
            return url.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the string is not an absolute URL with a known protocol, which marks the
     * resource as relative.
     */
    private String getSwaggerResource(String resourceUri) {
        try {
            URL url = new URL(resourceUri);
            return url.getPath();
        } catch (Exception nonSwagger) {
            //noSwagger
        }
        return null;
    }


    /**
     * Splitting "/orders/{id}" gives "", "orders", "{id}", and each token is followed by a slash,
     * producing "/orders/{.}/". Trailing empty tokens are dropped by split, and a lone "/" is
     * returned as is.
     */
    private String normalized(String resource) throws Exception {
        if ("/".equals(resource)) {
            return resource;
        }
        StringBuilder bldr = new StringBuilder();
        String tks[] = resource.split("/");
        for (String tk : tks) {
            if (tk.startsWith("{") && tk.endsWith("}")) {
                bldr.append("{.}").append("/");
            } else {
                bldr.append(tk).append("/");
            }
        }
        return bldr.toString();
    }

    private boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }
}

/*
 * XPath extension function that reports a REST artifact's payload format from an HTTP verb and two
 * media types. evaluate chooses the response media type when the verb is "Get" in any case and the
 * request media type otherwise. getNormalizedArtifactType then maps that type to JSON, XML,
 * MULTIPART or RAW by substring match.
 */
package oracle.cloud.rest.dataHarvest;

import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionException;

import oracle.cloud.adapter.common.api.util.CommonUtils;
import oracle.cloud.adapter.dataHarvest.Mapable;

public class GetArtifactType implements Mapable, XPathFunction {
    /**
     * Combined with the shared namespace in getQName to form the function's qualified name.
     */
    private final String NAME = "get-artifact-type";

    private enum ArtifactType {
        JSON, XML, RAW, MULTIPART
    };

    public GetArtifactType() {
        super();
    }

    public QName getQName() {
        return new QName("http://xmlns.oracle.com/adapters/cloud", NAME);
    }

    public int getArity() {
        return 3;
    }

    @Override
    public Object evaluate(List args) throws XPathFunctionException {
        String verb = null;
        String requestMediaType = null;
        String responseMediaType = null;

        if (args.size() < 3) {
            throw new XPathFunctionException(
                "Correct usage is: get-artifact-type(verb, requestMediaType, responseMediaType");
        }

        // A non-string argument leaves its variable null, and a null media type is returned
        // unchanged.
        if (args.get(0) instanceof String) {
            verb = (String)args.get(0);
        }

        if (args.get(1) instanceof String) {
            requestMediaType = (String)args.get(1);
        }

        if (args.get(2) instanceof String) {
            responseMediaType = (String)args.get(2);
        }

        // For example, verb "get" with response type "application/json" yields "JSON", while verb
        // "POST" classifies the request type instead.
        if ("Get".equalsIgnoreCase(verb)) {
            return getNormalizedArtifactType(responseMediaType);
        }

        return getNormalizedArtifactType(requestMediaType);
    }

    private String getNormalizedArtifactType(String mediaType) {
        // Checks run in order, so a type containing both "json" and "xml" becomes JSON. When
        // CommonUtils.isNull reports the type as absent, the value is returned as given.
        if (!CommonUtils.isNull(mediaType)) {
            if (mediaType.toLowerCase().contains("json")) {
                return ArtifactType.JSON.toString();
            } else if (mediaType.toLowerCase().contains("xml")) {
                return ArtifactType.XML.toString();
            } else if (mediaType.toLowerCase().contains("multipart")) {
                return ArtifactType.MULTIPART.toString();
            }
            // Any other type, such as "text/plain" or "application/octet-stream", falls through to
            // RAW.
            return ArtifactType.RAW.toString();
        }
        return mediaType;
    }

    private boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }
}

// Stands in for the host's adapter helpers: DOM printing, the SDK version and the claim check flag.
package oracle.cloud.connector.impl;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.cloud.connector.api.CloudInvocationContext;

import org.w3c.dom.Node;

public class CloudAdapterUtil {
    public static String getDomAsString(Node node, String encoding, boolean indent) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return String.valueOf(node);
        }
    }

    public static String getSDKVersion(CloudInvocationContext context) {
        return "1.0";
    }

    public static boolean isClaimCheckFeatureEnabled(CloudInvocationContext context) {
        return Boolean.parseBoolean(context.getCloudConnectionProperties().get("claimCheckEnabled"));
    }
}

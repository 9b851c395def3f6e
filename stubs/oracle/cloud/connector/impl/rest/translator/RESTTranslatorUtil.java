// Stands in for the host's translator between XML and the JSON or XML a REST API speaks.
package oracle.cloud.connector.impl.rest.translator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.MessageType;
import oracle.cloud.connector.impl.CloudAdapterUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RESTTranslatorUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** A namespace-aware DOM builder. */
    public static DocumentBuilder documentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    /** Replaces each character that can't stand in an XML name with '_'. */
    public static String normalizedXMLName(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean valid = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
            result.append(valid ? c : '_');
        }
        return result.toString();
    }

    /** A Document or Element payload becomes JSON bytes for a json type, XML bytes for an xml one. */
    public static void translateFromXML(CloudMessage message, MediaType mediaType) {
        Object payload = message.getMessagePayload();
        Element root = payload instanceof Document ? ((Document) payload).getDocumentElement()
                                                   : payload instanceof Element ? (Element) payload : null;
        if (mediaType == null || root == null) {
            return;
        }
        if (mediaType.getSubtype().contains("json")) {
            message.setMessagePayload(toJson(root).toString().getBytes(StandardCharsets.UTF_8));
            message.setPayloadMessageType(MessageType.JSON);
        } else if (mediaType.getSubtype().contains("xml")) {
            message.setMessagePayload(CloudAdapterUtil.getDomAsString(root, "UTF-8", false).getBytes(StandardCharsets.UTF_8));
            message.setPayloadMessageType(MessageType.XML);
        }
    }

    private static JsonNode toJson(Element element) {
        ObjectNode object = MAPPER.createObjectNode();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element field = (Element) child;
                object.set(field.getLocalName() != null ? field.getLocalName() : field.getTagName(),
                           hasElements(field) ? toJson(field) : MAPPER.getNodeFactory().textNode(field.getTextContent()));
            }
        }
        return object;
    }

    private static boolean hasElements(Element element) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return true;
            }
        }
        return false;
    }

    /** JSON or XML bytes become a Document whose root is named by rootName. */
    public static void translateToXML(CloudMessage message, MediaType mediaType,
                                      QName rootName) throws RESTTranslationException {
        if (mediaType == null || !(message.getMessagePayload() instanceof byte[])) {
            return;
        }
        byte[] bytes = (byte[]) message.getMessagePayload();
        try {
            Document document = documentBuilder().newDocument();
            Element root = document.createElementNS(rootName.getNamespaceURI(), rootName.getLocalPart());
            document.appendChild(root);
            if (mediaType.getSubtype().contains("json")) {
                addJson(root, MAPPER.readTree(bytes));
            } else {
                Element parsed = documentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
                for (Node child = parsed.getFirstChild(); child != null; child = child.getNextSibling()) {
                    root.appendChild(document.importNode(child, true));
                }
            }
            message.setMessagePayload(document);
            message.setPayloadMessageType(MessageType.XML);
        } catch (Exception e) {
            throw new RESTTranslationException("Could not translate the " + mediaType + " payload: " + e.getMessage(), e);
        }
    }

    private static void addJson(Element parent, JsonNode node) {
        if (node == null || !node.isObject()) {
            parent.setTextContent(node == null || node.isNull() ? "" : node.asText());
            return;
        }
        for (Map.Entry<String, JsonNode> field : node.properties()) {
            for (JsonNode value : field.getValue().isArray() ? field.getValue() : MAPPER.createArrayNode().add(field.getValue())) {
                Element child = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), normalizedXMLName(field.getKey()));
                parent.appendChild(child);
                addJson(child, value);
            }
        }
    }
}

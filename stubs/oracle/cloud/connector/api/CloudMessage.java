// Stands in for the host's message: a payload, its type and a list of headers.
package oracle.cloud.connector.api;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CloudMessage {
    private Object m_payload;
    private MessageType m_type;
    private final List<MessageHeader> m_headers = new ArrayList<MessageHeader>();

    public CloudMessage(MessageType type) {
        m_type = type;
    }

    public Object getMessagePayload() {
        return m_payload;
    }

    public void setMessagePayload(Object payload) {
        m_payload = payload;
    }

    public MessageType getPayloadMessageType() {
        return m_type;
    }

    public void setPayloadMessageType(MessageType type) {
        m_type = type;
    }

    public List<MessageHeader> getHeaders() {
        return m_headers;
    }

    public void addMessageHeader(MessageHeader header) {
        m_headers.add(header);
    }

    /**
     * A Document payload, the document of an Element payload, or XML bytes parsed; else null.
     */
    public Document getMessagePayloadAsDocument() throws CloudInvocationException {
        if (m_payload instanceof Document) {
            return (Document) m_payload;
        }
        if (m_payload instanceof Element) {
            return ((Element) m_payload).getOwnerDocument();
        }
        if (m_payload instanceof byte[]) {
            try {
                return RESTTranslatorUtil.documentBuilder().parse(new ByteArrayInputStream((byte[]) m_payload));
            } catch (Exception e) {
                throw new CloudInvocationException(e);
            }
        }
        return null;
    }
}

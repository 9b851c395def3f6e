// Stands in for the host's message header: a name and a value.
package oracle.cloud.connector.api;

public class MessageHeader {
    private final String m_name;
    private final Object m_value;

    public MessageHeader(String name, Object value) {
        m_name = name;
        m_value = value;
    }

    public String getHeaderName() {
        return m_name;
    }

    public Object getValue() {
        return m_value;
    }
}

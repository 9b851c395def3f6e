// Stands in for the host's HTTP header builder.
package oracle.cloud.connector.impl;

import oracle.cloud.connector.api.MessageHeader;

public class HTTPHeaderBuilder {
    private String m_name;
    private String m_value;

    public void setName(String name) {
        m_name = name;
    }

    public void addValue(String value) {
        m_value = value;
    }

    public MessageHeader build() {
        return new MessageHeader(m_name, m_value);
    }
}

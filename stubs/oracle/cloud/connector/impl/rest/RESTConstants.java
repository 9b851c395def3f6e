// Stands in for the host's REST header names.
package oracle.cloud.connector.impl.rest;

public class RESTConstants {
    public enum Headers {
        CONTENT_TYPE("Content-Type", null),
        USER_AGENT("User-Agent", "CloudAdapter-REST");

        private final String m_name;
        private final String m_defaultValue;

        Headers(String name, String defaultValue) {
            m_name = name;
            m_defaultValue = defaultValue;
        }

        public String getName() {
            return m_name;
        }

        public String defaultValue() {
            return m_defaultValue;
        }
    }

    public enum IcsHeader { x_ics_use_x_www_form_urlencoded }
}

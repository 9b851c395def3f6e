// Stands in for the host's plain session manager of the advanced and templated policies.
package oracle.cloud.connector.impl;

import oracle.cloud.connector.api.SessionManager;

public class RESTSessionManager implements SessionManager {
}

// Stands in for the host's per-operation view of a context: each operation's properties are a
// nested map under its name in the operation properties.
package oracle.cloud.connector.impl.rest.mvrp;

import java.util.Map;

import oracle.cloud.connector.api.CloudInvocationContext;

public class MultiResourceCloudInvocationContextFacade {
    private final CloudInvocationContext m_context;

    public MultiResourceCloudInvocationContextFacade(CloudInvocationContext context) {
        m_context = context;
    }

    public Map getRESTOperationProperties(String operation) {
        return (Map) m_context.getCloudOperationProperties().get(operation);
    }
}

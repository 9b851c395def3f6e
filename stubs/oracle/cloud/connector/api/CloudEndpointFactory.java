// Stands in for the host's endpoint factory: hands out the invocation context and an endpoint
// that runs the integration flow the host gives it.
package oracle.cloud.connector.api;

import oracle.cloud.connector.impl.CloudEndpointImpl;

public class CloudEndpointFactory {
    private final CloudInvocationContext m_context;
    private final CloudEndpointImpl.Flow m_flow;

    public CloudEndpointFactory(CloudInvocationContext context, CloudEndpointImpl.Flow flow) {
        m_context = context;
        m_flow = flow;
    }

    public CloudEndpoint createEndpoint() throws CloudConnectorException {
        return new CloudEndpointImpl(m_flow);
    }

    public CloudInvocationContext getCloudInvocationContext() {
        return m_context;
    }
}

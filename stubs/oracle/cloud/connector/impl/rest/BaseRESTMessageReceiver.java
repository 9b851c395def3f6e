// Stands in for the host's inbound REST receiver base class.
package oracle.cloud.connector.impl.rest;

import javax.wsdl.Definition;
import javax.ws.rs.core.MediaType;
import javax.xml.namespace.QName;

import oracle.cloud.connector.api.CloudAdapterLoggingService;
import oracle.cloud.connector.api.CloudInvocationContext;
import oracle.cloud.connector.api.CloudInvocationException;
import oracle.cloud.connector.api.CloudMessage;
import oracle.cloud.connector.api.CloudMessageReceiver;
import oracle.cloud.connector.impl.rest.translator.RESTTranslatorUtil;

public abstract class BaseRESTMessageReceiver implements CloudMessageReceiver {
    private CloudAdapterLoggingService m_logger;
    private Definition m_externalWSDL;

    protected abstract QName getRequestElementQName();

    protected abstract QName getResponseElementQName();

    protected CloudAdapterLoggingService getLogger() {
        return m_logger;
    }

    protected void setLogger(CloudAdapterLoggingService logger) {
        m_logger = logger;
    }

    protected void setExternalWSDL(Definition externalWSDL) {
        m_externalWSDL = externalWSDL;
    }

    protected void translateMessageToXML(CloudInvocationContext context, CloudMessage message,
                                         MediaType mediaType) throws CloudInvocationException {
        RESTTranslatorUtil.translateToXML(message, mediaType, getRequestElementQName());
    }

    protected void translateMessageFromXML(CloudInvocationContext context, CloudMessage message,
                                           MediaType mediaType) throws CloudInvocationException {
        RESTTranslatorUtil.translateFromXML(message, mediaType);
    }
}

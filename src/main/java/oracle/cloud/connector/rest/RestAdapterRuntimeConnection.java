/*
 * Connection object for the REST adapter runtime. It always reports a REST endpoint type and
 * lazily supplies a message handler list with one handler. Validity is tracked through a closed
 * flag. It picks an OAuth session manager from the connection factory's properties. The handler
 * list and the session manager are both created on first use and reused for the life of the
 * connection.
 */
package oracle.cloud.connector.rest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cloud.connector.api.CloudApplicationConnectionFactory;
import oracle.cloud.connector.api.CloudMessageHandler;
import oracle.cloud.connector.api.SessionManager;
import oracle.cloud.connector.impl.AbstractCloudApplicationConnection;
import oracle.cloud.connector.impl.RESTSessionManager;
import oracle.cloud.connector.impl.rest.RTAuthUtil;

public class RestAdapterRuntimeConnection extends AbstractCloudApplicationConnection{
  private CloudApplicationConnectionFactory m_connectionFactory = null;   
  private boolean m_closed = false;
  private List<CloudMessageHandler> messageHandlers = null;
  private SessionManager sessionManager = null;
  
  public RestAdapterRuntimeConnection(final CloudApplicationConnectionFactory connectionFactory) {
        m_connectionFactory = connectionFactory;          
  }
    
  /**
   * Built on the first call and cached, so every later call returns the same list holding a single
   * RestAdapterMessageHandler.
   */
  protected List<CloudMessageHandler> getMessageHandlers(){
      if (messageHandlers == null) {
          messageHandlers = new ArrayList<CloudMessageHandler>();
          messageHandlers.add(new RestAdapterMessageHandler());
      }
      return messageHandlers;
  }

  public String getEndpointType(String targetOperation){
      return "REST";
  }

  /**
   * Only sets the flag that isValid reads; nothing else is released here.
   */
  public void close(){
      m_closed = true;
  }
  
  public boolean isValid(){
      return !m_closed;
  }
    
  public SessionManager getSessionManager() {
      
      // The properties are read again on every call, so a change in the factory's policy affects
      // which branch is taken.
      Map props = m_connectionFactory.getConnectionFactoryProperties();
      String csfkey = props != null ? (String)props.get("csfkey") : null;
      if (props != null) {
          String securityPolicy = (String)props.get("securityPolicy");
          
          if (RTAuthUtil.isAdvancedSecurityPolicy(props) || RTAuthUtil.isTemplatedPolicy(securityPolicy, csfkey)) {
              // Whichever manager is created first is kept in the shared field and returned by
              // later calls on either branch.
              if (this.sessionManager == null) {
                  this.sessionManager = new RESTSessionManager();
              }
              
              return this.sessionManager;
              
          } else if ("OAUTH_AUTHORIZATION_CODE_CREDENTIALS".equals(securityPolicy)) {
              if (this.sessionManager == null) {
                  this.sessionManager = new RestSessionManager();
              }
              
              return this.sessionManager;
          }
      }
      
      // Null when the factory has no properties or the policy matches neither branch.
      return null;
  }
}

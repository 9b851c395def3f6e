// Stands in for the application server's runtime access.
package weblogic.management.provider;

import weblogic.management.configuration.DomainMBean;

public class RuntimeAccess {
    public DomainMBean getDomain() {
        return new DomainMBean();
    }
}

// Stands in for the application server's management service.
package weblogic.management.provider;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class ManagementService {
    public static RuntimeAccess getRuntimeAccess(AuthenticatedSubject subject) {
        return new RuntimeAccess();
    }
}

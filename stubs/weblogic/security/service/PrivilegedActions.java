// Stands in for the application server's privileged actions.
package weblogic.security.service;

import java.security.PrivilegedAction;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class PrivilegedActions {
    public static PrivilegedAction<AuthenticatedSubject> getKernelIdentityAction() {
        return AuthenticatedSubject::new;
    }
}

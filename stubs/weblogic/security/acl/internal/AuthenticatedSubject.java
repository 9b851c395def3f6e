// Stands in for the application server's authenticated subject.
package weblogic.security.acl.internal;

public class AuthenticatedSubject {
}

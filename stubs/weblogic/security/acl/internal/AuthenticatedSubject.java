/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * an identity that code runs as.
 */
package weblogic.security.acl.internal;

public class AuthenticatedSubject {
}

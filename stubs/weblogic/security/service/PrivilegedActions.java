/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * hands out the server's own (kernel) identity.
 */
package weblogic.security.service;

import java.security.PrivilegedAction;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class PrivilegedActions {
    private static final AuthenticatedSubject KERNEL_IDENTITY = new AuthenticatedSubject();

    public static PrivilegedAction<AuthenticatedSubject> getKernelIdentityAction() {
        return () -> KERNEL_IDENTITY;
    }
}

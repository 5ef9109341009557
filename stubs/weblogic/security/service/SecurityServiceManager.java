/*
 * Stand-in for the application server's class of the same name, which can't be had here:
 * runs an action as a given identity. There is one identity only, so the action just runs.
 */
package weblogic.security.service;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class SecurityServiceManager {
    public static Object runAs(AuthenticatedSubject kernelId, AuthenticatedSubject subject,
            PrivilegedExceptionAction<?> action) throws PrivilegedActionException {
        try {
            return action.run();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new PrivilegedActionException(e);
        }
    }
}

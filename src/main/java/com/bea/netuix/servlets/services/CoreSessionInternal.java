/*
 * Adapts a standard HttpSession to ISessionInternal by forwarding every attribute and id call
 * straight to the wrapped session.
 */
package com.bea.netuix.servlets.services;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

public class CoreSessionInternal implements ISessionInternal {
    
    // this is the javax.servlet.http.HttpSession
    HttpSession standardSession;
    
    public CoreSessionInternal(HttpSession standardSession) {
        this.standardSession = standardSession;
    }
    
    /**
     * Always true; the wrapped session's state is never checked.
     */
    public boolean isValid() {
        return true;
    }
    
	public void setInternalAttribute(String key, Object obj) {
		standardSession.setAttribute(key, obj);
	}
	
	public Object getInternalAttribute(String key) {
		return standardSession.getAttribute(key);
	}
	
	public String getInternalId() {
		return standardSession.getId();
	}
	
	public void removeInternalAttribute(String key) {
		standardSession.removeAttribute(key);
	}
	
	public Enumeration getInternalAttributeNames() {
		return standardSession.getAttributeNames();
	}

}

package com.bea.netuix.servlets.services;

import java.util.Enumeration;

/**
 * This is an abstraction of a servlet session that can be used internally by NetUIx.
 */

public interface ISessionInternal {
    
    /**
     * Whether the session is still usable. The core implementation always returns true.
     */
    public boolean isValid();

	public void setInternalAttribute(String key, Object obj);
	
	public Object getInternalAttribute(String key);
	
	public String getInternalId();

	public void removeInternalAttribute(String key);

	public Enumeration getInternalAttributeNames();
		
}

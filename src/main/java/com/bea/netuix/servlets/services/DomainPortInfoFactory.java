package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.util.DomainPortInfo;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * A factory class for getting DomainPortInfo instances. When an instance of this
 * class is obtained by a client piece of code, it is then to locate the actual
 * implementation of the <code>DomainPortInfo</code> interface and create the
 * requested instance.
 */
public abstract class DomainPortInfoFactory {
    private static final DomainPortInfoFactory instance;
    static {
        // Always the WebLogic factory; nothing else is selected here.
        instance = new WeblogicDomainPortInfoFactory();
    }
    
    /**
     * Get an instance of the <code>DomainPortInfo</code> factory class.
     * @return An instance of the factory class.
     */
    public static DomainPortInfoFactory getDomainPortInfoFactory() {
        // Returns the same instance on every call.
        return instance;
    }
    
    /**
     * Default protected constructor.
     */
    protected DomainPortInfoFactory() {
        // Noop.
    }
    
    /**
     * Get a <code>DomainPortInfo</code> implementation instance.
     * @param context The servlet context of the portal. 
     * @param portalConfigRealPath The realPath to where the portal is deployed. 
     * @return The DomainPortInfo instance.
     */
    public abstract DomainPortInfo createDomainPortInfo(ServletContext context, String portalConfigRealPath);
    
    /**
     * Get a <code>DomainPortInfo</code> implementation instance.
     * @param request The current request. 
     * @return The DomainPortInfo instance.
     */
    public abstract DomainPortInfo createDomainPortInfo(HttpServletRequest request);
}

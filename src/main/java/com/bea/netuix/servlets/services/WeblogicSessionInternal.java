/*
 * Adapts a WebLogic SessionInternal to the ISessionInternal interface by holding one reference and
 * forwarding each call to it with the same arguments, returning its result unchanged and keeping
 * no other state.
 */
package com.bea.netuix.servlets.services;

import java.util.Enumeration;

import weblogic.servlet.internal.session.SessionInternal;

/**
 * ISessionInternal backed by a WebLogic SessionInternal.
 */
public class WeblogicSessionInternal implements ISessionInternal {

    /** The SessionInternal.
     */
    SessionInternal _sessionInternal;

    /**
     * The given session is stored as is; getInternalSession in WlsLightCommonWebappServices
     * returns null for a null HttpSession instead of building a wrapper.
     */
    public WeblogicSessionInternal( SessionInternal sessionInternal )
    {
        _sessionInternal = sessionInternal;
    }

    /* (non-Javadoc)
     * @see com.bea.netuix.servlets.services.ISessionInternal#isValid()
     */
    public boolean isValid()
    {
        // Validity is read from the wrapped session on every call rather than cached, so the same
        // wrapper reflects the session's current state.
        return _sessionInternal.isValid();
    }

    /* (non-Javadoc)
     * @see com.bea.netuix.servlets.services.ISessionInternal#setInternalAttribute(java.lang.String, java.lang.Object)
     */
    public void setInternalAttribute( String key, Object obj )
    {
        _sessionInternal.setInternalAttribute( key, obj );
    }

    /* (non-Javadoc)
     * @see com.bea.netuix.servlets.services.ISessionInternal#getInternalAttribute(java.lang.String)
     */
    public Object getInternalAttribute( String key )
    {
        return _sessionInternal.getInternalAttribute( key );
    }

    /* (non-Javadoc)
     * @see com.bea.netuix.servlets.services.ISessionInternal#getInternalId()
     */
    public String getInternalId()
    {
        return _sessionInternal.getInternalId();
    }

    /* (non-Javadoc)
     * @see com.bea.netuix.servlets.services.ISessionInternal#removeInternalAttribute(java.lang.String)
     */
    public void removeInternalAttribute( String key )
    {
        _sessionInternal.removeInternalAttribute( key );
    }

    /* (non-Javadoc)
     * @see com.bea.netuix.servlets.services.ISessionInternal#getInternalAttributeNames()
     */
    public Enumeration getInternalAttributeNames()
    {
        return _sessionInternal.getInternalAttributeNames();
    }

}

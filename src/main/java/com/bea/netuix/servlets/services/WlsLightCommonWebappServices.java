/*
 * Implements the common webapp services on WebLogic by casting the generic servlet types to
 * WebLogic's internal classes. init stores the context as a WebAppServletContext and builds a
 * NetuixApplicationHelper from it. getFileStaleStatus and getServletReloadCheckSecs use those
 * fields, so init must run first, and it must run again after reset. Response lookups walk the
 * wrapper chain down to WebLogic's ServletResponseImpl. Class staleness is decided by the portlet
 * class loader.
 */
package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.util.NetuixApplicationHelper;
import com.bea.p13n.management.ApplicationHelper;
import com.bea.portlet.container.PortletClassLoader;

import javax.servlet.ServletContext;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import weblogic.servlet.internal.NestedServletResponse;
import weblogic.servlet.internal.ServletResponseImpl;
import weblogic.servlet.internal.WebAppServletContext;
import weblogic.servlet.internal.session.SessionInternal;
import weblogic.utils.classloaders.Source;

/**
 * A wrapper around weblogic specific services used in NetUI's webapps.
 * This is the light version.
 */
public class WlsLightCommonWebappServices
    extends DefaultCommonWebappServices
{
    private WebAppServletContext servletContext;
    private boolean isInitialized = false;
    private NetuixApplicationHelper netuixApplicationHelper;

    @Override
    public void init( ServletContext _servletContext )
    {
        // Later init calls are ignored until reset, so the first context passed is kept; a context
        // that is not a WebAppServletContext fails the cast with ClassCastException.
        if ( !isInitialized ) {
            servletContext = (WebAppServletContext) _servletContext;
            netuixApplicationHelper = new NetuixApplicationHelper( servletContext );
            isInitialized = true;
        }
    }

    @Override
    public void reset()
    {
        // Clearing the flag lets the next init capture a new context; netuixApplicationHelper is
        // left in place until that init replaces it.
        isInitialized = false;
        servletContext = null;
    }

    @Override
    public String getWebAppName( ServletContext _servletContext )
    {
        return _getWebAppName( _servletContext );
    }

    @Override
    public String getContentTypeFromHeader( HttpServletResponse response ) {
        String contentType = null;
        ServletResponseImpl responseImpl = getInnerWLSResponse( response );
        if ( responseImpl != null ) {
            // contentType stays null when no WebLogic response is found in the chain.
            contentType = responseImpl.getHeader( "Content-Type" );
        }
        return contentType;
    }

    @Override
    public HttpServletResponse getInnerResponse( ServletResponse response ) {
        return getInnerWLSResponse( response );
    }

    
    /**
     * Recurses through NestedServletResponse delegates and HttpServletResponseWrapper inner
     * responses. For example, a wrapper around a nested response around a ServletResponseImpl
     * resolves in three steps. Any other response type, including a plain ServletResponseWrapper,
     * yields null.
     */
    private ServletResponseImpl getInnerWLSResponse( ServletResponse response )
    {
        if( response instanceof NestedServletResponse ) {
            return getInnerWLSResponse(((NestedServletResponse)response).getDelegate());
        } else if( response instanceof ServletResponseImpl ) {
            return (ServletResponseImpl)response;
        } else if( response instanceof HttpServletResponseWrapper ) {
            return getInnerWLSResponse(((ServletResponseWrapper)response).getResponse() );
        }
        return null;
    }

    @Override
    public StaleStatus getFileStaleStatus ( String filePath, long baselineTimeMillis )
    {
        // Uses the context captured by init. Only a strictly later modification time counts as
        // stale: with a baseline of 1000, lastModified 1000 gives notStale and 1001 gives stale.
        Source source = servletContext.getResourceAsSource( filePath );
        if ( source == null ) {
            return StaleStatus.doesNotExist;
        } else {
            if ( source.lastModified() > baselineTimeMillis ) {
                return StaleStatus.stale;
            } else {
                return StaleStatus.notStale;
            }
        }
    }

    @Override
    public int getServletReloadCheckSecs()
    {
        return netuixApplicationHelper.getReloadCheckSecs();
    }

    @Override
    public ISessionInternal getInternalSession( HttpSession httpSession )
    {
        if ( httpSession == null ) {
            return null;
        } else {
            // The cast assumes the container's session is a WebLogic SessionInternal; a new
            // wrapper is created on each call.
            return new WeblogicSessionInternal( (SessionInternal)httpSession );
        }
    }

    @Override
    public StaleStatus getClassStaleStatus( Class cl, long baselineTimeMillis )
    {
        // Only classes from a PortletClassLoader can be reported stale. upToDate is asked only
        // when the baseline is later than the loader's last check: a baseline of 5000 with
        // lastChecked 4000 triggers the check, while lastChecked 6000 skips it and returns
        // notStale.
        if ( cl.getClassLoader() instanceof PortletClassLoader )
        {
            PortletClassLoader pcl = (PortletClassLoader) cl.getClassLoader();
            if ( baselineTimeMillis > pcl.getLastChecked() ) {
                if ( !pcl.upToDate() ) {
                    return StaleStatus.stale;
                }
            }
        } 
        return StaleStatus.notStale;
    }

    /**
     * Returns the name of the webapp represented by this ServletContext
     * instance.
     */
    static public String _getWebAppName( ServletContext _servletContext )
    {
        return ApplicationHelper.getWebAppName( _servletContext );
    }
}

package com.bea.netuix.util;

import com.bea.netuix.logging.NetUIxLoggerFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * All constants which are part of the Framework(client) URL specification.
 * This class should be used as the central repository for any url parameters
 * the framework recognizes (no other framework classes should declare their
 * own constants).
 *
 */
public abstract class FrameworkUrlConstants {
    
    //<editor-fold defaultstate="collapsed" desc="Lifecycle API">

    /** The lit key indicating a postback lifecycle. **/
    public static final String NF_POSTBACK_LIT = "_nfpb";

    /** The lit key indicating a loadState lifecycle. **/
    public static final String NF_LOADSTATE_LIT = "_nfls";
    
    /** The key indicating a loadState lifecycle. **/
    public static final String LOADSTATE_PARAM = "_nfls";

    /** The key indicating a postback lifecycle. **/
    public static final String POSTBACK_PARAM = "_nfpb";

    /** The key indicating the user is on a community desktop of some kind. **/
    public static final String COMMUNITY_DESKTOP = "_nfcd";

    /** The key indicating the tree optimization for further URL rewriting. **/
    public static final String TREE_OPTIMIZATION_PARAM = "_nfto";
    
    /** The key for tagging async requests from other lifecycle requests.
     * Will usually be one of: async, xhr. **/
    public static final String ASYNC_MODE = "_nfam";
    
    
    /**
     * A String denoting one of the modes of asynchronicity. The format that follows
     * is an empty ("") string, or as a request parameter kay-value pair:
     *   <pre>&lt;PARAM-KEY&gt;=&lt;VALUE&gt;</pre>
     * where <PARAM-KEY> == {@value #BEA_NETUIX_XHR_TYPE}, and
     * <VALUE> can be either the empty string (""), or
     * one of the following currently implemented asynchronous requests:
     * <br>async -- For asynchronous processing.
     * <br>An empty string denotes that this request is <b>not</b> asynchronous.
     */
    public static final String BEA_NETUIX_XHR = "x-bea-netuix-xhr";

    /**
     * A parameter used to distinguish the type of asynchronous request, if this is an
     * async request. This parameter is currently used for <I>Script Portlets</I> only.
     */
    public static final String BEA_NETUIX_XHR_TYPE = "x-bea-netuix-xhr-type";

    /**
     * A filtered JSON (JavaScript Object Notation) content-type (MIME type)
     * for comment-based filtering (no escaping).
     */
    public static final String CONTENT_TYPE_AJAX_RESPONSE = "text/x-netuix-json-comment-filtered";
    //</editor-fold>
   
    
    //<editor-fold defaultstate="collapsed" desc="Resource API">
   
    /**
     * This is the window label param constant that represents the label of the
     * specific window that this request/resource is targeted at.
     */
    public static final String WINDOW_LABEL_PARAM = "_windowLabel";
    
    /**
     * This is the state param that represents the window state of the window
     * that this request is targeted at.
     */
    public static final String STATE_PARAM = "_state";

    /**
     * This is the mode param that represents the window mode of the window that
     * this request is targeted at.
     */
    public static final String MODE_PARAM = "_mode";

    /**
     * This is the page label constant that represents the label of the
     * specific page that this request/resource is targeted at.
     */
    public static final String PAGE_LABEL_PARAM = "_pageLabel";

    /**
     * This is the desktop label constant that represents the label of the
     * specific desktop that this request/resource is targeted at.
     */
    public static final String DESKTOP_LABEL_PARAM = "_desktopLabel";
    
    
    //</editor-fold>
    
    
    /**
     * This is the event name constant that represents the name of the
     * specific event that this request/resource is targeted at.
     */
    public static final String EVENT_NAME_PARAM = "_eventName";
    
    /**
     * This is the temporary control state param that is returned from the window
     * whenever there is information that needs to be represented in the portal
     * URL when rendering.
     */
    public static final String CONTROL_STATE_PARAM = "__controlState";
    
    /**
     * This is the param that is needed to output on non-wsp
     *  communities so that the PS can use it to get the instance ID
     *  of its newly created portlet
     */
    public static final String PORTLET_SUB_INSTANCE_ID = "_nfpsid";
    
    /**
     * This is the parameter that is passed through community requests in 
     * order to preserve the elevated role state of the user.
     */
    public static final String COMMUNITY_ADMIN_FLAG_PARAM = "_nfcaf";
    
    /**
     * Marks a reserved parameter that is also passed through.
     */
    @Target(value=(ElementType.FIELD))
    @Retention(value=(RetentionPolicy.RUNTIME))
    public @interface PassthruParameter {};
    
    /**
     * This is the compression indicator parameter.
     */
    @PassthruParameter public static final String KEY_COMPRESSION = 
        "_urlCompression";
    

    /**
     * This is a streaming key constant that represents the id to a resource
     * (i.e. CSS, JS, etc. - anything that may get streamed up) that may need to
     * be retrieved.
     */
    public static final String KEY_STREAMING = "_nfsp";

    /**
     * This is the name of the LAF Manager attribute that should store the
     * currently active unique ID on the portal version.  It is used to
     * connect the currently deployed client with previously cached Javascript
     * variables.
     */
    //  changes with skin
    public static final String KEY_LAF_UNIQUE_ID =
        "_portlet.lafUniqueId";

    /**
     * This is a URL parameter key corresponding to the portal content's
     * title.  This key is used for the running-title on certain page handlers
     * for styling/theming purposes.
     */
    public static final String KEY_TITLE =
        "_portlet.title";
    
    /**
     * This is a URL parameter key corresponding to the portal-rendered window's
     * skeleton, if any, that is currently being used to render this content
     * into the browser.
     */
    // set by every BPR - changes with skin
    public static final String KEY_SKELETON =
        "_portlet.skeleton";

    /**
     * This is a URL parameter key corresponding to the portal-rendered window's
     * skeleton saveCookie() path that is being used to save this into the
     * cookie.
     */
    // changes with skin
    public static final String KEY_SKELETON_PATH =
        "_portlet.skeletonPath";

    /**
     * This is a URL parameter key corresponding to the portal-rendered window's
     * skeleton chromosome index, if any, that is currently being used to
     * render this content into the browser.
     */
    // changes with skin
    public static final String KEY_SKELETON_CHROMOSOME =
        "_portlet.skeletonChromosome";
    
    /**
     * This is a URL parameter key corresponding to the portal-rendered window's
     * skin, if any, that is currently being used to render this content into
     * the browser.
     */
    // changes with skin
    public static final String KEY_SKIN =
        "_portlet.skin";
    
    /**
     * This is a URL parameter key corresponding to the portal-rendered window's
     * skin saveCookie() path that is being used to save this into the
     * cookie.
     */
    // changes with skin
    public static final String KEY_SKIN_PATH =
        "_portlet.skinPath";
    
    /**
     * This is a URL parameter key corresponding to the portal-rendered window's
     * skin chromosome index, if any, that is currently being used to render
     * this content into the browser.
     */
    // changes with skin
    public static final String KEY_SKIN_CHROMOSOME =
        "_portlet.skinChromosome";
    

    /**
     * Represents the default window icon for applying it to the window in
     * the event the window does not define its own icon.
     */
    public static final String KEY_DEFAULT_WINDOW_ICON =
        "_portlet.defaultWindowIcon";

    /**
     * Represents the default window icon path for applying it to the window in
     * the event the window does not define its own icon.
     */
    public static final String KEY_DEFAULT_WINDOW_ICON_PATH =
        "_portlet.defaultWindowIconPath";

    /**
     * This is the name of the theme attribute stored on the window when
     * a theme has been applied to it, or removed from it (using null).
     */
    public static final String KEY_THEME_NAME =
        "_portlet.themeName";

    /**
     * This is a URL parameter key corresponding to an alt skeleton associated
     * with a theme.
     */
    // changes with skin
    public static final String KEY_THEME_ALT_SKELETON =
        "_portlet.themeAltSkeleton";

    /**
     * This is a URL parameter key corresponding to an alt skin associated with
     * a theme.
     */
    // changes with skin
    public static final String KEY_THEME_ALT_SKIN =
        "_portlet.themeAltSkin";

    /**
     * This is a URL parameter key corresponding to the set of alt skeletons
     * available for a theme.
     */
    // changes with skin
    public static final String KEY_THEME_SKELETON_CHROMOSOME =
        "_portlet.themeSkeletonChromosome";

    /**
     * This is a URL parameter key corresponding to the set of alt skins
     * available for a theme.
     */
    // changes with skin
    public static final String KEY_THEME_SKIN_CHROMOSOME =
        "_portlet.themeSkinChromosome";

    /**
     * This is a URL parameter key corresponding to the URL that represents the
     * portal's URL.
     */
    // changes per portal
    public static final String KEY_PORTAL_URL =
        "_portlet.portalUrl";

    /**
     * This is a URL parameter key corresponding to the portal's identifier
     * used when serializing state things like UIDs that should remain
     * fairly constant on a given portal.
     */
    // changes per portal
    public static final String KEY_PORTAL_ID =
        "_portlet.portalId";

    /**
     * This is a URL parameter key corresponding to the actual content-type
     * being rendered into the browser for the currently accessed resource.
     */
    // changes with type of resource
    public static final String KEY_PORTAL_CONTENT_TYPE =
        "_portlet.contentType";

    /**
     * This is a URL parameter key corresponding to the instance label of the
     * Desktop Item that is being rendered.
     */
    // changes with DI
    public static final String KEY_PORTLET_INSTANCE_LABEL =
        "_portlet.instanceLabel";

    /**
     * This is a URL parameter key denoting the content only.
     */
    @PassthruParameter
    public static final String KEY_CONTENT_ONLY =
        "_portlet.contentOnly";

    /**
     * This is a URL parameter key denoting the content mode, Ex: futures.
     */
    @PassthruParameter public static final String KEY_CONTENT_MODE =
        "_portlet.contentMode";

    /**
     * This is a URL parameter key denoting whether the client wishes to
     * asynchronously redraw.  Legal arguments include "jspcc" and
     * "drag."  "jspcc" indicates that the request is a asynchronous
     * portlet refresh triggered from the client.  "drag" indicates that
     * the request is a drag operation, and that the framework should
     * consider updating the portal tree data if the framework is not allowed
     * to automatically handle the update.
     */
    @PassthruParameter public static final String KEY_ASYNC =
        "_portlet.async";

    /**
     * Like every public static String here, this value is added to the reserved set by the static
     * initializer.
     */
    public static final String KEY_ASYNC_MODE =
        "_portlet.asyncMode";

    // changes during lifetime, depending on tab, window maximizing, etc.
    public static final String KEY_DISC_ENABLED =
        "_portlet.discEnabled";

    /**
     * Key for the composite control event stored in the request when servicing
     * a content change.
     */
    public static final String CONTENT_CHANGE = "_jspcc";


    
    /**
     * Request parameter denoting the target control UID.
     */
    public static final String CONTROL_PARAM = "_cuid";

    /**
     * Request parameter denoting the name of the event that the target
     * control should receive.
     */
    public static final String EVENT_PARAM = "_event";

    /**
     * Request parameter denoting the target view.
     */
    public static final String VIEW_ID_PARAMETER = "_nffvid";
    
    /**
     * The request parameter representing all of the targeted URL's parameters
     * base 64 encoded as an URL-compressed string.
     */
    public static final String COMPRESSED_URL_REQUEST_PARAM = "__c";
    
    /**
     * Denotes the property that will indicate whether this request is a
     * preservation request, meaning that it's a redirect.
     */
    public static final String URL_TYPE = "_urlType";
    
    /**
     * This is only allowed when in JSR286 mode.
     */
    public static final String RENDER_RESOURCE_PARAMETER_NAME = "_portlet.renderResource";
    
    
    /**
     * Both sets are filled by reflection in the static block below. After that they are wrapped
     * read-only, so callers cannot change them.
     */
    private static Set<String> reservedParameters =
    new HashSet<String>();
    private static Set<String> passthruParameters =
    new HashSet<String>();
    
    // Collects the values of all public static fields as reserved parameters.
    static {
        
        // getFields returns only public fields. A non-public constant would not be reserved.
        Field[] fields = FrameworkUrlConstants.class.getFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    // Every public static field must be a String. Any other type would throw
                    // ClassCastException here and fail class initialization.
                    String value = (String) field.get(null);
                    // Duplicate values, such as NF_POSTBACK_LIT and POSTBACK_PARAM both being
                    // "_nfpb", collapse into one entry.
                    reservedParameters.add(value);
                    // The annotation is kept at runtime, so it is visible here. Marked values go
                    // into both sets.
                    if (field.getAnnotation(PassthruParameter.class) != null) {
                        passthruParameters.add(value);
                    }
                } catch (IllegalAccessException iae) {
                    NetUIxLoggerFactory.getLogger().logTaskException("static", "FrameworkUrlConstants", iae);
                }
                
            }
        }
        
        reservedParameters = Collections.unmodifiableSet(reservedParameters);
        passthruParameters = Collections.unmodifiableSet(passthruParameters);
    }
    
    /**
     * Tells if a given parameter is a reserved url param used in the Framework.
     * 
     * @param name the parameter name
     * @return true if the parameter is reserved, false otherwise.
     */
    public static boolean isParameterReserved(final String name) {
        // Passing null here may throw, depending on the Set implementation.
        return reservedParameters.contains(name);
    }
    
    /*
     * Returns the complete set of reserved parameters in the framework.
     */
    public static Set<String> getAllReservedParameters() {
        return reservedParameters;
    }
    
    public static Set<String> getPassthruParameters() {
       return passthruParameters; 
    }
}

package com.bea.netuix.servlets.services;

import com.bea.p13n.util.debug.Debug;

public class WebappServerDetector {
    
    private static final Debug debug = Debug.getInstance(WebappServerDetector.class);
    public static enum ServerType { weblogicFull, weblogicLight, coreEngine }
    
    /**
     * The property value must exactly match a ServerType name, such as "coreEngine", case
     * included.
     */
    public static String SERVER_TYPE_KEY = "portal.ServerType";
    private static ServerType serverType;
    
    static {
        serverType = ServerType.weblogicFull;
        String type = System.getProperty(SERVER_TYPE_KEY);
        try {
            if (type != null) {
                // An unknown name throws before assignment. The exception is caught below, so the
                // type stays weblogicFull.
                serverType = Enum.valueOf(ServerType.class, type);
            } else {
                // Detect whether running on a full weblogic server
                try {
                    // If PortalServlet is on the classpath, the server is full WebLogic; otherwise
                    // it is light. coreEngine is set only through the property.
                    Class.forName("com.bea.netuix.servlets.manager.PortalServlet");
                    // Yes, running on full weblogic
                } catch (ClassNotFoundException e) {
                    // if we determined that we're not on a full weblogic server, then we should be on a weblogic light.
                    serverType = ServerType.weblogicLight; 
                }
            }
        } catch (Exception e) {
            debug.out(e);
        }
    }
    
    public static ServerType getServerType() {
        return serverType;
    }
    
    public static boolean isWeblogic() {
        return (serverType == ServerType.weblogicFull || serverType == ServerType.weblogicLight);
    }
}

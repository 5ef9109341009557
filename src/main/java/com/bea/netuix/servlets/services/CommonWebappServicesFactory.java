/*
 * Picks one ICommonWebappServices implementation when the class loads, based on the detected
 * server type, and returns that same shared instance from every getCommonServices call.
 */
package com.bea.netuix.servlets.services;

public class CommonWebappServicesFactory {
    private static ICommonWebappServices services;

    static {
        if (WebappServerDetector.getServerType() == WebappServerDetector.ServerType.coreEngine) {
            services = new CoreCommonWebappServices();
        } else if (WebappServerDetector.getServerType() == WebappServerDetector.ServerType.weblogicLight) {
            services = new WlsLightCommonWebappServices();
        } else {
            services = new WlsFullCommonWebappServices();
        }
    }

    public static ICommonWebappServices getCommonServices() {
        return services;
    }
}

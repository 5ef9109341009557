/*
 * Gives every caller the same NetUIxLogger, created once when the class loads.
 */
package com.bea.netuix.logging;

import com.bea.netuix.i18n.NetUIxLogger;

/**
 * Hands out the framework's logger.
 */
public class NetUIxLoggerFactory {
    private static final NetUIxLogger logger = new NetUIxLogger();

    public static NetUIxLogger getLogger() {
        return logger;
    }
}

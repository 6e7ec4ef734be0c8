/*
 * Stand-in for the platform's shared error logger.
 */
package com.norsavia.utils;

import org.apache.logging.log4j.LogManager;

public class GriffinLogger {
    public static void error(Throwable ex) {
        LogManager.getLogger(GriffinLogger.class).error(ex.getMessage(), ex);
    }
}

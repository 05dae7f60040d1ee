/*
 * Stand-in for the host IDE's API: marks and logs keyword results by logging each message with its
 * level.
 */
package com.kms.katalon.core.util

import java.util.logging.Logger

public class KeywordUtil {
    private static final Logger LOGGER = Logger.getLogger(KeywordUtil.name)

    public static void markFailed(String message) {
        LOGGER.severe(message)
    }

    public static void markError(String message) {
        LOGGER.severe(message)
    }

    public static void markWarning(String message) {
        LOGGER.warning(message)
    }

    public static void logInfo(String message) {
        LOGGER.info(message)
    }
}

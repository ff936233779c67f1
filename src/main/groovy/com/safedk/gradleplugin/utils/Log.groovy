/*
 * The plugin's messages, through Gradle's logger.
 */
package com.safedk.gradleplugin.utils

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * Static wrappers so any class can log without a Logger of its own; debug lines show only when
 * Gradle runs at debug level.
 */
class Log {
    private static final Logger logger = Logging.getLogger(Log)

    static void debug(String message) {
        logger.debug(message)
    }

    static void lifecycle(String message) {
        logger.lifecycle(message)
    }
}

package com.dorvafen.mfsdk.client.logging;

import android.util.Log;

/**
 * Static helpers only; the protected constructor throws so the class is never instantiated, even
 * by a subclass.
 */
public class LogUtil {
    protected LogUtil() {
        throw new UnsupportedOperationException();
    }

    static void log(int priority, String tag, String message) {
        final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(tag);

        // Only priority Log.INFO maps to INFO; every other value, including debug or error levels,
        // becomes WARNING.
        switch(priority) {
            // priority Log.INFO is INFO, everything else is logged as a warning
            case Log.INFO:
                logger.log(java.util.logging.Level.INFO, message);
                break;
            default:
                logger.log(java.util.logging.Level.WARNING, message);
                break;
        }
    }
}

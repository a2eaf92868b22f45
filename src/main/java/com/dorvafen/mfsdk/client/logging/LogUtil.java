package com.dorvafen.mfsdk.client.logging;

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

        // Only priority 4 maps to INFO; every other value, including debug or error levels,
        // becomes WARNING.
        switch(priority) {
            // priority 4 is INFO, everything else is logged as a warning
            case 4:
                logger.log(java.util.logging.Level.INFO, message);
                break;
            default:
                logger.log(java.util.logging.Level.WARNING, message);
                break;
        }
    }
}

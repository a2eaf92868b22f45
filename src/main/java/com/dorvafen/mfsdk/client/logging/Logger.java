package com.dorvafen.mfsdk.client.logging;

import okhttp3.internal.platform.Platform;

public interface Logger {
    /**
     * A {@link Logger} defaults output appropriate for the current platform.
     */
    Logger DEFAULT = new Logger() {
        @Override
        public void log(int priority, String tag, String message) {
            // The tag is ignored; only priority and message reach the platform logger, with no
            // throwable.
            Platform.get().log(priority, message, null);
        }
    };

    void log(int priority, String tag, String message);
}

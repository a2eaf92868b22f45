// Stand-in for the Cocos Creator engine's Java-to-JavaScript bridge (engine not served by the
// registry): there is no script engine, so each script is written to the log, in order, with
// the tag "JS" and the script as the message.
package com.cocos.lib;

import android.util.Log;

/**
 * Hands JavaScript to the engine.
 */
public class CocosJavascriptJavaBridge {
    /** Tag of the log lines that carry the scripts. */
    private static final String TAG = "JS";

    private CocosJavascriptJavaBridge() {
    }

    /**
     * The engine would evaluate the script; here it is logged as is.
     */
    public static void evalString(String script) {
        Log.i(TAG, String.valueOf(script));
    }
}

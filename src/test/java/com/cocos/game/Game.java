package com.cocos.game;

import com.cocos.game.start.Device;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * What the tests read of a run: the scripts the engine bridge got and the stand-ins' log.
 */
final class Game {

    private Game() {
    }

    /** Starts the app as the start does: the phone booted, the launcher activity launched. */
    static AppActivity start() {
        Device.boot();
        return Device.launch();
    }

    /** The scripts given to the engine bridge, in order. */
    static List<String> scripts() {
        return log("JS");
    }

    /** The messages logged under that tag, in order. */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The one script that starts with that call, or null. */
    static String script(String call) {
        String found = null;
        for (String script : scripts()) {
            if (script.startsWith(call)) {
                found = script;
            }
        }
        return found;
    }
}

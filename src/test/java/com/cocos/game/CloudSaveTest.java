/*
 * Tests the cloud save: the game's load and save calls, Play Games sign-in, and MFSdk's push and
 * query calls against the server the phone boots with. save collects each push outcome in pushed;
 * query turns the pull callback into a string, "more [values]" on success or "code message" on
 * failure, and settles first so the callback has run. @After signs Play Games out and clears
 * gpUserID so each test starts signed out.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.enums.MFSort;
import com.dorvafen.mfsdk.listener.MPullDataCallback;
import com.dorvafen.mfsdk.listener.MPushDataCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's cloud save and load, Play Games, and the SDK's cloud data calls.
 */
@RunWith(PhoneRunner.class)
public class CloudSaveTest {

    /**
     * Per test, since JUnit makes a new instance for each test method.
     */
    private final List<String> pushed = new ArrayList<>();

    @After
    public void signOutOfPlayGames() {
        ReflectionHelpers.setStaticField(AppActivity.class, "gpUserID", "");
        ReflectionHelpers.setStaticField(com.google.android.gms.games.PlayGames.class, "signedIn", false);
    }

    @Test
    public void saveGoesUnderTheAndroidIdAndTheLoadGivesItBack() {
        Game.start();
        AppActivity.loginGetData();
        Device.settle();
        // The device's ANDROID_ID has nothing saved yet, so the load hands the game null.
        assertEquals("window.getLoadData(null)", Game.script("window.getLoadData("));

        AppActivity.loginSaveData("{\"level\":3}");
        Device.settle();
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The save goes under the ANDROID_ID that PhoneEnvironment set; an empty cache id asks for
        // all entries, and the leading 0 says no further page exists.
        assertEquals("0 [{\"level\":3}]", query(androidId, "", 1));

        AppActivity.loginGetData();
        Device.settle();
        assertEquals("window.getLoadData({\"level\":3})", Game.script("window.getLoadData("));
    }

    @Test
    public void gpInitSignsInAndThePlayerIdKeepsTheSaves() {
        Game.start();
        AppActivity.GPInit();
        Device.settle();
        assertEquals("window.getLoadData(null)", Game.script("window.getLoadData("));
        // After GPInit signs in, saves go under the player id: the next lines find the save there
        // and nothing under the android id.
        String player = ReflectionHelpers.getStaticField(AppActivity.class, "gpUserID");

        AppActivity.loginSaveData("{\"gp\":1}");
        Device.settle();
        assertEquals("0 [{\"gp\":1}]", query(player, "", 1));
        assertEquals("0 []", query(MFAppInfo.androidId, "", 1));

        AppActivity.GPInit();
        Device.settle();
        assertEquals("window.getLoadData({\"gp\":1})", Game.script("window.getLoadData("));
    }

    @Test
    public void queryGivesTheNewestFirstAndOnlyTheCacheIdAskedFor() {
        Game.start();
        // A random uid keeps this test's entries apart from those of other tests on the same
        // server.
        String uid = UUID.randomUUID().toString();
        save(uid, "a", "1");
        Device.settle();
        save(uid, "b", "2");
        Device.settle();

        assertEquals(Arrays.asList("ok", "ok"), pushed);
        // Descending order puts the newest save first; the cache id "a" narrows the query to the
        // first save.
        assertEquals("0 [2, 1]", query(uid, "", 1));
        assertEquals("0 [1]", query(uid, "a", 1));
    }

    @Test
    public void moreThanTwentySavesGiveASecondPage() {
        Game.start();
        String uid = UUID.randomUUID().toString();
        // 21 saves with distinct cache ids: page 1 holds 20 with more set to 1, page 2 holds the
        // last one with more 0, and the union of 21 distinct values shows the pages don't overlap.
        for (int i = 0; i < 21; i++) {
            save(uid, "c" + i, "v" + i);
        }
        Device.settle();

        String first = query(uid, "", 1);
        String second = query(uid, "", 2);
        assertTrue(first, first.startsWith("1 [") && values(first).size() == 20);
        assertTrue(second, second.startsWith("0 [") && values(second).size() == 1);
        Set<String> all = new HashSet<>(values(first));
        all.addAll(values(second));
        assertEquals(21, all.size());
    }

    @Test
    public void withoutAppInitTheCloudCallsFail() {
        String androidId = MFAppInfo.androidId;
        // An empty androidId makes both calls fail with code 2 before any request; finally puts
        // the real id back.
        MFAppInfo.androidId = "";
        try {
            save("u", "a", "1");
            assertEquals(Arrays.asList("2 Call appInit first"), pushed);
            assertEquals("2 Call appInit first", query("u", "", 1));
        } finally {
            MFAppInfo.androidId = androidId;
        }
    }

    private static List<String> values(String page) {
        // Drops the leading "d [" and trailing "]" of a query result, so it assumes a one-digit
        // more flag, e.g. "1 [a, b]" gives [a, b].
        return Arrays.asList(page.substring(3, page.length() - 1).split(", "));
    }

    private void save(String uid, String cacheId, String data) {
        MFSdk.getInstance().mfSetCachedataWithCacheId(uid, cacheId, data, new MPushDataCallback() {
            @Override
            public void onSuccess() {
                pushed.add("ok");
            }

            @Override
            public void onFailure(int code, String msg) {
                pushed.add(code + " " + msg);
            }
        });
    }

    /** What a query of the SDK gives: "more [values]", or "code message" on failure. */
    private static String query(String uid, String cacheId, int page) {
        StringBuilder got = new StringBuilder();
        // desc asks for the newest entries first.
        MFSdk.getInstance().mfGetCacheDataWithQuery(uid, cacheId, page, MFSort.desc, new MPullDataCallback() {
            @Override
            public void onSuccess(int more, Object[] data) {
                got.append(more).append(' ').append(Arrays.toString(data));
            }

            @Override
            public void onFailure(int code, String msg) {
                got.append(code).append(' ').append(msg);
            }
        });
        // If neither callback has run by then, the result is the empty string.
        Device.settle();
        return got.toString();
    }
}

/*
 * Runs the start sequence and checks what it produces: prices pushed to the game through
 * window.setGodsPayMessage, a guest user logged in, a token cached under mfToken, and the
 * analytics stub told who the user is. Each later test changes one input to that start: a token
 * already cached from an earlier launch, a stale token, or a server that cannot be reached.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.listener.MInitCallback;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: SDK init from the server, silent login, user info, analytics, prices.
 */
@RunWith(PhoneRunner.class)
public class StartTest {

    @Test
    public void startLogsInAVisitorAndSendsThePricesToTheGame() {
        AppActivity game = Game.start();

        String prices = Game.script("window.setGodsPayMessage(");
        assertNotNull(prices);
        // The JSON is cut out between the first '(' and the last ')'.
        JSONObject map = JSON.parseObject(prices.substring(prices.indexOf('(') + 1, prices.lastIndexOf(')')));
        assertEquals(6, map.size());
        assertEquals("$0.99", map.getString("com.iclocken.doomsimulator.one"));
        assertEquals("$6.99", map.getString("com.iclocken.doomsimulator.noad"));

        assertNotNull(MFAppInfo.UID);
        assertTrue(MFAppInfo.userName.startsWith("guest_"));
        assertEquals(MFAppInfo.userName, MFAppInfo.role);
        assertNotNull(ECache.get(game).getAsString("mfToken"));
        assertTrue(Game.log("stub.ThinkingAnalyticsSDK").contains("[YOUR_TA_APP_ID] identify(" + MFAppInfo.UID + ")"));
        assertTrue(Game.log("stub.ThinkingAnalyticsSDK").contains("[YOUR_TA_APP_ID] login(" + MFAppInfo.userName + ")"));
    }

    @Test
    public void secondStartLogsInWithTheCachedToken() {
        AppActivity first = Game.start();
        String token = ECache.get(first).getAsString("mfToken");
        String uid = MFAppInfo.UID;
        // Clearing the UID means the check below only passes if the second launch logs in again.
        MFAppInfo.UID = null;

        Device.boot();
        Device.launch();

        // a visitor login would have given a fresh token
        assertEquals(token, ECache.get(first).getAsString("mfToken"));
        assertEquals(uid, MFAppInfo.UID);
    }

    @Test
    public void refusedTokenFallsBackToTheVisitorAccount() {
        // Caches a token on the application context before start, so the first login tries it. The
        // server refuses it, and start must still end logged in with a new token.
        ECache.get(org.robolectric.RuntimeEnvironment.getApplication()).put("mfToken", "stale");
        AppActivity game = Game.start();

        assertNotEquals("stale", ECache.get(game).getAsString("mfToken"));
        assertNotNull(MFAppInfo.UID);
        assertNotNull(Game.script("window.setGodsPayMessage("));
    }

    @Test
    public void initThatCannotReachTheServerTellsTheGame() throws IOException {
        AppActivity game = Game.start();
        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves nothing listening, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        RetrofitClient sdk = RetrofitClient.getInstance();
        Object live = ReflectionHelpers.getField(sdk, "retrofit");
        List<String> got = new ArrayList<>();
        try {
            // Swaps the Retrofit instance inside the singleton for one aimed at the closed port.
            // The live one is restored in finally.
            ReflectionHelpers.setField(sdk, "retrofit",
                    ReflectionHelpers.getField(RetrofitClient.getInstance("http://127.0.0.1:" + closedPort), "retrofit"));
            MFSdk.getInstance().MFInit(game, "YOUR_MF_APP_ID", "YOUR_MF_APP_KEY", new MInitCallback() {
                public void onSuccess(String msg) {
                    got.add("success");
                }

                public void onFailed(int code, String msg) {
                    got.add("failed " + code);
                }
            });
            Device.settle();
        } finally {
            ReflectionHelpers.setField(sdk, "retrofit", live);
        }
        // Init reports failure code 101 exactly once and never reports success.
        assertEquals(Collections.singletonList("failed 101"), got);
    }
}

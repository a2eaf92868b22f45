/*
 * Drives the game's pay entry points and the SDK's billing calls, then checks what each left
 * behind: orders in the in-process SdkServer, calls logged by the stub billing client and
 * analytics stubs, the SDK's event cache, and the scripts sent to the game. Every test starts from
 * Game.start(), so a user is logged in and MF.mActivity is set before paying. Tests that change
 * shared static state restore it in a finally block so later tests see the usual start:
 * Device.out, the stub BillingClient's paid flag, MF.mActivity, MFAppInfo.UID and the cached
 * token. Order counts are compared against the count taken after start rather than against a fixed
 * number.
 */
package com.cocos.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.event.EventInApp;
import com.dorvafen.mfsdk.google.BillingManagerNew;
import com.dorvafen.mfsdk.listener.MPaymentCallback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

/**
 * Purchases (order, billing flow, check, consume, reward), prices, and the
 * SDK's googleBilling, getManageSkuPriceInfo and onResume/onPause.
 */
@RunWith(PhoneRunner.class)
public class PurchaseTest {

    /**
     * Product ids known to the stub store and the server. The price test below expects 100z at
     * $4.99 and 20z at $1.99.
     */
    private static final String SKU_100 = "com.iclocken.doomsimulator.100z";
    private static final String SKU_20 = "com.iclocken.doomsimulator.20z";

    @Test
    public void unpaidPurchaseMakesAnOrderRunsTheBridgeAndLeavesTheOrderOpen() {
        AppActivity game = Game.start();
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // Captures what Device prints about started activities. The regex below looks there for
        // the bridge activity, launched with the order id as its extra data.
        Device.out = new PrintStream(report, true);
        try {
            // With the stub's paid flag left false, the billing flow ends as a user cancel, which
            // the assertions below expect.
            AppActivity.callPayOfBuyDiamond100();
            Device.settle();
        } finally {
            // Reset in finally so a failing call does not leave later tests printing into this
            // buffer.
            Device.out = null;
        }

        SdkServer.Order order = lastOrder();
        assertEquals(SKU_100, order.product);
        assertEquals(MFAppInfo.UID, order.user);
        assertFalse(order.paid);
        assertTrue(report.toString(), report.toString().matches(
                "(?s).*Activity: com\\.dorvafen\\.mfsdk\\.google\\.GPBridgeActivity[^\\n]*extraData=" + order.id + "\\b.*"));
        assertTrue(Game.log("stub.BillingClient").stream()
                .anyMatch(m -> m.startsWith("launchBillingFlow(") && m.contains(SKU_100)));
        // The bridge activity has finished, and the game is back on top.
        assertSame(game, Device.top());
        assertTrue(Game.log("onFailed_string").contains("User canceled the purchase."));
        // A cancelled purchase must never reach the game's success handler.
        assertNull(Game.script("window.paySuccess("));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paidPurchaseIsCheckedConsumedCountedOnceAndRewarded() throws Exception {
        Game.start();
        // The stub BillingClient's static paid flag makes the flow return a purchase. It is put
        // back in finally because a static flag would otherwise leak into later tests.
        ReflectionHelpers.setStaticField(BillingClient.class, "paid", true);
        try {
            AppActivity.callPayOfBuyDiamond20();
            Device.settle();
        } finally {
            ReflectionHelpers.setStaticField(BillingClient.class, "paid", false);
        }

        SdkServer.Order order = lastOrder();
        assertEquals(SKU_20, order.product);
        assertTrue("the server's check said ok", order.paid);
        BillingManagerNew billing = BillingManagerNew.getManager();
        BillingClient store = ReflectionHelpers.getField(billing, "mBillingClient");
        // Consuming removes the purchase from the stub store's owned in-app list. An unconsumed
        // purchase would still be listed here and block buying the same item again.
        assertEquals(0, store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size());
        // the SDK keeps its events with the context its billing manager was made with
        Context sdk = billing.getContext();
        // PayEvent holds the ids of orders already counted. A frequency of 1 shows the order was
        // recorded exactly once, however many callbacks reached the SDK.
        List<String> counted = (List<String>) ECache.get(sdk).getAsObject("PayEvent");
        assertEquals(1, Collections.frequency(counted, order.id));
        assertNotNull(Game.script("window.paySuccess()"));
        assertEquals(1, businessEvents(SKU_20));
        assertTrue("$1.99 is 199 cents", Game.log("stub.GameAnalytics").stream()
                .anyMatch(m -> m.startsWith("addBusinessEvent(USD, 199, Pay, " + SKU_20)));

        // Replaying payEvent for the same order id must change nothing: the cached list stays
        // equal and no second business event is logged. This is how duplicate purchase callbacks
        // are kept from being counted twice.
        EventInApp.payEvent(sdk, order.id, new Purchase("{\"productId\":\"" + SKU_20 + "\"}", "sig"), 1.99);
        assertEquals(counted, ECache.get(sdk).getAsObject("PayEvent"));
        assertEquals(1, businessEvents(SKU_20));
    }

    @Test
    public void payingNeedsInitAndLoginFirst() {
        AppActivity game = Game.start();
        int orders = Device.server.orders().size();
        Activity initialised = MF.mActivity;
        String uid = MFAppInfo.UID;
        try {
            // With no activity stored, googleBilling stops at the init check, shows a toast and
            // makes no order.
            MF.mActivity = null;
            MFSdk.getInstance().googleBilling(game, SKU_100, "4.99", "tag", recorder(new ArrayList<>()));
            assertEquals("Please init first!", ShadowToast.getTextOfLatestToast());

            MF.mActivity = initialised;
            // With the activity back but the UID blanked, the game's own pay entry stops at the
            // login check instead.
            MFAppInfo.UID = "";
            AppActivity.callPayOfBuyNoAD();
            assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
            // Settling after both refusals means an order created asynchronously would still show
            // in the count below.
            Device.settle();
        } finally {
            MF.mActivity = initialised;
            MFAppInfo.UID = uid;
        }
        assertEquals(orders, Device.server.orders().size());
    }

    @Test
    public void payingFailsWithoutATokenTheServerKnows() {
        AppActivity game = Game.start();
        int orders = Device.server.orders().size();
        String token = ECache.get(game).getAsString("mfToken");
        List<String> calls = new ArrayList<>();
        try {
            // First call has no cached token and fails with code 1. The second sends a token the
            // server does not recognise and fails with code 2. Neither creates an order.
            ECache.get(game).remove("mfToken");
            MFSdk.getInstance().googleBilling(game, SKU_100, "4.99", "tag", recorder(calls));
            ECache.get(game).put("mfToken", "not-a-token");
            MFSdk.getInstance().googleBilling(game, SKU_100, "4.99", "tag", recorder(calls));
            Device.settle();
        } finally {
            // Puts back the token from start so later tests stay logged in.
            ECache.get(game).put("mfToken", token);
        }
        assertEquals(asList("onFailed(1, Token is empty)", "onFailed(2, unknown token)"), calls);
        assertEquals(orders, Device.server.orders().size());
    }

    @Test
    public void pricesAreTheStoresForKnownSkusOnly() {
        AppActivity game = Game.start();
        Map<String, String> prices = new HashMap<>();
        // One of the three ids is unknown to the store, so the callback map must hold only the two
        // known ones. onField writes any error into the same map, so an error also fails the
        // equality check.
        MFSdk.getInstance().getManageSkuPriceInfo(game,
                new ArrayList<>(asList(SKU_100, "com.iclocken.doomsimulator.none", SKU_20)),
                new MF.OnSkuPriceInfoCallback() {
                    @Override
                    public void onSuccess(Map<String, String> skuMap) {
                        prices.putAll(skuMap);
                    }

                    @Override
                    public void onField(Throwable t) {
                        prices.put("onField", t.getMessage());
                    }
                });
        // Remembers how many scripts were already sent, so only those from getLocalCurrency are
        // checked.
        int from = Game.scripts().size();
        AppActivity.getLocalCurrency();
        Device.settle();

        Map<String, String> known = new HashMap<>();
        known.put(SKU_100, "$4.99");
        known.put(SKU_20, "$1.99");
        assertEquals(known, prices);
        List<String> sent = Game.scripts().subList(from, Game.scripts().size());
        // Exactly one script is sent: the whole price list as a JSON object wrapped in
        // window.setGodsPayMessage(...).
        assertEquals(1, sent.size());
        String script = sent.get(0);
        assertTrue(script, script.startsWith("window.setGodsPayMessage(") && script.endsWith(")"));
        // Parsing both sides compares the prices as maps, so key order in the script does not
        // matter.
        assertEquals(JSON.parseObject("{\"com.iclocken.doomsimulator.achievement\":\"$9.99\","
                        + "\"com.iclocken.doomsimulator.one\":\"$0.99\",\"com.iclocken.doomsimulator.200z\":\"$9.99\","
                        + "\"com.iclocken.doomsimulator.100z\":\"$4.99\",\"com.iclocken.doomsimulator.20z\":\"$1.99\","
                        + "\"com.iclocken.doomsimulator.noad\":\"$6.99\"}"),
                JSON.parseObject(script.substring(script.indexOf('(') + 1, script.length() - 1)));
    }

    @Test
    public void sdkResumeTakesTheActivityAndConnectsTenjin() {
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        Activity before = MF.mActivity;
        try {
            // onResume stores the resumed activity in MF.mActivity and connects the Tenjin stub,
            // whose log line is checked.
            MFSdk.getInstance().onResume(shown);
            assertSame(shown, MF.mActivity);
            assertTrue(Game.log("stub.TenjinSDK").contains("[YOUR_TENJIN_API_KEY] connect()"));
        } finally {
            // onPause and restoring the previous activity keep later tests working with the game's
            // activity.
            MFSdk.getInstance().onPause(shown);
            MF.mActivity = before;
        }
    }

    /**
     * Returns the newest order on the server. Fails with a readable message, not an index error,
     * when there is none.
     */
    private static SdkServer.Order lastOrder() {
        List<SdkServer.Order> orders = Device.server.orders();
        assertFalse("no order on the server", orders.isEmpty());
        return orders.get(orders.size() - 1);
    }

    /**
     * Counts the GameAnalytics business events logged for one SKU. Used to prove a purchase is
     * counted once, even after a replayed payEvent.
     */
    private static long businessEvents(String sku) {
        return Game.log("stub.GameAnalytics").stream()
                .filter(m -> m.startsWith("addBusinessEvent(") && m.contains(sku)).count();
    }

    /**
     * Records each payment result as a string, so a whole sequence of calls can be checked with
     * one assertEquals.
     */
    private static MPaymentCallback recorder(List<String> calls) {
        return new MPaymentCallback() {
            @Override
            public void onSuccess(String orderId) {
                calls.add("onSuccess(" + orderId + ")");
            }

            @Override
            public void onFailed(int code, String msg) {
                calls.add("onFailed(" + code + ", " + msg + ")");
            }
        };
    }
}

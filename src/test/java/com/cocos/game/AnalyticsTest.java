/*
 * Checks that the game's events reach each analytics SDK by reading the messages logged under the
 * stub.TenjinSDK, stub.GameAnalytics and stub.ThinkingAnalyticsSDK tags through Game.log. It also
 * covers MFSdk's log switch, its key configuration calls and the sign-up and login events it sends
 * itself. @After restores the static settings the tests change (the Tenjin key, the game analytics
 * key and secret, the log switch).
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.analytics.AnalyticsInitialize;
import com.dorvafen.mfsdk.tools.MLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's events and the SDK's (its event forms, log switch, analytics keys and its own
 * events).
 */
@RunWith(PhoneRunner.class)
public class AnalyticsTest {

    private static final String TENJIN_KEY = AnalyticsInitialize.tenJinApiKey;

    @After
    public void restoreTheAnalyticsSettings() {
        AnalyticsInitialize.tenJinApiKey = TENJIN_KEY;
        ReflectionHelpers.setStaticField(AnalyticsInitialize.class, "gameKey", null);
        ReflectionHelpers.setStaticField(AnalyticsInitialize.class, "gameSecret", null);
        MFSdk.getInstance().setLogEnable(true);
    }

    @Test
    public void logEventReachesEveryAnalyticsSdk() {
        Game.start();
        // One name-only call gives eventWithName under the Tenjin tag and addDesignEvent under the
        // GameAnalytics tag.
        AppActivity.logEvent("boss_killed");

        assertTrue(tenjin().contains("[" + TENJIN_KEY + "] eventWithName(boss_killed)"));
        assertTrue(gameAnalytics().stream().anyMatch(line -> line.startsWith("addDesignEvent(boss_killed)")));
    }

    @Test
    public void logEvtTracksTheEventWithItsParsedProperties() throws Exception {
        Game.start();
        AppActivity.logEvt("boss_seen");
        AppActivity.logEvt_obj("level_up", "lv-3;coins-20");

        List<String> tracked = Game.log("stub.ThinkingAnalyticsSDK");
        assertTrue(tracked.contains("[YOUR_TA_APP_ID] track(boss_seen, null)"));
        // "lv-3;coins-20" is split on ";" into pairs and on "-" into key and value, giving
        // {"lv":"3","coins":"20"} with string values; the name-only event tracks null properties.
        assertTrue(tracked.contains("[YOUR_TA_APP_ID] track(level_up, {\"lv\":\"3\",\"coins\":\"20\"})"));
    }

    @Test
    public void eventFormsSendTheValueAndLeaveTenjinOutWhenAsked() {
        AppActivity game = Game.start();
        MFSdk.getInstance().configureTenJinApiKey("tj-key");
        // false leaves Tenjin out: of the three events only gems reaches Tenjin, yet all three
        // reach addDesignEvent, with the int value logged as a double (30.0).
        MFSdk.getInstance().logEvent(game, "quiet", false);
        MFSdk.getInstance().logEvent(game, "gems", 30);
        MFSdk.getInstance().logEvent(game, "quiet_gems", 40, false);

        assertEquals(Collections.singletonList("[tj-key] eventWithNameAndValue(gems, 30)"),
                tenjin().stream().filter(line -> line.startsWith("[tj-key] event")).collect(Collectors.toList()));
        List<String> designs = gameAnalytics();
        assertTrue(designs.stream().anyMatch(line -> line.startsWith("addDesignEvent(quiet)")));
        assertTrue(designs.stream().anyMatch(line -> line.startsWith("addDesignEvent(gems, 30.0)")));
        assertTrue(designs.stream().anyMatch(line -> line.startsWith("addDesignEvent(quiet_gems, 40.0)")));
    }

    @Test
    public void setLogEnableSwitchesTheSdkLog() {
        MFSdk.getInstance().setLogEnable(false);
        // With the switch off, MLog.i logs nothing under the MFSdk tag.
        MLog.i("hidden");
        MFSdk.getInstance().setLogEnable(true);
        MLog.i("shown");

        assertEquals(Collections.singletonList("shown"), Game.log("MFSdk"));
    }

    @Test
    public void gameAnalyticsStartsOnlyWithTheKeysConfiguredBeforeMFInit() {
        Game.start();
        // No keys are configured before the first start, so no initialize call is logged.
        assertFalse(gameAnalytics().stream().anyMatch(line -> line.startsWith("initialize(")));

        MFSdk.getInstance().configureGameAnalyticsKeyAndSecret("ga-key", "ga-secret");
        // Launching again runs the SDK's init, which now starts game analytics with the keys set
        // just before.
        Device.launch();
        assertTrue(gameAnalytics().stream().anyMatch(line -> line.startsWith("initialize(") && line.endsWith(", ga-key, ga-secret)")));
    }

    @Test
    public void signUpIsSentOnTheFirstVisitorLoginOnly() {
        Game.start();
        // A second boot and launch of the same visitor: sign_up is sent once in all, login once
        // per launch.
        Device.boot();
        Device.launch();

        assertEquals(1, tenjin().stream().filter(line -> line.endsWith("eventWithName(sign_up)")).count());
        assertEquals(2, tenjin().stream().filter(line -> line.endsWith("eventWithName(login)")).count());
    }

    private static List<String> tenjin() {
        return Game.log("stub.TenjinSDK");
    }

    private static List<String> gameAnalytics() {
        return Game.log("stub.GameAnalytics");
    }
}

/*
 * Starts the game with Game.start and calls the static AppActivity entry points the game uses: the
 * feedback page, the Facebook group and Discord pages, the back key under the open-UI flag, and
 * the tip dialog. Pause and resume are checked too. Results are read from what the app leaves
 * behind: the top activity and its intent, started intents, toasts, dialogs, and the scripts sent
 * to the game as listed by Game.scripts.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.view.MFActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pages, keys, resume and dialog the game asks AppActivity for.
 */
@RunWith(PhoneRunner.class)
public class PagesTest {

    @Test
    public void feedbackOpensTheServersCustomerPageWithTheToken() {
        AppActivity game = Game.start();

        AppActivity.openFeedBack();
        Device.settle();

        MFActivity page = (MFActivity) Device.top();
        // The expected URL joins the server's customer page, the app id, the token the app cached
        // under mfToken, and device_type=0. The page must carry it in extra R and also load it in
        // its WebView.
        String url = "https://example.com/support?app_id=YOUR_MF_APP_ID&token="
                + ECache.get(game).getAsString("mfToken") + "&device_type=0";
        assertEquals(107, page.getIntent().getIntExtra("V", 0));
        assertEquals(url, page.getIntent().getStringExtra("R"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.mf_web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedbackWithoutACustomerUrlOnlyWarns() {
        Device.boot();
        // Boot first so the config exists. customer is removed before start so the app starts with
        // no feedback URL, and finally puts it back for later tests.
        Object customer = Device.server.config().remove("customer");
        try {
            AppActivity game = Game.start();

            AppActivity.openFeedBack();
            Device.settle();

            // No page opens: the game stays the top activity and a toast says why.
            assertSame(game, Device.top());
            assertEquals("This feature is not available yet.", ShadowToast.getTextOfLatestToast());
        } finally {
            Device.server.config().put("customer", customer);
        }
    }

    @Test
    public void groupAndDiscordPagesOpenInTheirAppsOrTheBrowser() {
        Game.start();

        // Only this app is listed, which the app takes for a phone that hides the Facebook app.
        AppActivity.openGroupPage();
        assertEquals("fb://page/YOUR_FACEBOOK_PAGE_ID", lastStarted().getDataString());

        // Installs pile up within this test. With some other app listed but no Facebook app, the
        // web page is opened.
        install("com.example.other");
        AppActivity.openGroupPage();
        assertEquals("https://www.facebook.com/example", lastStarted().getDataString());

        install("com.facebook.katana");
        AppActivity.openGroupPage();
        assertEquals("fb://page/YOUR_FACEBOOK_PAGE_ID", lastStarted().getDataString());

        AppActivity.openDiscordPage();
        assertEquals(Intent.ACTION_VIEW, lastStarted().getAction());
        assertEquals("https://discord.com/invite/example", lastStarted().getDataString());
    }

    @Test
    public void backKeyAndResumeGoToTheGame() {
        AppActivity game = Game.start();
        // Counted first because start may already have sent appOnResume; one pause and resume must
        // add exactly one more.
        int resumes = Collections.frequency(Game.scripts(), "window.appOnResume()");

        Device.pause();
        Device.resume();
        assertEquals(resumes + 1, Collections.frequency(Game.scripts(), "window.appOnResume()"));
        // Pause and resume are also passed on to IronSource and SDKWrapper, as their logs show.
        assertTrue(Game.log("stub.IronSource").contains("onPause(" + game + ")"));
        assertTrue(Game.log("stub.SDKWrapper").contains("onRestart()"));

        try {
            // With the open-UI flag at "1", back asks the game to close its UI and the activity
            // stays.
            AppActivity.setOpenUIMessage("1");
            Device.back();
            assertTrue(Game.scripts().contains("window.closeUI()"));
            assertFalse(game.isFinishing());

            // At "0", back finishes the activity and sends no further closeUI.
            AppActivity.setOpenUIMessage("0");
            Device.back();
            assertTrue(game.isFinishing());
            assertEquals(1, Collections.frequency(Game.scripts(), "window.closeUI()"));
        } finally {
            // The flag is static, so it is reset even when an assert fails.
            AppActivity.setOpenUIMessage("0");
        }
    }

    @Test
    public void tipDialogShowsTheTextAndEachButtonAToast() {
        AppActivity game = Game.start();

        game.tipClick("Level cleared");
        Device.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level cleared", shadowOf(dialog).getMessage());
        // Each button shows a toast that ends with its own label and dismisses the dialog; after
        // the second tap no dialog is left showing.
        Device.tap("是的");
        assertEquals("你点击了是的", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        game.tipClick("Again");
        Device.settle();
        Device.tap("不是");
        assertEquals("你点击了不是", ShadowToast.getTextOfLatestToast());
        assertNull(Device.shownDialog());
    }

    private static void install(String name) {
        // Registers the package with Robolectric's package manager so the app's checks for
        // installed apps find it.
        PackageInfo app = new PackageInfo();
        app.packageName = name;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The newest activity intent the app started (Device consumes only its for-result copies). */
    private static Intent lastStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}

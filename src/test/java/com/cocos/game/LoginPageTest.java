/*
 * Drives the login screens inside MFActivity the way a user would, tapping views by their text and
 * typing into fields by id name, then checks what the game's login callback got, the latest toast,
 * which of the three pages is visible and the cached mfToken. openLoginPage removes the cached
 * token before calling login, and asserts that MFActivity then comes to the top. Tests that change
 * static MFAppInfo fields, the user info or the server host put them back in finally.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.enums.MFHostType;
import com.dorvafen.mfsdk.listener.MLoginCallback;
import com.dorvafen.mfsdk.view.MFActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screens (login, sign-up, rules, the page's look), logout, updateUserInfo, setEnv. */
@RunWith(PhoneRunner.class)
public class LoginPageTest {

    /** What the game's login callback got, in order. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Records "success" with the username from the answer's JSON, or "failed" with the message;
     * last() reads the newest entry.
     */
    private final MLoginCallback callback = new MLoginCallback() {
        public void onSuccess(String json) {
            calls.add("success " + JSON.parseObject(json).getString("username"));
        }

        public void onFailed(int code, String msg) {
            calls.add("failed " + msg);
        }
    };

    @Test
    public void signUpThenAccountLoginReachTheGame() {
        AppActivity game = openLoginPage();
        assertEquals(101, Device.top().getIntent().getIntExtra("V", 0));
        assertShown(R.id.mf_login_page);

        fillSignUp("hero", "secret1", "secret1");
        Device.tap("Sign up");
        assertSame(game, Device.top());
        assertEquals("success hero", last());
        // The UID from sign-up is kept so the later account login can be checked to give the same
        // user.
        String uid = MFAppInfo.UID;

        // Without the cached token, login opens the page again instead of going straight back to
        // the game.
        ECache.get(game).remove("mfToken");
        MFSdk.getInstance().login(game, callback);
        Device.settle();
        Device.type("mf_login_account", "hero");
        Device.type("mf_login_password", "wrong");
        Device.tap("Log in");
        // A wrong password gives a toast and a failed callback, and the page stays on top.
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals("failed wrong account or password", last());
        assertTrue(Device.top() instanceof MFActivity);

        Device.type("mf_login_password", "secret1");
        Device.tap("Log in");
        assertSame(game, Device.top());
        assertEquals("success hero", last());
        assertEquals(uid, MFAppInfo.UID);
        assertNotNull(ECache.get(game).getAsString("mfToken"));
    }

    @Test
    public void signUpAnsweredAfterLeavingThePageStillLogsIn() {
        AppActivity game = openLoginPage();
        fillSignUp("rover", "secret1", "secret1");
        MFActivity page = (MFActivity) Device.top();
        // The click is made without settling, and the fragment is removed with commitNow before
        // Device.settle, so the answer finds the sign-up page already gone.
        page.findViewById(R.id.sign_up).performClick();
        // the sign-up page leaves its screen before the answer comes
        FragmentManager fragments = page.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentByTag("mf_sign_up")).commitNow();
        Device.settle();

        assertSame(game, Device.top());
        assertEquals("success rover", last());
        assertNotNull(ECache.get(game).getAsString("mfToken"));
    }

    @Test
    public void signUpRefusesAPasswordMismatch() {
        AppActivity game = openLoginPage();
        // Mismatched passwords: the callback fails with that message, the sign-up page stays shown
        // and no token is cached.
        fillSignUp("villain", "secret1", "secret2");
        Device.tap("Sign up");

        assertEquals("failed password and confirm_password differ", last());
        assertShown(R.id.mf_sign_up_container);
        assertNull(ECache.get(game).getAsString("mfToken"));
    }

    @Test
    public void rulesPageAndTheBackKeyStepBackToTheGame() {
        AppActivity game = openLoginPage();
        Device.tap("No account yet? Sign up");
        // Text typed before opening the rules page must still be there after the back key returns
        // to sign-up.
        Device.type("account", "typed");
        Device.tap("By signing up you agree to the Terms of Service");
        assertShown(R.id.mf_rule_page);

        // Each back key steps one page: rules to sign-up, sign-up to login, login to the game.
        Device.back();
        assertShown(R.id.mf_sign_up_container);
        assertEquals("typed", ((EditText) Device.top().findViewById(R.id.account)).getText().toString());
        Device.back();
        assertShown(R.id.mf_login_page);
        Device.back();
        assertSame(game, Device.top());
    }

    @Test
    public void loginPageShowsTheGamesTextAndImages() throws Exception {
        File png = File.createTempFile("logo", ".png");
        png.deleteOnExit();
        // A blank 40 by 20 PNG in a temp file; its file: URI serves as background, logo and button
        // logo.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
        // decoded once here first, so the page's loader threads don't pay for loading the decoder
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
        String url = png.toURI().toString();
        MFSdk sdk = MFSdk.getInstance();
        sdk.setLoginButtonText("Play now");
        sdk.setLoginBackground(url);
        sdk.setLoginLogo(url);
        sdk.setLoginButtonLogo(url);
        try {
            openLoginPage();
            Activity page = Device.top();

            Button button = page.findViewById(R.id.mf_login_button);
            assertEquals("Play now", button.getText().toString());
            Drawable icon = button.getCompoundDrawables()[0];
            assertNotNull(icon);
            // The button icon is 24 dp high in pixels, e.g. 36 at a density of 1.5.
            assertEquals(Math.round(24 * page.getResources().getDisplayMetrics().density), icon.getBounds().height());
            for (int id : new int[]{R.id.mf_login_background, R.id.mf_login_logo}) {
                ImageView image = page.findViewById(id);
                assertEquals(View.VISIBLE, image.getVisibility());
                assertNotNull(image.getDrawable());
            }
        } finally {
            // The static page settings are reset to empty even when an assertion fails.
            MFAppInfo.mfLoginButtonText = "";
            MFAppInfo.mfLoginBackground = "";
            MFAppInfo.mfLoginLogo = "";
            MFAppInfo.mfLoginButtonLogo = "";
        }
    }

    @Test
    public void userInfoReachesTheGameHubAndLogoutClearsTheUser() {
        AppActivity game = Game.start();
        String uid = MFAppInfo.UID;
        try {
            // The server name and role appear URL-encoded in the hub's R extra, "Server 7" as
            // "Server%207", followed by the UID and user name.
            MFSdk.getInstance().updateUserInfo("7", "Server 7", "Hero");
            MF.openGameHub();
            Device.settle();
            assertTrue(Device.top().getIntent().getStringExtra("R").endsWith(
                    "&sname=Server%207&role=Hero&uid=" + uid + "&username=" + MFAppInfo.userName));
            // The back key closes the hub before the logout part.
            Device.back();
        } finally {
            MFSdk.getInstance().updateUserInfo("", "", "");
        }

        boolean[] loggedOut = {false};
        // logout runs its callback and clears both MFAppInfo.UID and the cached mfToken.
        MFSdk.getInstance().logout(() -> loggedOut[0] = true);
        Device.settle();
        assertTrue(loggedOut[0]);
        assertNull(MFAppInfo.UID);
        assertNull(ECache.get(game).getAsString("mfToken"));

        // The next started activity is peeked before and after; the same one both times means
        // openGameHub started nothing once logged out.
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        MF.openGameHub();
        Device.settle();
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void setEnvPicksTheServerHost() {
        try {
            MFSdk.getInstance().setEnv(MFHostType.debug);
            // Each host type sets its own base URL; the boot in finally sets the phone up again
            // after the host was changed.
            assertEquals("https://dev.game-sdk.example", RetrofitClient.baseUrl);
            MFSdk.getInstance().setEnv(MFHostType.pro_us_eu);
            assertEquals("https://us.game-sdk.example", RetrofitClient.baseUrl);
            MFSdk.getInstance().setEnv(MFHostType.pro_hk);
            assertEquals("https://hk.game-sdk.example", RetrofitClient.baseUrl);
        } finally {
            Device.boot();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The game started, its cached token gone, and login called: the login page on top. */
    private AppActivity openLoginPage() {
        AppActivity game = Game.start();
        // Removing the cached token makes login show the page; the assertion confirms MFActivity
        // is on top.
        ECache.get(game).remove("mfToken");
        MFSdk.getInstance().login(game, callback);
        Device.settle();
        assertTrue(Device.top() instanceof MFActivity);
        return game;
    }

    /** Opens the sign-up page from the login page and fills in its form. */
    private static void fillSignUp(String account, String password, String rePassword) {
        Device.tap("No account yet? Sign up");
        Device.type("account", account);
        Device.type("password", password);
        Device.type("re_password", rePassword);
        Device.type("email", account + "@example.com");
    }

    /** That page of MFActivity is the one shown. */
    private static void assertShown(int page) {
        // Exactly the given page is visible and the other two are not.
        for (int id : new int[]{R.id.mf_login_page, R.id.mf_sign_up_container, R.id.mf_rule_page}) {
            assertEquals(id == page, Device.top().findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private String last() {
        // null when the callback has not been called yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }
}

/*
 * Checks that a notice in the server's config makes launch show MFNoticeDialog before any login. A
 * notice that isn't forced lets the login go on once it is closed by its button or the back key; a
 * forced one blocks it. startWithNotice puts the notice into Device.server's config after boot and
 * before launch, then returns the dialog shown. Login is judged by MFAppInfo.UID and by whether
 * the script window.setGodsPayMessage( was sent to the game.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.view.MFNoticeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * MFInit with the server's notice: the notice comes before the login.
 */
@RunWith(PhoneRunner.class)
public class NoticeTest {

    private static final String CONTENT = "Maintenance tonight from 2:00 to 4:00.";
    private static final String HREF = "https://example.com/news";

    @Before
    @After
    public void noNotice() {
        // Runs before and after each test: these MFAppInfo fields are static, so a notice or UID
        // left by one test would reach the next.
        MFAppInfo.needNotice = true;
        MFAppInfo.noticeContent = "";
        MFAppInfo.UID = null;
        // Device.server can be null before the first boot, hence the check.
        if (Device.server != null) {
            Device.server.config().remove("notice");
        }
    }

    @Test
    public void noticeComesFirstAndClosingItGoesOnWithTheLogin() {
        // force "0" gives a notice that can be closed.
        Dialog notice = startWithNotice("0");
        assertTrue(notice instanceof MFNoticeDialog);
        assertEquals(CONTENT, ((TextView) notice.findViewById(R.id.mf_notice_content)).getText().toString());
        assertNull(MFAppInfo.UID);
        assertNull(Game.script("window.setGodsPayMessage("));

        // Details opens the href in an activity but leaves the notice up, so the login still
        // waits.
        Device.tap("Details");
        assertEquals(HREF, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getDataString());
        assertTrue(notice.isShowing());

        Device.tap("Close");
        assertFalse(notice.isShowing());
        assertNotNull(MFAppInfo.UID);
        assertNotNull(Game.script("window.setGodsPayMessage("));
    }

    @Test
    public void backKeyClosesTheNoticeAndTheLoginFollows() {
        Dialog notice = startWithNotice("0");

        Device.back();

        assertFalse(notice.isShowing());
        assertNotNull(MFAppInfo.UID);
        assertNotNull(Game.script("window.setGodsPayMessage("));
    }

    @Test
    public void forcedNoticeCannotBeClosedAndNoLoginHappens() {
        // With force "1" the close button is gone and back does nothing, so the login never
        // starts.
        Dialog notice = startWithNotice("1");
        assertEquals(View.GONE, notice.findViewById(R.id.mf_notice_close).getVisibility());

        Device.back();

        assertTrue(notice.isShowing());
        assertNull(MFAppInfo.UID);
        assertNull(Game.script("window.setGodsPayMessage("));
    }

    /** Starts the game with the server giving a notice; the dialog shown. */
    private static Dialog startWithNotice(String force) {
        Device.boot();
        JSONObject notice = new JSONObject();
        notice.put("content", CONTENT);
        notice.put("href", HREF);
        notice.put("force", force);
        Device.server.config().put("notice", notice);
        Device.launch();
        return Device.shownDialog();
    }
}

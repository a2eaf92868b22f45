/*
 * Tests the SDK's floating logo button and its menu together with the store rating dialog, hideNav
 * and group pages. The classes involved are LogoImageView, MenuView and FloatManager. Menu actions
 * are driven by Device.tap on visible text. Each page an item opens is checked as an MFActivity
 * whose intent has 107 under "V" and the page URL under "R"; switching account instead leads to an
 * MFActivity with 101. Views are found among the direct children of the content view, and red dots
 * are found by recording red drawCircle calls. Tests that edit the server config or FloatManager's
 * dot state restore it in finally.
 */
package com.dorvafen.mfsdk.view.floatbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.cocos.game.R;
import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.enums.GroupType;
import com.dorvafen.mfsdk.listener.OnEvaluationDialogClickListener;
import com.dorvafen.mfsdk.view.MFActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The float button and its menu, the store rating, hideNav, the group pages. */
@RunWith(PhoneRunner.class)
public class MenuTest {

    /**
     * Toast shown when a menu item has no page set in the server config.
     */
    private static final String WARN = "This feature is not available yet.";
    /**
     * Ids of the menu's item views in a fixed order, so positions recorded in one pass line up
     * with later checks.
     */
    private static final int[] ITEMS = {R.id.tv_account, R.id.tv_fs, R.id.tv_feedback, R.id.fl_game_hub, R.id.tv_change};

    @Test
    public void menuItemsOpenTheServersPagesAndSwitchAccountLogsOut() {
        Activity game = startWithButton();
        String token = ECache.get(game).getAsString("mfToken");
        // Expected URLs are built from the server config plus the current token, UID and user
        // name. They only match once the start has logged in.
        String[][] items = {
                {"Account", "https://example.com/account?token=" + token + "&device_type=0&app_id=YOUR_MF_APP_ID"},
                {"Fan page", "https://example.com/facebook"},
                {"Feedback", "https://example.com/support?app_id=YOUR_MF_APP_ID&token=" + token + "&device_type=0"},
                {"Game hub", "https://example.com/gamehub?app_id=YOUR_MF_APP_ID&app_name=Game&sname=YOUR_MF_APP_ID&role="
                        + MFAppInfo.userName + "&uid=" + MFAppInfo.UID + "&username=" + MFAppInfo.userName},
        };
        // Each item opens its page. Going back leaves the menu not visible, so every round opens
        // it again with a tap.
        for (String[] item : items) {
            Device.tap("Menu");
            Device.tap(item[0]);
            assertPage(item[1]);
            Device.back();
            assertNotEquals(View.VISIBLE, find(game, MenuView.class).getVisibility());
        }

        // through MF, with the float button hidden
        MFSdk.getInstance().hideFloatButton();
        MF.openUserCenter();
        Device.settle();
        assertPage(items[0][1]);
        Device.back();
        MF.openGameHub();
        Device.settle();
        assertPage(items[3][1]);
        Device.back();

        // Switch account clears the UID and cached token, removes the logo from the content view,
        // and opens an MFActivity with 101 under V.
        MFSdk.getInstance().showFloatButton(game);
        Device.tap("Menu");
        Device.tap("Switch account");
        assertNull(MFAppInfo.UID);
        assertNull(ECache.get(game).getAsString("mfToken"));
        assertNull(find(game, LogoImageView.class));
        assertTrue(Device.top() instanceof MFActivity);
        assertEquals(101, Device.top().getIntent().getIntExtra("V", 0));
    }

    @Test
    public void withoutTheServersPagesTheItemsWarnAndTheHubIsHidden() {
        Device.boot();
        JSONObject config = Device.server.config();
        // Only top-level keys are removed or replaced, so a copy of the top-level map is enough to
        // restore the config.
        JSONObject saved = (JSONObject) config.clone();
        config.remove("user_center");
        config.remove("facebook_page");
        config.remove("customer");
        config.put("gamehub_show", "0");
        try {
            Activity game = startWithButton();
            int toasts = ShadowToast.shownToastCount();
            for (String item : new String[]{"Account", "Fan page", "Feedback"}) {
                Device.tap("Menu");
                Device.tap(item);
                assertSame(game, Device.top());
                // Each item shows exactly one new toast and opens no page.
                assertEquals(++toasts, ShadowToast.shownToastCount());
                assertEquals(WARN, ShadowToast.getTextOfLatestToast());
            }
            Device.tap("Menu");
            // With gamehub_show set to "0", the hub item is hidden altogether rather than warning.
            assertEquals(View.GONE, find(game, MenuView.class).findViewById(R.id.fl_game_hub).getVisibility());

            MF.openUserCenter();
            MF.openGameHub();
            Device.settle();
            assertSame(game, Device.top());
            assertEquals(++toasts, ShadowToast.shownToastCount());
        } finally {
            // clear then putAll restores the config in place, since the object returned by
            // config() is the one edited above.
            config.clear();
            config.putAll(saved);
        }
    }

    @Test
    public void menuItemsShiftOnceWhenTheMenuChangesSides() {
        Activity game = startWithButton();
        MenuView menu = find(game, MenuView.class);
        int width = game.findViewById(android.R.id.content).getWidth();
        // dp42 is how far the items move, in pixels, when the menu flips sides. Density scales it:
        // 42 dp is 42 px at mdpi and 126 px at xxhdpi.
        float dp42 = 42 * game.getResources().getDisplayMetrics().density;
        float[] left = new float[ITEMS.length];

        // Showing at x 0 docks the menu left. Item positions recorded here are the base the shifts
        // are measured from.
        menu.show(0, 100, width);
        for (int i = 0; i < ITEMS.length; i++) {
            left[i] = menu.findViewById(ITEMS[i]).getX();
        }
        assertEquals(0, menu.getLeft());

        int x = width - 10;
        menu.show(x, 100, width);
        // On the right, the menu's left edge is x − menu width + 48 dp. For example, at density 1
        // with x 710 and a 300 px menu, left is 710 − 300 + 48 = 458.
        assertEquals(x - menu.getWidth() + Math.round(48 * game.getResources().getDisplayMetrics().density), menu.getLeft());
        assertShift(menu, left, -dp42);
        // Showing on the same side again must not shift the items a second time.
        menu.show(x, 100, width);
        assertShift(menu, left, -dp42);
        menu.show(width / 2, 100, width); // the middle keeps the side
        assertShift(menu, left, -dp42);

        // Back on the left, the items return to their base positions, again only once.
        menu.show(10, 100, width);
        assertEquals(10, menu.getLeft());
        assertShift(menu, left, 0);
        menu.show(10, 100, width);
        assertShift(menu, left, 0);
    }

    @Test
    public void openingAnItemClearsItsDotAndTheTotalDotFollows() {
        Activity game = startWithButton();
        MenuView menu = find(game, MenuView.class);
        LogoImageView logo = find(game, LogoImageView.class);
        try {
            // Both item dots are on. The logo keeps its single total dot while either item still
            // shows its own dot.
            menu.showRedDot(true, true);
            FloatManager.getInstance().showRedTotal(true);
            assertEquals(1, redCircles(logo).size());

            Device.tap("Menu");
            Device.tap("Feedback");
            Device.back();
            assertEquals(View.INVISIBLE, menu.findViewById(R.id.feedback_red_message).getVisibility());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.game_hub_message).getVisibility());
            // Game hub still has its dot, so the logo still draws one.
            assertEquals(1, redCircles(logo).size());

            Device.tap("Menu");
            Device.tap("Game hub");
            Device.back();
            assertEquals(View.INVISIBLE, menu.findViewById(R.id.game_hub_message).getVisibility());
            // With neither item dot left, the logo draws no red circle.
            assertEquals(0, redCircles(logo).size());

            // Only feedback is marked this time, so opening it clears the logo's dot at once,
            // before going back.
            menu.showRedDot(true, false);
            FloatManager.getInstance().showRedTotal(true);
            Device.tap("Menu");
            Device.tap("Feedback");
            assertEquals(0, redCircles(logo).size());
        } finally {
            // The total flag is reset so later tests start without a dot.
            FloatManager.getInstance().showRedTotal(false);
        }
    }

    /** xxhdpi: LogoImageView's dot is placed in pixels fit for it (at mdpi it lands on the wrong half). */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void draggingTheLogoPastTheMiddleDocksItRightWithItsDotInside() {
        Activity game = startWithButton();
        LogoImageView logo = find(game, LogoImageView.class);
        int width = game.findViewById(android.R.id.content).getWidth();
        FloatManager.getInstance().showRedTotal(true);
        try {
            // Tolerance 0 because docking places the logo on exact edges.
            assertEquals(0, logo.getX(), 0);
            assertDot(logo, true);

            drag(logo, width * 0.3f); // not past the middle: back to the left
            assertEquals(0, logo.getX(), 0);
            drag(logo, width * 0.6f);
            // Past the middle, the logo docks flush to the right edge: x = content width − logo
            // width.
            assertEquals(width - logo.getWidth(), logo.getX(), 0);
            assertDot(logo, false);
            // A drag leaves the menu closed.
            assertNotEquals(View.VISIBLE, find(game, MenuView.class).getVisibility());

            // A long drag back to the left docks the logo at x 0 again, and the dot moves back to
            // the right half.
            drag(logo, -width * 0.8f);
            assertEquals(0, logo.getX(), 0);
            assertDot(logo, true);
        } finally {
            FloatManager.getInstance().showRedTotal(false);
        }
    }

    @Test
    public void storeRatingFollowsTheServersSwitch() {
        Activity game = start();
        List<String> calls = new ArrayList<>();
        // Shows the rating dialog on whatever activity is on top and records each listener call.
        Runnable rate = () -> MFSdk.getInstance().showEvaluationDialog(Device.top(), "Enjoying it?", "Rate us",
                "Rate", "Later", new OnEvaluationDialogClickListener() {
                    public void onEvaluate(float rating) {
                        calls.add("evaluate " + rating);
                    }

                    public void onCancel() {
                        calls.add("cancel");
                    }

                    public void onUnopened() {
                        calls.add("unopened");
                    }
                });

        // With the server's rating switch on, a null package opens the game's own store page in
        // the com.android.vending app.
        MF.evaluateByStore(game, null);
        assertEquals("market://details?id=com.cocos.game", lastStarted().getDataString());
        assertEquals("com.android.vending", lastStarted().getPackage());

        rate.run();
        Device.settle();
        ((RatingBar) Device.shownDialog().findViewById(R.id.mf_evaluation_rating)).setRating(4);
        Device.tap("Rate");
        rate.run();
        Device.tap("Later");
        rate.run();
        Device.back();
        assertEquals(Arrays.asList("evaluate 4.0", "cancel", "cancel"), calls);
        assertNull(Device.shownDialog());

        // Once logged out, the dialog is not shown and the user is told to log in.
        MFSdk.getInstance().logout(null);
        Device.settle();
        rate.run();
        Device.settle();
        assertNull(Device.shownDialog());
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());

        // put returns the old value, which finally puts back. assess_ctrl "0" turns store rating
        // off.
        Object assess = Device.server.config().put("assess_ctrl", "0");
        try {
            game = start();
            Intent before = lastStarted();
            MF.evaluateByStore(game, "com.example.game");
            assertSame(before, lastStarted());
            rate.run();
            Device.settle();
            assertNull(Device.shownDialog());
            // With rating off, the listener gets onUnopened in place of a dialog.
            assertEquals("unopened", calls.get(calls.size() - 1));
        } finally {
            Device.server.config().put("assess_ctrl", assess);
        }
    }

    @Test
    public void hideNavHidesTheBarsAndGroupPagesOpen() {
        Activity game = start();

        // hideNav sets these six flags on the window's decor view.
        MF.hideNav(game);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                game.getWindow().getDecorView().getSystemUiVisibility());

        // Group pages open their configured links: the facebook one as an app link, discord as a
        // web link.
        MFSdk.getInstance().openGroupPage(game, GroupType.facebook);
        assertEquals("fb://page/YOUR_FACEBOOK_PAGE_ID", lastStarted().getDataString());
        MFSdk.getInstance().openGroupPage(game, GroupType.discord);
        assertEquals("https://discord.com/invite/example", lastStarted().getDataString());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity start() {
        // Boots the device and launches the game activity, without the float button.
        Device.boot();
        return Device.launch();
    }

    /** The game started, and its float button shown and laid out. */
    private static Activity startWithButton() {
        Activity game = start();
        MFSdk.getInstance().showFloatButton(game);
        Device.settle();
        return game;
    }

    /**
     * Checks the top activity is an MFActivity page: 107 under V and the expected URL under R.
     */
    private static void assertPage(String url) {
        assertTrue(Device.top() instanceof MFActivity);
        assertEquals(107, Device.top().getIntent().getIntExtra("V", 0));
        assertEquals(url, Device.top().getIntent().getStringExtra("R"));
    }

    /**
     * Each item's x must equal its base plus shift, within half a pixel to allow for rounding.
     */
    private static void assertShift(MenuView menu, float[] left, float shift) {
        for (int i = 0; i < ITEMS.length; i++) {
            assertEquals(left[i] + shift, menu.findViewById(ITEMS[i]).getX(), 0.5f);
        }
    }

    /** The dot is in the top half, on the side away from the edge the logo is docked to. */
    private static void assertDot(LogoImageView logo, boolean dockedLeft) {
        List<float[]> dots = redCircles(logo);
        assertEquals(1, dots.size());
        assertTrue("dot x " + dots.get(0)[0], dockedLeft == dots.get(0)[0] > logo.getWidth() / 2f);
        assertTrue("dot y " + dots.get(0)[1], dots.get(0)[1] < logo.getHeight() / 2f);
    }

    /** The centres of the red circles the view draws. */
    private static List<float[]> redCircles(View view) {
        List<float[]> circles = new ArrayList<>();
        // A Canvas subclass that records only drawCircle calls with pure red paint. All other
        // drawing goes to a scratch bitmap the size of the view.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getColor() == Color.RED) {
                    circles.add(new float[]{cx, cy});
                }
            }
        };
        view.draw(canvas);
        return circles;
    }

    /** A finger on the view, moved by dx, let go. */
    private static void drag(View view, float dx) {
        // Starts at the view's centre. The finger moves in two halves, then lifts at the full
        // offset; all events share one timestamp.
        float x = view.getX() + view.getWidth() / 2f;
        float y = view.getY() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dx / 2},
                {MotionEvent.ACTION_MOVE, dx}, {MotionEvent.ACTION_UP, dx}}) {
            MotionEvent event = MotionEvent.obtain(t, t, (int) step[0], x + step[1], y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Settles so positions are read after the drop has been handled.
        Device.settle();
    }

    /**
     * Looks only at direct children of the content view, where the float views are added. Returns
     * null when none matches, which the switch-account check relies on.
     */
    private static <T extends View> T find(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    private static Intent lastStarted() {
        // Returns the next started activity recorded by the application, without removing it from
        // the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}

/*
 * Checks the SDK's share calls end to end. Each share starts an activity for a result from the
 * game. The result is handed back through MFSdk.shareResults to the MShareCallback passed in, here
 * the field that appends what it hears to got. LINE shares are plain view intents using request
 * code 2001. A Facebook share goes through the Facebook SDK's own activity, whose real result is
 * fed back.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.listener.MShareCallback;
import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * Sharing to LINE and Facebook, and the share results.
 */
@RunWith(PhoneRunner.class)
public class ShareTest {

    /**
     * Results in the order they arrive. JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();
    private final MShareCallback callback = new MShareCallback() {
        @Override
        public void onSuccess() {
            got.add("success");
        }

        @Override
        public void onFailure(String msg) {
            got.add("failure: " + msg);
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }
    };

    @Test
    public void textGoesToLineAndItsResultIsASuccess() {
        AppActivity game = Game.start();
        // With no share callback stored, a result only logs the null case under the SHARE tag.
        ReflectionHelpers.setField(MFSdk.getInstance(), "shareCallback", null);
        MFSdk.getInstance().shareResults(2001, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("ShareCallback is null"), Game.log("SHARE"));

        // The text is form-encoded into the share link: spaces become +, & becomes %26 and %
        // becomes %25.
        MFSdk.getInstance().shareTextToLine(game, "Day 3 & 100% alive", callback);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://line.me/R/share?text=Day+3+%26+100%25+alive", started.intent.getDataString());
        assertEquals(2001, started.requestCode);

        // A result for the LINE request code counts as a success even when the result code is
        // RESULT_CANCELED.
        MFSdk.getInstance().shareResults(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("success"), got);

        // another screen's result, with no Facebook share run, is not a share's
        ReflectionHelpers.setField(MFSdk.getInstance(), "callbackManager", null);
        // Request code 9002 with the Facebook callback manager cleared reaches no callback, so got
        // keeps its single entry.
        MFSdk.getInstance().shareResults(9002, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("success"), got);
    }

    @Test
    public void imageGoesToLineAsTheFileOfItsMediaStoreRow() {
        AppActivity game = Game.start();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "score.jpg");
        // A MediaStore row is made so the share can turn the image Uri into a file path through
        // the DATA column.
        Uri image = game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor row = game.getContentResolver().query(image, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }

        MFSdk.getInstance().shareImageToLine(game, image, callback);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The link carries the row's file path, not the content Uri.
        assertEquals("https://line.me/R/share?image=" + path, started.intent.getDataString());
        assertEquals(2001, started.requestCode);
    }

    @Test
    public void facebookWithoutItsAppReportsTheFailureThroughShareResults() {
        AppActivity game = Game.start();
        // Nothing is reported at once; the failure only arrives with the activity result.
        MFSdk.getInstance().shareImageToFacebook(game, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callback);
        assertEquals(Collections.emptyList(), got);

        // the share dialog's screen, run as Android would, hands its result back to the game
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Building FacebookActivity from the started intent runs the share dialog, which finishes
        // at once with an error result in place of showing a share screen.
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        assertTrue(facebook.isFinishing());
        MFSdk.getInstance().shareResults(started.requestCode, shadowOf(facebook).getResultCode(),
                shadowOf(facebook).getResultIntent());

        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("failure: Unable to show the provided content"));
    }
}

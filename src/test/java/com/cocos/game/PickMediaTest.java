/*
 * Fills the phone's media store with two images and a video of known modified times, opens
 * PickMediaActivity on them and drives its grid by taps. The picker's list is read from its
 * private data field, and its views are found by resource name through id. Only one item is chosen
 * at a time. Tapping an item checks it and unchecks the rest, a second tap unchecks it, and
 * confirm shows only while something is chosen. Confirm returns the chosen Uri.
 * DateUtils.formatSeconds is checked on its own.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cocos.game.start.Device;
import com.cocos.game.start.PhoneRunner;
import com.dorvafen.mfsdk.entry.MediaFileInfo;
import com.dorvafen.mfsdk.tools.DateUtils;
import com.dorvafen.mfsdk.view.media.PickMediaActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * PickMediaActivity lists the phone's images and videos, newest first, and returns the one chosen.
 */
@RunWith(PhoneRunner.class)
public class PickMediaTest {

    private Uri oldImage;
    private Uri video;
    private Uri newImage;
    private Activity pick;
    private RecyclerView grid;

    /** Two images and a video on the phone, then the picker opened on them. */
    private void open() {
        Device.boot();
        // Modified times 1000, 2000 and 3000 fix the expected order newest first: newImage, video,
        // oldImage, with images and videos in one list.
        oldImage = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", 1000);
        video = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 2000);
        newImage = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.jpg", 3000);

        // setup takes the activity through create, start and resume; the grid is read only after
        // settling.
        pick = Robolectric.buildActivity(PickMediaActivity.class).setup().get();
        Device.settle();
        grid = pick.findViewById(id("mf_recycler"));
    }

    @Test
    public void listsNewestFirstAndReturnsTheOneChosen() {
        open();
        List<Uri> listed = new ArrayList<>();
        // data is private and read by reflection; its Uris give the order the grid shows.
        for (MediaFileInfo item : ReflectionHelpers.<List<MediaFileInfo>>getField(pick, "data")) {
            listed.add(item.getUri());
        }
        assertEquals(Arrays.asList(newImage, video, oldImage), listed);
        // Position 1 is the video: its 125400 ms is 125 whole seconds, or 2 minutes 5 seconds,
        // shown as 02:05.
        assertEquals("02:05", ((TextView) item(1).findViewById(id("mf_item_media_duration"))).getText().toString());

        tap(0);
        assertTrue(checkBox(0).isChecked());
        assertEquals(View.VISIBLE, pick.findViewById(id("btn_confirm")).getVisibility());

        // Tapping a second item moves the choice instead of adding to it.
        tap(1);
        assertFalse(checkBox(0).isChecked());
        assertTrue(checkBox(1).isChecked());

        // Confirm finishes with RESULT_OK and puts the chosen Uri in the result intent.
        pick.findViewById(id("btn_confirm")).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(video, shadowOf(pick).getResultIntent().getData());
    }

    @Test
    public void aCameraTileInTheListShowsAndTappingItChoosesNoFile() {
        open();
        // An empty MediaFileInfo at position 0 stands for the camera tile. The real items shift
        // down one, so position 1 is now newImage.
        ReflectionHelpers.<List<MediaFileInfo>>getField(pick, "data").add(0, new MediaFileInfo());
        grid.getAdapter().notifyDataSetChanged();
        Device.settle();
        tap(1);
        assertEquals(View.VISIBLE, pick.findViewById(id("btn_confirm")).getVisibility());

        // Tapping the tile clears the file choice and hides confirm.
        tap(0);
        assertFalse(checkBox(1).isChecked());
        assertEquals(View.GONE, pick.findViewById(id("btn_confirm")).getVisibility());
    }

    @Test
    public void confirmWithNothingChosenAsksForAChoice() {
        open();
        tap(2);
        // The second tap on the same item unchecks it.
        tap(2);
        assertFalse(checkBox(2).isChecked());
        assertEquals(View.GONE, pick.findViewById(id("btn_confirm")).getVisibility());

        // performClick still runs the listener of the hidden button, which takes the
        // nothing-chosen branch: a toast and no finish.
        pick.findViewById(id("btn_confirm")).performClick();
        assertFalse(pick.isFinishing());
        assertEquals("Please choose a photo or video first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatSecondsGivesMinutesAndSecondsThenHours() {
        assertEquals("00:00", DateUtils.formatSeconds(0));
        // Negative seconds show as 00:00.
        assertEquals("00:00", DateUtils.formatSeconds(-5));
        assertEquals("00:59", DateUtils.formatSeconds(59));
        assertEquals("01:00", DateUtils.formatSeconds(60));
        assertEquals("59:59", DateUtils.formatSeconds(3599));
        // From 3600 seconds on, hours are added and not wrapped at 24: 26*3600+184 = 93784 seconds
        // gives 26:03:04.
        assertEquals("01:00:00", DateUtils.formatSeconds(3600));
        assertEquals("26:03:04", DateUtils.formatSeconds(26 * 3600 + 184));
    }

    private static Uri add(Uri collection, String name, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.SIZE, 2048L);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // Only names ending in .mp4 get a duration, 125400 ms.
        if (name.endsWith(".mp4")) {
            values.put(MediaStore.Video.Media.DURATION, 125400L);
        }
        // Returns the new row's Uri, which the picker must hand back on confirm.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    private void tap(int position) {
        item(position).performClick();
        // Settles after each click so the checkboxes and confirm button reflect it before the test
        // reads them.
        Device.settle();
    }

    private View item(int position) {
        // Throws NullPointerException if no holder is laid out at that position.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private CheckBox checkBox(int position) {
        return item(position).findViewById(id("mf_item_media_checkbox"));
    }

    private int id(String name) {
        // Looks up the id by name in the picker's package. getIdentifier gives 0 for an unknown
        // name, and findViewById then returns null.
        return pick.getResources().getIdentifier(name, "id", pick.getPackageName());
    }
}

/*
 * Drives an Android app under Robolectric the way a device and its user would, and prints what the
 * app shows. boot starts SdkServer once per process, points RetrofitClient at it, registers the
 * media provider and resets the shared static state: the stack of screens and the counts of toasts
 * and dialogs already printed. launch and every user action (back, tap, type, media, pause,
 * resume) end in settle, which runs the main looper, follows activity starts and finishes, and
 * prints new toasts and dialogs until the looper and the server have been quiet for QUIET_MS. boot
 * is meant to come before launch, and the actions need a screen on the stack.
 */
package com.cocos.game.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.mfsdk.client.RetrofitClient;
import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.mov.QuickTimeDirectory;
import com.drew.metadata.mp4.Mp4Directory;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

/**
 * Plays the device around the app: the server stand-in on loopback, the activity stack (the
 * app's own activities that are started get launched, a finished one goes and the one below
 * resumes), the keys, taps and typing of a user, its media store, and a report of what the app
 * shows.
 */
public final class Device {

    /** How long the main looper and the network must be quiet for the app to count as settled. */
    private static final long QUIET_MS = 300;
    /**
     * settle stops after this much real time even if the app never goes quiet, and it returns
     * without an error, so the caller goes on with whatever state was reached.
     */
    private static final long SETTLE_BOUND_MS = 20000;

    /**
     * Kept across boot calls, so only the first boot starts a server and later ones reuse it.
     */
    public static SdkServer server;
    /** Where the report goes; null prints nothing (the tests read the same through the log). */
    public static PrintStream out;

    /**
     * The last element is the top screen. push adds screens and followActivities removes them, but
     * it never removes the bottom one.
     */
    private static final List<Screen> stack = new ArrayList<>();
    /**
     * Indexes into Robolectric's lists of shown toasts and dialogs. report prints only entries at
     * or past them, so each entry is printed once until boot resets them to zero.
     */
    private static int toastsSeen;
    private static int dialogsSeen;

    /**
     * One started activity, the activity that started it, and its request code. A null caller or a
     * negative code means no result is delivered when it finishes.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private Device() {
    }

    /**
     * Starts the server stand-in (once a process) and points the SDK at it.
     */
    public static void boot() {
        if (server == null) {
            server = SdkServer.start();
        }
        // Set on every boot, so SDK calls made after boot reach the local server.
        RetrofitClient.baseUrl = server.url();
        // "media" is the MediaStore authority, so the app's content resolver queries on MediaStore
        // URIs reach MediaStoreByKind.
        Robolectric.setupContentProvider(MediaStoreByKind.class, "media");
        // Only drops the references; activities from an earlier run are not paused or destroyed
        // here.
        stack.clear();
        toastsSeen = 0;
        dialogsSeen = 0;
        // When out is null, ShadowLog.stream keeps whatever it had.
        if (out != null) {
            ShadowLog.stream = new LogFilter(out);
        }
    }

    /**
     * Launches the manifest's launcher activity as the home screen does, and lets it settle.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
        // push then fails with a NullPointerException.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null caller and code -1, because the launcher screen returns no result to anyone.
        push(intent, null, -1);
        settle();
        // Unchecked: if T does not match the launched class, the ClassCastException surfaces where
        // the caller assigns the result.
        return (T) top();
    }

    public static Activity top() {
        // Null on an empty stack. back, pause, resume, tap, type and screen use the top without
        // checking for this.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the main looper until it and the network stay quiet, starting and closing activities
     * as the app asks, within a bound.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Measured with now(), which is real time, because Robolectric's clock does not move on
        // its own.
        long deadline = now() + SETTLE_BOUND_MS;
        long quietSince = now();
        while (now() < deadline) {
            boolean busy = false;
            // Idling runs every message posted to the main looper, including ones posted while it
            // runs.
            if (!looper.isIdle()) {
                looper.idle();
                busy = true;
            }
            // Started or finished activities count as work even when the looper was already idle,
            // since a new screen's setup can post more messages.
            busy |= followActivities();
            // Runs on every pass, so a toast shown and hidden within one settle is still printed;
            // Robolectric's shown lists keep past entries.
            report();
            // Asks the server whether it has been idle for QUIET_MS, so a request still in flight
            // keeps settle looping.
            if (server != null && !server.idleFor(QUIET_MS)) {
                busy = true;
            }
            long now = now();
            // For example, if the last busy pass is at t=1000 ms, quiet passes follow about every
            // 10 ms and settle returns at the first quiet pass with now at 1300 or later.
            if (busy) {
                quietSince = now;
            } else if (now - quietSince >= QUIET_MS) {
                return;
            }
            sleep(10);
        }
    }

    /** Starts the app's own activities it asked for; closes the finished one on top. */
    private static boolean followActivities() {
        boolean changed = false;
        // Robolectric hands them out newest first
        List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
        // Drains Robolectric's queue of started intents. Inserting each at index 0 restores the
        // start order: if the app started A and then B, the queue gives B then A, the list becomes
        // [A, B], and B ends up on top.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            starts.add(0, next);
        }
        for (ShadowActivity.IntentForResult started : starts) {
            print("Activity: " + describe(started.intent));
            // Only explicit intents for this package's declared activities are pushed. Others are
            // only printed, such as the ACTION_VIEW link that MFNoticeDialog opens, which has no
            // component.
            if (ownActivity(started.intent) != null) {
                // The caller is the top when the push happens, so for two starts in one pass, the
                // second one's caller is the first one just pushed.
                push(started.intent, top(), started.requestCode);
                changed = true;
            }
        }
        Activity top = top();
        // Only the top screen is checked, one per pass. A finishing screen below it stays until it
        // becomes the top on a later pass.
        if (top != null && top.isFinishing() && stack.size() > 1) {
            Screen gone = stack.remove(stack.size() - 1);
            ShadowActivity shadow = shadowOf(gone.controller.get());
            // The shadow was taken before this line, and the result code and intent are read from
            // it afterwards.
            gone.controller.pause().stop().destroy();
            // A plain startActivity reaches Robolectric with request code -1, so only
            // startActivityForResult starts get a result back.
            if (gone.caller != null && gone.requestCode >= 0) {
                int code = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                print("Result of " + gone.controller.get().getClass().getSimpleName() + ": "
                        + code + (data != null && data.getData() != null ? " " + data.getData() : ""));
                // Delivers the result to the caller's onActivityResult with the finished screen's
                // original intent.
                shadowOf(gone.caller).receiveResult(gone.controller.getIntent(), code, data);
            }
            // The screen underneath was only paused by push, so resuming it brings it back to the
            // foreground.
            stack.get(stack.size() - 1).controller.resume();
            changed = true;
        }
        return changed;
    }

    /**
     * Returns non-null only for an explicit component in this app's package that the package
     * manager knows. The ActivityInfo itself is only used as a yes or no.
     */
    private static ActivityInfo ownActivity(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return null;
        }
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void push(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            // The old top is paused before the new one is built, as Android pauses the old
            // activity before the new one starts. It is not stopped.
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Screen(controller, caller, requestCode));
        // setup takes the new activity through create, start, resume and making it visible.
        controller.setup();
    }

    /** Prints the toasts and dialogs shown since the last report. */
    private static void report() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The shown text is read by reflection from the toast shadow's field named "text".
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            print("Toast: " + text);
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            print("Dialog: " + describe(dialogs.get(dialogsSeen)));
        }
    }

    // ---------------------------------------------------------------- what a user does

    /** The back key, down and up, on the top screen. */
    public static void back() {
        // A showing dialog takes the back key first. Dialog.onBackPressed cancels only a
        // cancelable dialog, so a forced MFNoticeDialog stays up, while a normal one is cancelled
        // and its cancel listener goes on to autoLogin.
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The app goes to the background. */
    public static void pause() {
        // Stops the top screen. resume below calls restart before resume, and that order expects
        // this stopped state.
        stack.get(stack.size() - 1).controller.pause().stop();
        settle();
    }

    /** The app comes back. */
    public static void resume() {
        stack.get(stack.size() - 1).controller.restart().resume();
        settle();
    }

    /** Touches the visible view, or the shown dialog's button, with that text (or description). */
    public static void tap(String text) {
        // The first shown view, depth first, whose text or content description equals the given
        // text exactly.
        View view = findText(screenView(), text);
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows \"" + text + "\"");
        }
        // Climbs from a plain label to its parent while that parent is clickable, for example from
        // a TextView inside a clickable row. It stops at any view that is clickable itself or has
        // a click listener.
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View
                && ((View) view.getParent()).isClickable()) {
            view = (View) view.getParent();
        }
        // Both events go to the view itself, so an OnTouchListener on it, such as FloatManager's
        // logo listener, sees a DOWN and an UP at the same point and takes them as a tap.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        settle();
    }

    private static void touch(View view, int action) {
        // Both events use the view's centre in its own coordinates, with down and event times of
        // 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types into the field of that id name on the top screen. */
    public static void type(String idName, String text) {
        Activity top = top();
        // The id name is resolved in the app's package, giving 0 when no such id exists. The field
        // is then searched in the shown dialog, if there is one, or else in the top screen.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View field = id == 0 ? null : screenView().findViewById(id);
        if (!(field instanceof EditText)) {
            throw new IllegalArgumentException("No field " + idName);
        }
        ((EditText) field).setText(text);
        settle();
    }

    /**
     * Puts a photo or video file of this machine on the phone's media store, as a camera or a
     * download does: its name, size and date, and a video's duration read from its MP4 or
     * QuickTime header.
     */
    public static void media(String path) throws Exception {
        File file = new File(path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        // && binds tighter than ||: the file is rejected if it is not a file, if it has no MIME
        // type, or if that type is neither image nor video.
        if (!file.isFile() || mime == null || !mime.startsWith("image/") && !mime.startsWith("video/")) {
            throw new IllegalArgumentException("Not a photo or video file: " + path);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // MediaStore dates are in seconds, while lastModified gives milliseconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (mime.startsWith("video/")) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            // The MP4 header is tried first and the QuickTime one only when there is no MP4
            // directory. If neither has a duration, the video is rejected.
            Directory header = metadata.getFirstDirectoryOfType(Mp4Directory.class);
            int tag = Mp4Directory.TAG_DURATION_SECONDS;
            if (header == null) {
                header = metadata.getFirstDirectoryOfType(QuickTimeDirectory.class);
                tag = QuickTimeDirectory.TAG_DURATION_SECONDS;
            }
            Rational seconds = header == null ? null : header.getRational(tag);
            if (seconds == null) {
                throw new IllegalArgumentException("No MP4 or QuickTime duration in " + path);
            }
            // Seconds as a Rational become rounded milliseconds; 12.5 s gives 12500.
            values.put(MediaStore.Video.Media.DURATION, Math.round(seconds.doubleValue() * 1000));
        }
        // Prints the URI of the new row, or null if the provider refused the insert.
        print("Media: " + RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values));
        settle();
    }

    /** Prints the top screen's visible views: class, id name, text. */
    public static void screen() {
        print("Screen: " + (shownDialog() != null ? shownDialog().getClass().getSimpleName()
                : top().getClass().getSimpleName()));
        printViews(screenView(), "  ");
    }

    /**
     * Robolectric's list also keeps dismissed dialogs, so it is walked from the newest and only
     * one still showing is returned.
     */
    public static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Everything the user can touch: the shown dialog's window if there is one, otherwise the top
     * activity's.
     */
    private static View screenView() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private static View findText(View view, String text) {
        // isShown is false for a view whose own visibility or any ancestor's hides it, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // && binds before ||, so a content description match counts for any view, not only a
        // TextView.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printViews(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        // The indent passed down never grows, so the report is a flat list. Only views that have
        // an id name or show text are printed.
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // a generated id has no name
            }
        }
        // A TextView always counts as having text, so an empty one prints as "".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view.getContentDescription() != null ? " \"" + view.getContentDescription() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            print(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }

    // ---------------------------------------------------------------- report

    public static void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        // Gives the component's class name, or the action for an implicit intent, then the data
        // URI and every extra as key=value.
        s.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                s.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return s.toString();
    }

    private static String describe(Dialog dialog) {
        // Gives an AlertDialog as "title | message" followed by each visible button label in
        // brackets. Any other dialog gives its class name and the non-empty texts of its visible
        // views, in view order.
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            StringBuilder s = new StringBuilder();
            s.append(shadowOf(alert).getTitle()).append(" | ").append(shadowOf(alert).getMessage());
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) {
                    s.append(" [").append(alert.getButton(which).getText()).append(']');
                }
            }
            return s.toString();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return dialog.getClass().getSimpleName() + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Checks only the view's own visibility; the hidden parents of an invisible subtree
        // already stop the walk there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * MediaStore as on a phone: Robolectric's FakeMediaProvider answers the image and the video
     * collections alike with every file; this keeps each collection to its own kind, within the caller's selection.
     */
    public static class MediaStoreByKind extends ContentProvider {
        /**
         * All storage and the rest of the provider calls go to this FakeMediaProvider unchanged.
         * Only query adds a filter.
         */
        private final ContentProvider files = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            // attachInfo gives the inner provider this provider's context, with no ProviderInfo.
            files.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String kind = uri.getPathSegments().get(1).equals("images") ? "image/%" : "video/%";
            // The caller's selection is wrapped in brackets so an OR in it cannot get past the
            // kind filter. With selection "_size > ?" and args ["0"] for images, the query is
            // "mime_type LIKE ? AND (_size > ?)" with ["image/%", "0"].
            String where = selection == null ? "mime_type LIKE ?" : "mime_type LIKE ? AND (" + selection + ")";
            String[] all = new String[1 + (args == null ? 0 : args.length)];
            all[0] = kind;
            if (args != null) {
                System.arraycopy(args, 0, all, 1, args.length);
            }
            return files.query(uri, projection, where, all, sort);
        }

        @Override
        public String getType(Uri uri) {
            return files.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return files.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return files.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return files.update(uri, values, selection, args);
        }
    }

    /** Real time: Robolectric's clock inside the sandbox stands still. */
    private static long now() {
        return java.time.Clock.systemUTC().millis();
    }

    private static void sleep(long ms) {
        // Keeps the interrupt flag set for the caller; settle does not check it and goes on
        // looping until it is quiet or out of time.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lets through the log lines of the engine bridge ("JS") and of the stand-ins ("stub."). */
    private static class LogFilter extends PrintStream {
        LogFilter(PrintStream target) {
            // Autoflush is on, so every kept line is written out at once.
            super(target, true);
        }

        @Override
        public void println(Object stackTraceLine) {
            // the stack traces that come with log lines: left out
        }

        @Override
        public void println(String line) {
            // Expects ShadowLog lines such as "I/JS: hello", with a one-letter level and a slash
            // at index 1; the tag runs from index 2 to the first ": ". "I/JS: hello" prints "JS:
            // hello", "D/stub.pay: ok" prints "[stub.pay] ok", and every other tag is dropped.
            int slash = line.indexOf('/');
            int colon = line.indexOf(": ");
            if (slash != 1 || colon < 0) {
                return;
            }
            String tag = line.substring(2, colon);
            if (tag.equals("JS")) {
                super.println("JS: " + line.substring(colon + 2));
            } else if (tag.startsWith("stub.")) {
                super.println("[" + tag + "] " + line.substring(colon + 2));
            }
        }
    }
}

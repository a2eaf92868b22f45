// Stand-in for Google Play Games Services sign-in (play-services-games-v2, not served by the
// registry): one local player per process, signed out until signIn(); answers are real Tasks
// completed on the main looper, and every call is logged under "stub.PlayGames".
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

/**
 * Entry point to the Play Games clients.
 */
public final class PlayGames {
    static final String TAG = "stub.PlayGames";

    /** The one local player, made on first sign-in; its id stays for the process. */
    private static Player player;
    private static boolean signedIn;

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        Log.i(TAG, "getGamesSignInClient(" + activity + ")");
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        Log.i(TAG, "getPlayersClient(" + activity + ")");
        return new PlayersClient();
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    /** Signs the local player in, making it on first use. */
    static synchronized Player signIn() {
        if (player == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder id = new StringBuilder("g");
            for (int i = 0; i < 20; i++) {
                id.append(random.nextInt(10));
            }
            player = new Player(id.toString());
        }
        signedIn = true;
        return player;
    }

    /** The signed-in player, or null. */
    static synchronized Player currentPlayer() {
        return signedIn ? player : null;
    }

    /** Sets the task's result on the main looper. */
    static <T> void completeLater(final TaskCompletionSource<T> source, final T result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "-> result " + result);
            source.setResult(result);
        });
    }

    /** Fails the task on the main looper. */
    static <T> void failLater(final TaskCompletionSource<T> source, final Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "-> failure " + e);
            source.setException(e);
        });
    }
}

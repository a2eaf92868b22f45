// Stand-in for Google Play Games Services sign-in (play-services-games-v2, not served by the
// registry): tells and changes whether the local player is signed in.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * From PlayGames.getGamesSignInClient.
 */
public class GamesSignInClient {
    GamesSignInClient() {
    }

    /** Whether the player is signed in now. */
    public Task<AuthenticationResult> isAuthenticated() {
        Log.i(PlayGames.TAG, "isAuthenticated()");
        TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
        PlayGames.completeLater(source, new AuthenticationResult(PlayGames.isSignedIn()));
        return source.getTask();
    }

    /** Signs the local player in, on the main looper; the result is authenticated. */
    public Task<AuthenticationResult> signIn() {
        Log.i(PlayGames.TAG, "signIn()");
        final TaskCompletionSource<AuthenticationResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Player player = PlayGames.signIn();
            Log.i(PlayGames.TAG, "-> signed in " + player);
            source.setResult(new AuthenticationResult(true));
        });
        return source.getTask();
    }
}

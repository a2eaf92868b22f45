// Stand-in for Google Play Games Services players (play-services-games-v2, not served by the
// registry): gives the signed-in local player.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * From PlayGames.getPlayersClient.
 */
public class PlayersClient {
    PlayersClient() {
    }

    /** The signed-in player; fails with an ApiException (SIGN_IN_REQUIRED) when nobody is. */
    public Task<Player> getCurrentPlayer() {
        Log.i(PlayGames.TAG, "getCurrentPlayer()");
        TaskCompletionSource<Player> source = new TaskCompletionSource<>();
        Player player = PlayGames.currentPlayer();
        if (player != null) {
            PlayGames.completeLater(source, player);
        } else {
            PlayGames.failLater(source, new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No player is signed in")));
        }
        return source.getTask();
    }
}

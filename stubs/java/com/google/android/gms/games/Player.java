// Stand-in for Google Play Games Services players (play-services-games-v2, not served by the
// registry): a player, known by its id.
package com.google.android.gms.games;

/**
 * A Play Games player.
 */
public class Player {
    private final String playerId;

    Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }

    @Override
    public String toString() {
        return "Player{playerId=" + playerId + "}";
    }
}

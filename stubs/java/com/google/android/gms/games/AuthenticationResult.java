// Stand-in for Google Play Games Services sign-in (play-services-games-v2, not served by the
// registry): the answer of a sign-in check.
package com.google.android.gms.games;

/**
 * Whether the player is authenticated.
 */
public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String toString() {
        return "AuthenticationResult{authenticated=" + authenticated + "}";
    }
}

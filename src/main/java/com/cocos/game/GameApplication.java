package com.cocos.game;

import android.app.Application;

import com.dorvafen.mfsdk.MFSdk;

/**
 * The game's Application: sets the SDK up (push token, AppsFlyer, device ids, Firebase) before
 * AppActivity calls MFInit with the same app id.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MFSdk.getInstance().appInit(this, "YOUR_MF_APP_ID");
    }
}

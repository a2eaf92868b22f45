package com.cocos.game.start;

import android.provider.Settings;

import java.util.Random;

import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;

/**
 * The app's process as Android starts it: the device has an ANDROID_ID, the manifest's content
 * providers are created before Application.onCreate, and the VM is Dalvik's, so Retrofit and
 * OkHttp choose their Android platform and deliver callbacks on the main thread.
 */
public class PhoneEnvironment extends AndroidTestEnvironment {

    public PhoneEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
                                      AndroidManifest appManifest) {
        System.setProperty("java.vm.name", "Dalvik");
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        super.setUpApplicationState(tmpDirName, configuration, appManifest);
    }
}

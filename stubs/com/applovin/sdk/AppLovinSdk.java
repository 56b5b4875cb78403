// Stand-in for the AppLovin MAX ad SDK (an ad service, not rebuilt here): initialising it only
// calls the listener back.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public void setMediationProvider(String provider) {
    }

    public void initializeSdk(SdkInitializationListener listener) {
        listener.onSdkInitialized();
    }
}

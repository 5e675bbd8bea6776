package com.bravimex.webapp.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravimex.apps.library.AppPromotion;

/** The app as installed from another store, for @Config(application = ...). */
public class StoreApps {

    /** A device with the Play Store app, so the Play edition stays on store "2". */
    public static class PlayStore extends WebAppApplication {
        @Override
        public void onCreate() {
            ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
            marketLinks.addDataScheme("market");
            shadowOf(getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(getPackageManager()).addIntentFilterForActivity(store, marketLinks);
            super.onCreate();
        }
    }

    /** The Amazon Appstore edition: store "3". */
    public static class Amazon extends WebAppApplication {
        private AppPromotion amazonConfig;

        @Override
        public void onCreate() {
            super.onCreate();
            amazonConfig = new AppPromotion(this, "Peacemaker", "1042", "1.0", getPackageName(), "3", "Peacemaker",
                    "peacemaker-api-key", null);
        }

        @Override
        public AppPromotion getAppConfig() {
            return amazonConfig;
        }
    }
}

package com.bravimex.webapp.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bravimex.apps.library.AppPromotion;

/** The app as installed from another store, for @Config(application = ...). */
public class StoreApps {

    /** Makes the Play Store app present, as on a device that has it. */
    public static void installPlayStore(Context context) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        // Only a query with an equal intent finds this entry.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), store);
    }

    /** A device with the Play Store app, so the Play edition stays on store "2". */
    public static class PlayStore extends WebAppApplication {
        @Override
        public void onCreate() {
            // Installs the store before super.onCreate, so it is already present during the app's
            // startup.
            installPlayStore(this);
            super.onCreate();
        }
    }

    /** The Amazon Appstore edition: store "3". */
    public static class Amazon extends WebAppApplication {
        private AppPromotion amazonConfig;

        @Override
        public void onCreate() {
            super.onCreate();
            // Built after super.onCreate, so getAppConfig returns null until onCreate has run.
            amazonConfig = new AppPromotion(this, "Peacemaker", "1042", "1.0", getPackageName(), "3", "Peacemaker",
                    "peacemaker-api-key", null);
        }

        @Override
        public AppPromotion getAppConfig() {
            return amazonConfig;
        }
    }
}

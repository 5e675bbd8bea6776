package com.bravimex.apps.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * The side menu's categories entry ("Latest Updates" unless the web app named the current
 * category): offers the app's page on its store, where its latest updates are listed. The store
 * links are those of AppPromotion: the vendor store by appId, other stores by package name.
 * Constructing it shows the dialog.
 */
public class CategoriesDialog {

    public CategoriesDialog(final FragmentActivity activity, String title, String platform, String appId, boolean cancelable, boolean dark) {
        // The vendor store link by appId applies to every platform other than "2", "3" and "7".
        String storeLink = "https://store.acme-soft.example/app.php?app=" + appId;
        // These platforms open their own store scheme by package name instead.
        if (platform.contentEquals("2")) {
            storeLink = "market://details?id=" + activity.getPackageName();
        }
        if (platform.contentEquals("3")) {
            storeLink = "amzn://app/android?p=" + activity.getPackageName();
        }
        if (platform.contentEquals("7")) {
            storeLink = "sam://details?id=" + activity.getPackageName();
        }
        final String link = storeLink;

        int theme = R.style.Theme_AppCompat_Light_Dialog_Alert;
        if (dark) {
            theme = R.style.Theme_AppCompat_Dialog_Alert;
        }

        // The light alert theme is the default; dark switches to the dark one.
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(activity, theme);
        lBuilder.setTitle(title != null ? title : "Latest Updates");
        lBuilder.setMessage("See the latest updates of " + activity.getString(R.string.app_name) + " on its store page.");
        lBuilder.setCancelable(cancelable);
        lBuilder.setPositiveButton(activity.getString(StringIds.dialog_ok_option),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                });
        // A null listener only closes the dialog.
        lBuilder.setNegativeButton(activity.getString(StringIds.dialog_soft_no), null);
        lBuilder.create().show();
    }
}

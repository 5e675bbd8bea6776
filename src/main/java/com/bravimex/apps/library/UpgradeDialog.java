/*
 * Builds a one-button alert that names a feature and the app. newInstance only stores both names
 * in the arguments; the caller must show the returned fragment itself.
 */
package com.bravimex.apps.library;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user that a feature needs the premium upgrade of the app. It only informs: the
 * upgrade itself is started elsewhere.
 */
public class UpgradeDialog extends DialogFragment {

    public static UpgradeDialog newInstance(String featureName, String appName) {
        UpgradeDialog dialog = new UpgradeDialog();

        Bundle args = new Bundle();
        args.putString("featureName", featureName);
        args.putString("appName", appName);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Premium Upgrade");
        // For example, "Cloud Sync" and "Notes" give "The Cloud Sync feature requires the premium
        // upgrade of Notes."
        builder.setMessage("The " + args.getString("featureName") + " feature requires the premium upgrade of "
                + args.getString("appName") + ".");
        // With a null listener the button only closes the dialog.
        builder.setPositiveButton(getString(StringIds.dialog_ok_option), null);
        return builder.create();
    }
}

/*
 * Shows an alert whose texts, theme and button colour all come from the fragment's arguments.
 * show() packs the values into a Bundle and shows the fragment under the tag "dialog".
 * onCreateDialog reads them back, picks the light or dark alert theme, adds the second button only
 * when its label is not "0", and tints both buttons once the dialog is on screen. Keeping
 * everything in the arguments lets a recreated fragment rebuild the same dialog.
 */
package com.bravimex.apps.library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

/**
 * A message with an ok button and an optional second button; both only close it.
 */
public class MessageDialog extends DialogFragment {

    /**
     * color is the buttons' text colour and secondText the second button's label; "0" leaves out
     * either.
     */
    public static void show(AppCompatActivity activity, boolean dark, String color, String title, String message, String okText, String secondText) {
        MessageDialog dialog = new MessageDialog();

        // The keys written here must match the ones onCreateDialog reads; a mismatched key yields
        // false or null there.
        Bundle args = new Bundle();
        args.putBoolean("dark", dark);
        args.putString("color", color);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("okText", okText);
        args.putString("secondText", secondText);
        dialog.setArguments(args);

        // Other code finds the shown fragment through findFragmentByTag("dialog").
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The light alert theme is the default; the dark one is used only when "dark" was true.
        int theme = R.style.Theme_AppCompat_Light_Dialog_Alert;
        if (args.getBoolean("dark")) {
            theme = R.style.Theme_AppCompat_Dialog_Alert;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), theme);
        builder.setTitle(args.getString("title"));
        builder.setMessage(args.getString("message"));
        // A null listener leaves the button with AlertDialog's default behaviour, which only
        // dismisses the dialog.
        builder.setPositiveButton(args.getString("okText"), null);
        // The label is compared with contentEquals, so secondText must not be null; "0" means a
        // single-button dialog.
        if (!args.getString("secondText").contentEquals("0")) {
            builder.setNegativeButton(args.getString("secondText"), null);
        }
        final AlertDialog dialog = builder.create();

        final String color = args.getString("color");
        if (!color.contentEquals("0")) {
            // The buttons can only be fetched after the dialog is shown, so tinting waits for
            // onShow. The colour must be one Color.parseColor accepts, such as "#F44336", or it
            // throws there.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(color));
                }
            });
        }

        return dialog;
    }
}

package com.bravimex.apps.library;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

/**
 * Fan mail is written in the feedback form, which sends it to the developer.
 */
public class FanMail {

    /**
     * The activity must be a FragmentActivity, since the form is a DialogFragment.
     */
    public static void compose(Activity activity, String appName) {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        // The form uses TV mode when the device runs in television UI mode.
        boolean tvMode = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        final FeedbackDialog dialog = FeedbackDialog.newInstance(activity.getString(R.string.ape_market_id),
                activity.getString(R.string.current_platform), null, tvMode);
        // The app name is built into the prompt shown in the form.
        final String info = "Tell me what you like about " + appName + "!";
        dialog.setDismissListener(new FeedbackDialog.FeedbackDialogListener() {
            @Override
            public void onFinished() {
                dialog.setInfoText(info);
            }
        });
        // Throws ClassCastException unless the activity is a FragmentActivity.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "fanmail");
    }
}

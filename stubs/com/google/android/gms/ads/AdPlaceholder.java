// Part of the plain stand-ins for Google Mobile Ads (play-services-ads before 20.0) and Facebook
// Audience Network: the placeholder that their ads show instead of a served ad, a label with the word "Ad".
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdPlaceholder {

    private AdPlaceholder() {
    }

    public static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /**
     * Opens a full ad as a dialog with a close button; onClosed runs when it is dismissed.
     */
    public static Dialog showDialog(Context context, DialogInterface.OnDismissListener onClosed) {
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int height = Math.round(250 * context.getResources().getDisplayMetrics().density);
        layout.addView(label(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(onClosed);
        dialog.show();
        return dialog;
    }
}

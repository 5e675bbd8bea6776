// Part of the plain stand-in for Facebook Audience Network (audience-network-sdk): the placeholder
// that its ads show instead of a served ad, a label with the word "Ad".
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AdPlaceholder {

    private AdPlaceholder() {
    }

    static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /**
     * Opens a full ad as a dialog with a close button.
     */
    static void showDialog(Context context) {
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
        dialog.show();
    }
}

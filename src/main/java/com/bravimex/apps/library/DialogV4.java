package com.bravimex.apps.library;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * A message dialog with an optional image, an optional slider with a text under it and the buttons
 * added through addButton. OnReadyListener fires once the views exist; the buttons, image and
 * slider are added from there. A button reports its result value, a cancel reports null, once.
 */
public class DialogV4 extends DialogFragment {

    private OnResultListener resultListener = null;
    private OnSliderListener sliderListener = null;
    private OnReadyListener readyListener = null;
    /**
     * Lets only one result through: a button click or a cancel, whichever comes first.
     */
    private boolean reported = false;

    private LinearLayout buttonBar;
    private ImageView imageView;
    private SeekBar slider;
    private TextView sliderTextView;
    private String sliderText = null;
    private int sliderMin = 0;
    private int sliderStep = 1;

    public static DialogV4 newInstance(String title, String message, boolean dark, String color) {
        DialogV4 dialog = new DialogV4();

        // The light theme is the default; dark switches to the dark one.
        int style = android.R.style.Theme_DeviceDefault_Light_Dialog;
        if (dark) {
            style = android.R.style.Theme_DeviceDefault_Dialog;
        }
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, style);

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("color", color);
        dialog.setArguments(args);

        return dialog;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    public void setOnSliderListener(OnSliderListener listener) {
        this.sliderListener = listener;
    }

    public void setOnReadyListener(OnReadyListener listener) {
        this.readyListener = listener;
    }

    /**
     * The listeners are not restored with a re-created fragment, so nothing would add its buttons
     * or take its result: it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && resultListener == null) {
            // Turning off the dialog before dismissing keeps an empty window from showing.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_v4, container, false);
        Bundle args = getArguments();

        TextView titleView = v.findViewById(R.id.dialog_v4_title);
        String title = args.getString("title");
        // A null title hides the title bar, though its colour is still applied to the hidden view.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        String color = args.getString("color");
        if (color != null) {
            titleView.setBackgroundColor(ThemeUtils.parseThemeColor(color));
            titleView.setTextColor(Color.parseColor(ThemeUtils.getContrastColor(color)));
        }

        TextView messageView = v.findViewById(R.id.dialog_v4_message);
        String message = args.getString("message");
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        buttonBar = v.findViewById(R.id.dialog_v4_buttons);
        imageView = v.findViewById(R.id.dialog_v4_image);
        sliderTextView = v.findViewById(R.id.dialog_v4_slider_text);
        // Applies slider text that was set before the view existed.
        if (sliderText != null) {
            setSliderText(sliderText);
        }

        slider = v.findViewById(R.id.dialog_v4_slider);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves report here. setSlider reports its programmatic value itself.
                if (fromUser) {
                    reportSlider();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView, so the button bar, image and slider views are set by the
        // time onReady adds to them.
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or outside touch reports null. report ignores it if a button has already
        // reported.
        report(null);
    }

    /**
     * Adds a button that reports resultValue and closes the dialog. A color that Color can parse
     * sets the label's colour; any other value leaves the theme's colour.
     */
    public void addButton(String label, String color, final String resultValue) {
        // buttonBar is null until onCreateView, so this must be called from onReady or later.
        Button button = new Button(buttonBar.getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(label);
        if (color != null) {
            try {
                button.setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(resultValue);
                // Reports before closing. dismiss does not call onCancel, so no null follows.
                dismiss();
            }
        });
        buttonBar.addView(button);
    }

    /**
     * A path that is neither http(s) nor a data URI is an image of the bundled web app.
     */
    public void setImage(String path) {
        String usePath = path;
        if (!usePath.startsWith("http") && !usePath.startsWith("data")) {
            usePath = "assets://html5/app/" + usePath;
        }
        imageView.setVisibility(View.VISIBLE);
        InfoDialog.displayImage(usePath, imageView);
    }

    /**
     * Shows the slider from min to max in steps of rate (1 when rate is not positive), set to
     * defaultValue (min when it is null or not a number), and reports that value at once.
     */
    public void setSlider(int min, int max, int rate, String defaultValue) {
        sliderMin = min;
        // A rate of 1 or more also avoids dividing by zero below.
        sliderStep = rate > 0 ? rate : 1;
        int value = min;
        if (defaultValue != null) {
            try {
                // Decimal defaults are rounded, so "7.6" gives 8.
                value = Math.round(Float.parseFloat(defaultValue));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Integer division snaps values down to a step. For example, min 10, max 52 and rate 5
        // give a max of 8, so the top value is 50. A default of 27 gives progress 3, reported as
        // 25.
        slider.setMax((max - min) / sliderStep);
        slider.setProgress((value - min) / sliderStep);
        slider.setVisibility(View.VISIBLE);
        // Reports the starting value even though the user did not move the slider.
        reportSlider();
    }

    /**
     * Kept until the view exists when called earlier.
     */
    public void setSliderText(String text) {
        sliderText = text;
        if (sliderTextView != null) {
            sliderTextView.setText(text);
            sliderTextView.setVisibility(View.VISIBLE);
        }
    }

    private void reportSlider() {
        if (sliderListener != null) {
            // Maps progress back to a value. With min 10 and step 5, progress 3 reports 25.
            sliderListener.onSliderChanged(sliderMin + slider.getProgress() * sliderStep);
        }
    }

    private void report(String result) {
        if (reported) {
            return;
        }
        reported = true;
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    public interface OnResultListener {
        void onResult(String resultValue);
    }

    public interface OnSliderListener {
        void onSliderChanged(int value);
    }

    public interface OnReadyListener {
        void onReady();
    }
}

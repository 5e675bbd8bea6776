/*
 * Builds its view in onCreateView, where the three sliders share one listener that calls
 * updatePreview on every change. getColor formats the three slider positions as hex and feeds both
 * the preview and the Ok button, which passes the result to the listener set through
 * setOnColorSelectedListener and then dismisses.
 */
package com.bravimex.apps.library;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Picks a colour with red, green and blue sliders over a preview, starting from black. Ok reports
 * it as "#rrggbb" in lowercase hex; a cancel reports nothing.
 */
public class ColorPickerDialog extends DialogFragment {

    private OnColorSelectedListener colorListener = null;
    private SeekBar red;
    private SeekBar green;
    private SeekBar blue;
    private TextView preview;

    public ColorPickerDialog() {
        // Theme 0 keeps the default dialog theme; only the title is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.color_picker_dialog, container, false);

        preview = v.findViewById(R.id.color_picker_preview);
        red = v.findViewById(R.id.color_picker_red);
        green = v.findViewById(R.id.color_picker_green);
        blue = v.findViewById(R.id.color_picker_blue);

        SeekBar.OnSeekBarChangeListener sliderListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for changes made in code too, since fromUser is not checked.
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red.setOnSeekBarChangeListener(sliderListener);
        green.setOnSeekBarChangeListener(sliderListener);
        blue.setOnSeekBarChangeListener(sliderListener);
        // Run once so the preview shows the sliders' starting colour before any slider moves.
        updatePreview();

        v.findViewById(R.id.color_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorListener != null) {
                    colorListener.onColorSelected(getColor());
                }
                dismiss();
            }
        });

        return v;
    }

    private String getColor() {
        // Each channel becomes two lowercase hex digits: red 255, green 128 and blue 0 give
        // "#ff8000", which Color.parseColor in updatePreview accepts.
        return String.format("#%02x%02x%02x", red.getProgress(), green.getProgress(), blue.getProgress());
    }

    private void updatePreview() {
        String color = getColor();
        preview.setBackgroundColor(Color.parseColor(color));
        // The label's colour is the one ThemeUtils.getContrastColor returns for the same hex
        // string, and the label shows that string.
        preview.setTextColor(Color.parseColor(ThemeUtils.getContrastColor(color)));
        preview.setText(color);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }
}

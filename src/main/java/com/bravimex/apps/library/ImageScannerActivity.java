package com.bravimex.apps.library;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the image scanner layout and stays open until the user acts, because touches outside the
 * window do not finish it.
 */
public class ImageScannerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bravimex.apps.library.LayoutIds.activity_image_scanner);

        // Do not allow this to be canceled by tapping outside
        setFinishOnTouchOutside(false);
    }
}

/*
 * Shows a screen with a toolbar titled "Scanner", installed as the action bar, and a floating
 * button whose tap shows a long Snackbar.
 */
package com.bravimex.webapp.core;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravimex.guns.peacemaker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class ScanningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Scanner");
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snackbar.make searches up from the tapped view for a suitable parent. The null
                // listener makes the Snackbar hide its action button, so only the message shows.
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }
}

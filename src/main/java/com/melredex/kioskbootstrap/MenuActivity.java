/*
 * Admin menu shown after a correct password, with three buttons that each end by finishing the
 * menu: one only closes it, one opens the fixed browser address and one opens system Settings.
 */
package com.melredex.kioskbootstrap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class MenuActivity extends Activity {


    static final String BROWSER_URL = "http://kiosk-home.example";

    /**
     * Same fullscreen setup as the bootstrap; it must come before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        final Button startAppButton = findViewById(R.id.start_app_btn);
        startAppButton.setOnClickListener(new View.OnClickListener() {
            // Only finishes the menu; no activity is started here.
            public void onClick(View v) {
            	MenuActivity.this.finish();
            }
        });

        final Button startBrowserButton = findViewById(R.id.start_browser_btn);
        startBrowserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The address is parsed on each click, and the menu closes right after the viewer
                // is started.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_URL)));
                MenuActivity.this.finish();
            }
        });

        final Button settingsButton = findViewById(R.id.settings_btn);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                MenuActivity.this.finish();
            }
        });

    }
}

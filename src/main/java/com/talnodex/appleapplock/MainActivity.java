/*
 * Home screen, opened after an unlock: its entries open app locking, themes and settings, and its
 * back key opens the exit screen.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; called afterwards, Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        findViewById(R.id.txtLockApps).setOnClickListener(this);
        findViewById(R.id.txtThemes).setOnClickListener(this);
        findViewById(R.id.txtSettings).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the three views registered in onCreate send clicks here, and each opens its own
        // screen on top of this one.
        switch (view.getId()) {
            case R.id.txtLockApps:
                startActivity(new Intent(this, AppListActivity.class));
                break;
            case R.id.txtThemes:
                startActivity(new Intent(this, ThemeActivity.class));
                break;
            case R.id.txtSettings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, BackActivity.class));
        // finish takes the home screen off the back stack, so the exit screen replaces it rather
        // than sitting above it.
        finish();
    }
}

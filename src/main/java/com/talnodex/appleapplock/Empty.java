/*
 * Reads the "hidden" flag from the "time" preferences; when it is false or absent, opens
 * PasscodeActivity and closes itself, and when it is true the activity stays open with no layout.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

public class Empty extends Activity {

    /**
     * Public and static, and reassigned to the "time" preferences on every onCreate.
     */
    public static SharedPreferences prefs;
    boolean isHide;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE);
        isHide = prefs.getBoolean("hidden", false);
        Log.d("isHIde HIde", "onCreate: "+isHide);
        if (!isHide) {
            startActivity(new Intent(Empty.this,PasscodeActivity.class));
            finish();
        }

    }


}

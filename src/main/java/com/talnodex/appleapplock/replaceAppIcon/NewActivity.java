/*
 * Only inflates the activity_new layout; the icon screens enable a component by this class's name
 * when "weather" is picked.
 */
package com.talnodex.appleapplock.replaceAppIcon;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talnodex.appleapplock.R;

public class NewActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
    }
}

package com.talnodex.appleapplock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class LockActivity extends Activity {
    public static final String TAG = LockActivity.class.getName();

    protected TextView messageView;
    // view containing the pattern
    protected LockPatternView lockPatternView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void findMessageView(int viewId) {
        messageView = (TextView)findViewById(viewId);
    }

    // initialize a pattern given the resource view
    protected void bindLockPatternView(int viewId) {
        // link the attribute to the lock pattern view
        lockPatternView = (LockPatternView)findViewById(viewId);
        // disable haptic feedback
        lockPatternView.setTactileFeedbackEnabled(false);
    }
}

/*
 * Lets the user set a new unlock pattern in two passes: draw it, press the continue button, then
 * draw it again to confirm. The continue button's text marks the stage: while it reads
 * continue_to_next, a new drawing replaces the recorded one; after the first press it reads
 * confirm, and each drawing is compared with the recorded one by hash. PatternListener passes each
 * finished drawing to validatePattern, which enables the button only for a valid first pattern or
 * a matching second one. Confirming writes the pattern hash and related settings to the default
 * shared preferences and closes the screen.
 */
package com.talnodex.appleapplock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talnodex.appleapplock.LockPatternView.DisplayMode;
import com.talnodex.appleapplock.LockPatternView.PatternCell;

import java.util.ArrayList;
import java.util.List;

public class InsertPatternActivity extends LockActivity {

    /**
     * Its text and enabled state drive the two stages.
     */
    private Button continueButton;
    /**
     * The pattern recorded in the first pass; null until a drawing of at least 4 cells is
     * accepted, and reset to null when drawing starts again during the first stage.
     */
    private List<PatternCell> patternCells;

    private final LockPatternView.OnPatternListener patternListener = new PatternListener();
    SharedPreferences prefs;
    SharedPreferences.Editor passEditor;
    /**
     * settingsPrefs and prefs both open the default shared preferences, so "pat" written through
     * patternEditor lands in the same store as "pass" and "bg".
     */
    SharedPreferences settingsPrefs;
    SharedPreferences.Editor patternEditor;

    Button cancelButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.insert_pattern);
        RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.patternBg);

        settingsPrefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        patternEditor=settingsPrefs.edit();

        // Themes 0 to 5 map to theme_1_bg through theme_6_bg; any other value leaves the layout's
        // own background.
        if(AppConstants.selectedTheme==0) {
            relativeLayout.setBackgroundResource(R.drawable.theme_1_bg);
        }else if(AppConstants.selectedTheme==1){
            relativeLayout.setBackgroundResource(R.drawable.theme_2_bg);
        }else if(AppConstants.selectedTheme==2){
            relativeLayout.setBackgroundResource(R.drawable.theme_3_bg);
        }else if(AppConstants.selectedTheme==3){
            relativeLayout.setBackgroundResource(R.drawable.theme_4_bg);
        }else if(AppConstants.selectedTheme==4){
            relativeLayout.setBackgroundResource(R.drawable.theme_5_bg);
        }else if(AppConstants.selectedTheme==5){
            relativeLayout.setBackgroundResource(R.drawable.theme_6_bg);
        }

        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        passEditor=prefs.edit();
        // messageView and lockPatternView are not declared here; they are LockActivity fields that
        // every handler below uses.
        findMessageView(R.id.lock_text_info);
        bindLockPatternView(R.id.lock_pattern_view);
        continueButton = (Button) findViewById(R.id.insert_pattern_continue);


        cancelButton=(Button)findViewById(R.id.insert_pattern_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertPatternActivity.this.finish();
                overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press: the button still reads continue_to_next, so the recorded pattern is
                // kept, the view is cleared, and the button becomes a disabled confirm button that
                // waits for the second drawing.
                if (getString(R.string.continue_to_next).equals(continueButton.getText())) {
                    lockPatternView.clearPattern();
                    messageView.setText(R.string.redraw_pattern_to_confirm_message);
                    continueButton.setText(R.string.confirm);
                    continueButton.setEnabled(false);
                } else {
                    // Second press (the button reads confirm and is enabled only after a matching
                    // redraw): only the hash from PatternUtils.patternToHash is stored under
                    // "pass", not the cells; "bg" is set to 2 and "pat" to the current theme
                    // index.
                    passEditor.putString("pass", PatternUtils.patternToHash(patternCells));
                    passEditor.commit();
                    passEditor.putInt("bg",2);
                    passEditor.commit();   patternEditor.putInt("pat",AppConstants.selectedTheme);
                    patternEditor.commit();
                    InsertPatternActivity.this.finish();
                    overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
                }
            }
        });

        messageView.setText(R.string.draw_pattern_and_press_continue);
        lockPatternView.setOnPatternListener(patternListener);
    }

    private void validatePattern(final List<PatternCell> patternCells) {
        // A drawing needs at least 4 cells: a 3-cell drawing marks the view Wrong and leaves the
        // button disabled, as onPatternStart left it.
        if (patternCells.size() < 4) {
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            messageView.setText(R.string.connect_4dots_message);
        } else {
            // A null pattern means this is the first pass: the cells are copied into a new list
            // and the button is enabled so the user can move on.
            if (this.patternCells == null) {
                this.patternCells = new ArrayList<PatternCell>();
                this.patternCells.addAll(patternCells);
                messageView.setText(R.string.pattern_record_message);
                continueButton.setEnabled(true);
            } else {
                // The second pass compares hashes: equal hashes enable the confirm button;
                // anything else disables it and shows Wrong.
                if (PatternUtils.patternToHash(this.patternCells).equals(PatternUtils.patternToHash(patternCells))) {
                    messageView.setText(R.string.your_new_unlock_pattern_message);
                    continueButton.setEnabled(true);
                } else {
                    messageView.setText(R.string.redraw_pattern_to_confirm_message);
                    continueButton.setEnabled(false);
                    lockPatternView.setDisplayMode(DisplayMode.Wrong);
                }
            }
        }
    }

    class PatternListener implements LockPatternView.OnPatternListener {

        @Override
        public void onPatternStart() {
            // Each new stroke resets the display to Correct and disables the button until
            // validatePattern accepts the finished drawing.
            lockPatternView.setDisplayMode(DisplayMode.Correct);
            continueButton.setEnabled(false);

            // The recorded pattern is discarded only in the first stage, so redrawing there starts
            // over; in the confirm stage it is kept for comparison.
            if (getString(R.string.continue_to_next).equals(continueButton.getText())) {
                patternCells = null;
            }
        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(final List<PatternCell> patternCells, final MotionEvent event) {

        }

        @Override
        public void onPatternDetected(final List<PatternCell> patternCells) {
            validatePattern(patternCells);

        }
    }

    public void confirmButtonAction(View view) {

    }

    public void cancelButtonAction(View view) {
    }

    @Override
    public void onBackPressed() {
       InsertPatternActivity.this.finish();
        overridePendingTransition(R.anim.aright_in, R.anim.aleft_out);
        super.onBackPressed();


    }
}

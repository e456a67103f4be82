/*
 * Tests pattern lock end to end. A theme is picked from ThemeActivity's Pattern tab, and the same
 * pattern is drawn twice in InsertPatternActivity. That stores the pattern's hash as "pass" and
 * the theme position as "bg" in default preferences. PasscodeActivity then shows that theme and
 * unlocks only with that pattern. draw turns dot numbers into touch events over the pad's 3x3
 * grid, and cells turns the same numbers into the cell list that PatternUtils hashes;
 * PatternUtilsTest reuses cells.
 */
package com.talnodex.appleapplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talnodex.appleapplock.launcher.AppLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import io.karim.MaterialTabs;

@RunWith(AppTestRunner.class)
public class PatternLockTest {

    /**
     * Dots are numbered row by row from 0 to 8, so these seven are the top row, the centre and the
     * bottom row.
     */
    static final int[] Z = {0, 1, 2, 4, 6, 7, 8};

    static List<LockPatternView.PatternCell> cells(int... dots) {
        List<LockPatternView.PatternCell> list = new ArrayList<>();
        // Dot d lies in row d / 3 and column d % 3, so dot 5 is row 1, column 2.
        for (int d : dots) list.add(LockPatternView.PatternCell.of(d / 3, d % 3));
        return list;
    }

    static void draw(LockPatternView view, int... dots) {
        // One timestamp serves every event of the gesture.
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Aims at the centre of the dot's cell; on a 300 px wide pad, dot 4 gives x = 300 * (1
            // + 0.5) / 3 = 150.
            x = view.getWidth() * (dots[i] % 3 + 0.5f) / 3;
            y = view.getHeight() * (dots[i] / 3 + 0.5f) / 3;
            // The first dot presses down and later dots move, so the whole drawing is one gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        // Lifting at the last point ends the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the pad posted to the main looper when the gesture ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pattern chosen from ThemeActivity's Pattern tab locks the app; wrong is refused, right opens MainActivity. */
    @Test
    public void patternDrawnTwiceLocksAndUnlocks() throws Exception {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().visible().get();
        ((MaterialTabs) themes.findViewById(R.id.material_tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = ThemeTest.grid(themes, PatternFragment.class);
        // Picks position 2; the asserts below expect "bg" to hold 2 and the lock screen to use
        // theme_3_bg.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(themes).getNextStartedActivity();
        assertEquals(InsertPatternActivity.class.getName(), intent.getComponent().getClassName());

        InsertPatternActivity insert = Robolectric.buildActivity(InsertPatternActivity.class, intent).setup().visible().get();
        LockPatternView pad = insert.findViewById(R.id.lock_pattern_view);
        Button next = insert.findViewById(R.id.insert_pattern_continue);
        draw(pad, Z);
        next.performClick();
        // The second drawing must match the first for the button to become Confirm.
        draw(pad, Z);
        assertEquals("Confirm", next.getText().toString());
        next.performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only the hash of the pattern is stored, not the cells themselves.
        assertEquals(PatternUtils.patternToHash(cells(Z)), prefs.getString("pass", null));
        assertEquals(2, prefs.getInt("bg", 0));

        ShadowSettings.setCanDrawOverlays(true);
        PasscodeActivity lock = Robolectric.buildActivity(PasscodeActivity.class).setup().visible().get();
        LockPatternView lockPad = lock.findViewById(R.id.lock_pattern_view);
        TextView error = lock.findViewById(R.id.error);
        assertEquals(R.drawable.theme_3_bg,
                shadowOf(lock.findViewById(R.id.linearLayout).getBackground()).getCreatedFromResId());
        // Four dots meet the minimum length but do not form the stored pattern.
        draw(lockPad, 0, 1, 2, 5);
        assertEquals("Wrong Pattern", error.getText().toString());
        // The error text clears on its own after a delay.
        ThemeTest.waitFor(() -> error.length() == 0);
        assertEquals("", error.getText().toString());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());

        // The lock screen only opens MainActivity once the app list has loaded, so the test waits
        // for that before drawing the right pattern.
        ThemeTest.waitFor(() -> AppLoader.loaded);
        draw(lockPad, Z);
        ThemeTest.waitFor(() -> shadowOf(lock).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** Under 4 dots is refused; a second drawing unlike the first keeps Confirm disabled. */
    @Test
    public void shortOrMismatchedPatternIsNotAccepted() {
        InsertPatternActivity insert = Robolectric.buildActivity(InsertPatternActivity.class).setup().visible().get();
        LockPatternView pad = insert.findViewById(R.id.lock_pattern_view);
        Button next = insert.findViewById(R.id.insert_pattern_continue);
        TextView message = insert.findViewById(R.id.lock_text_info);
        // Three dots are below the four-dot minimum, so Continue stays disabled and the hint asks
        // for four dots.
        draw(pad, 0, 1, 2);
        assertFalse(next.isEnabled());
        assertEquals(insert.getString(R.string.connect_4dots_message), message.getText().toString());

        draw(pad, Z);
        assertTrue(next.isEnabled());
        next.performClick();
        // This second drawing differs from Z, so Confirm stays disabled.
        draw(pad, 0, 3, 6, 7, 8);
        assertEquals("Confirm", next.getText().toString());
        assertFalse(next.isEnabled());
    }
}

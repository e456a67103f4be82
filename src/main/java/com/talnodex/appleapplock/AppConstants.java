/*
 * Holds process-wide static state and resource tables that the theme screens share. The fragments
 * write the clicked grid position here, and for passcode themes a decoded screen bitmap, then
 * start another activity that can read them back. Every member is a mutable static, so values last
 * for the life of the process and each write replaces what an earlier screen stored. Nothing here
 * is persisted, so a restarted process sees only the initial values.
 */
package com.talnodex.appleapplock;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class AppConstants {
    /**
     * Both preference handles start null and must be assigned before use; a read through either
     * before that throws NullPointerException.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences settingsPrefs;
    public static String deviceToken = "";
    public static String packageName = "com.talnodex.appleapplock";
    public static String appName = "Secret AppLock";
    /**
     * Holds the grid position last clicked in either theme fragment, so its range follows the
     * six-entry screen arrays, 0 to 5, and it starts at the int default 0. Passcode and pattern
     * choices share this one field, so the latest click of either kind wins.
     */
    public static int selectedTheme;
    /**
     * Holds the decoded full-size image of passcodeScreens[selectedTheme], set just before the
     * preview activity starts; being static, it stays in memory until it is overwritten.
     */
    public static Bitmap selectedBitmap;
    public static Bitmap previewBitmap = null;
    public static Bitmap thumbnailBitmap = null;

    /**
     * Holds eleven drawable ids: index n holds the selector named for digit n for 0 through 9, and
     * index 10 holds the back image. The arrays B to F below list the same ids in the same order.
     */
    public static Integer[] themeSelectorsA = {
            R.drawable.theme_1_0selector,
            R.drawable.theme_1_1selector,
            R.drawable.theme_1_2selector,
            R.drawable.theme_1_3selector,
            R.drawable.theme_1_4selector,
            R.drawable.theme_1_5selector,
            R.drawable.theme_1_6selector,
            R.drawable.theme_1_7selector,
            R.drawable.theme_1_8selector,
            R.drawable.theme_1_9selector,
            R.drawable.theme_1_back
    };
    public static Integer[] themeSelectorsB = {
            R.drawable.theme_1_0selector,
            R.drawable.theme_1_1selector,
            R.drawable.theme_1_2selector,
            R.drawable.theme_1_3selector,
            R.drawable.theme_1_4selector,
            R.drawable.theme_1_5selector,
            R.drawable.theme_1_6selector,
            R.drawable.theme_1_7selector,
            R.drawable.theme_1_8selector,
            R.drawable.theme_1_9selector,
            R.drawable.theme_1_back
    };
    public static Integer[] themeSelectorsC = {
            R.drawable.theme_1_0selector,
            R.drawable.theme_1_1selector,
            R.drawable.theme_1_2selector,
            R.drawable.theme_1_3selector,
            R.drawable.theme_1_4selector,
            R.drawable.theme_1_5selector,
            R.drawable.theme_1_6selector,
            R.drawable.theme_1_7selector,
            R.drawable.theme_1_8selector,
            R.drawable.theme_1_9selector,
            R.drawable.theme_1_back
    };
    public static Integer[] themeSelectorsD = {
            R.drawable.theme_1_0selector,
            R.drawable.theme_1_1selector,
            R.drawable.theme_1_2selector,
            R.drawable.theme_1_3selector,
            R.drawable.theme_1_4selector,
            R.drawable.theme_1_5selector,
            R.drawable.theme_1_6selector,
            R.drawable.theme_1_7selector,
            R.drawable.theme_1_8selector,
            R.drawable.theme_1_9selector,
            R.drawable.theme_1_back
    };
    public static Integer[] themeSelectorsE = {
            R.drawable.theme_1_0selector,
            R.drawable.theme_1_1selector,
            R.drawable.theme_1_2selector,
            R.drawable.theme_1_3selector,
            R.drawable.theme_1_4selector,
            R.drawable.theme_1_5selector,
            R.drawable.theme_1_6selector,
            R.drawable.theme_1_7selector,
            R.drawable.theme_1_8selector,
            R.drawable.theme_1_9selector,
            R.drawable.theme_1_back
    };
    public static Integer[] themeSelectorsF = {
            R.drawable.theme_1_0selector,
            R.drawable.theme_1_1selector,
            R.drawable.theme_1_2selector,
            R.drawable.theme_1_3selector,
            R.drawable.theme_1_4selector,
            R.drawable.theme_1_5selector,
            R.drawable.theme_1_6selector,
            R.drawable.theme_1_7selector,
            R.drawable.theme_1_8selector,
            R.drawable.theme_1_9selector,
            R.drawable.theme_1_back
    };

    /**
     * Holds one passcode screen per theme, indexed by grid position; PasscodeFragment both shows
     * these in its grid and decodes the clicked entry, so this order is the order users see.
     */
    public static Integer[] passcodeScreens = {
            R.drawable.theme_1_passcode_screen,
            R.drawable.theme_2_passcode_screen,
            R.drawable.theme_3_passcode_screen,
            R.drawable.theme_4_passcode_screen,
            R.drawable.theme_5_passcode_screen,
            R.drawable.theme_6_passcode_screen
    };
    /**
     * Holds the pattern counterparts of passcodeScreens in the same six-entry order;
     * PatternFragment's grid shows them and records the clicked index.
     */
    public static Integer[] patternScreens = {
            R.drawable.theme_1_pattern_screen,
            R.drawable.theme_2_pattern_screen,
            R.drawable.theme_3_pattern_screen,
            R.drawable.theme_4_pattern_screen,
            R.drawable.theme_5_pattern_screen,
            R.drawable.theme_6_pattern_screen
    };

    // Base address of the app's server; RegisterAppTask and ApiClient build their URLs from it.
    public static String serverUrl = "https://www.lockservice.example/admin_management/api/v1/";

    public static String playStoreUrl="https://play.google.com/store/apps/details?id=com.talnodex.appleapplock&hl=en";
}

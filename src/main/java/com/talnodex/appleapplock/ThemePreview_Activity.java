/*
 * Previews a chosen theme picture and applies it. The apply button runs a background task behind a
 * blocking progress dialog, which saves the theme's number under "theme" and sets "bg" to 123 in
 * the default preferences, then shows a toast and closes the screen. The settings screen reads the
 * same "bg" value, where 123 selects the passcode screen and 2 the pattern screen, so applying a
 * theme here leaves "bg" at 123 whatever it held before. Both the picture and the theme number
 * come from static fields in AppConstants.
 */
package com.talnodex.appleapplock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ThemePreview_Activity extends Activity {

    ImageView imagePreview, imageBack;
    TextView applyButton;
    ProgressDialog progressDialog;
    private Editor editor;
    private SharedPreferences appPrefs, themePrefs, bgPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_preview);
        imagePreview = (ImageView) findViewById(R.id.imgPreview);
        imageBack = (ImageView) findViewById(R.id.imgBack2);
        // All three handles open the same default preferences file, so editor and themePrefs write
        // to the one place that bgPrefs reads.
        appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themePrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        bgPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = appPrefs.edit();
        applyButton = (TextView) findViewById(R.id.MatApply);

        imagePreview.setImageBitmap(AppConstants.selectedBitmap);
        applyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current "bg" value only decides which of the two task classes runs; both
                // make the same writes.
                if (bgPrefs.getInt("bg", 1) == 2) {


                    new ApplyThemeAsyncTask().execute();
                } else {
                    new ApplyThemeTask().execute();


                }


            }
        });
        imageBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause only dismisses the dialog, while onStop also drops the reference, so a task that
        // finishes after the screen stops skips the dismiss in onPostExecute.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class ApplyThemeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(ThemePreview_Activity.this);
            // setCancelable(false) keeps a back press from closing the dialog, so the user waits
            // until onPostExecute dismisses it.
            progressDialog.show();
            progressDialog.setMessage("Applying Theme");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Theme Applied", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // commit writes synchronously, which is acceptable here because doInBackground runs
            // off the main thread; both values are saved before onPostExecute closes the screen.
            editor.putInt("bg", 123);
            editor.commit();
            Editor themeEditor = themePrefs.edit();

            // selectedTheme is read when the task runs, so whatever value AppConstants holds at
            // that moment is what gets saved.
            themeEditor.putInt("theme", AppConstants.selectedTheme);
            themeEditor.commit();


            return null;
        }
    }

    /**
     * Makes the same writes as ApplyThemeTask, so either branch of the apply button ends with "bg"
     * at 123.
     */
    private class ApplyThemeAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(ThemePreview_Activity.this);
            progressDialog.show();
            progressDialog.setMessage("Applying Theme");
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Theme Applied", Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            editor.putInt("bg", 123);
            editor.commit();
            Editor themeEditor = themePrefs.edit();

            themeEditor.putInt("theme", AppConstants.selectedTheme);
            themeEditor.commit();


            return null;
        }
    }
}

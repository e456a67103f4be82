/*
 * Exit screen that, when a network is present, shows a grid of other apps fetched from a server,
 * and when offline shows a yes/no exit prompt with a banner image instead. onCreate clears the
 * shared LockLists icon, name and link lists and calls fetchAppList. fetchAppList requests the
 * list on a new thread, parses the JSON "data" array into those three lists and calls showAppGrid
 * to bind them to the grid. The lists are filled in step, so one index gives an app's icon, name
 * and link, and a grid tap opens the link at that position. Pressing No or Back returns to
 * MainActivity.
 */
package com.talnodex.appleapplock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnodex.appleapplock.launcher.ApiClient;
import com.talnodex.appleapplock.launcher.LockLists;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackActivity extends Activity implements AdapterView.OnItemClickListener {

    GridView gridView;
    LinearLayout confirmLayout;
    TextView moreAppsText;
    ImageView bannerImage;
    ImageView closeButton;
    TextView yesButton;
    TextView noButton;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_back);

        confirmLayout=(LinearLayout)findViewById(R.id.llConfirmExit);
        moreAppsText=(TextView)findViewById(R.id.txtMoreApps);
        bannerImage=(ImageView)findViewById(R.id.ivBanner);
        closeButton=(ImageView)findViewById(R.id.ivClose);
        yesButton=(TextView)findViewById(R.id.btnYes);
        noButton=(TextView)findViewById(R.id.btnNo);
        gridView = (GridView) findViewById(R.id.gvAppList);
        // The two layouts are exclusive: online shows the grid, its heading and the close button;
        // offline shows only the exit prompt and the banner image.
        if(isNetworkConnected()){
            moreAppsText.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        }else{
            moreAppsText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
            bannerImage.setVisibility(View.VISIBLE);
        }

        // The lists are static and shared, so they are emptied first; with size 0 the check below
        // is false, and fetchAppList runs on every create.
        LockLists.appIcons.clear();
        LockLists.appNames.clear();
        LockLists.appLinks.clear();
        if(LockLists.appIcons.size()>0)
            showAppGrid();
        else {
            fetchAppList();
        }

        // Close and Yes both just finish this screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();

            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // If MainActivity is already in this task, CLEAR_TOP closes everything above it;
                // the custom-animation bundle from ActivityOptions needs API 16, hence the
                // TargetApi on this handler.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation1, R.anim.animation2).toBundle();
                startActivity(intent, bundle);
                finish();
            }
        });
    }

    /**
     * Builds a MoreAppsAdapter over the icon and name lists; setAdapter goes through
     * runOnUiThread because this method is reached from the network callback in fetchAppList.
     */
    private void showAppGrid(){MoreAppsAdapter adapter = new MoreAppsAdapter(BackActivity.this,LockLists.appIcons ,LockLists.appNames);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gridView.setAdapter(adapter);
            }
        });

        // re-posts itself on the grid every delayMillis
        Runnable runnable = new Runnable() {

            int delayMillis = 4000; // edit this to set the delay time

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                gridView.postDelayed(this, delayMillis);

            }
        };
        runnable.run();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes appLinks, which stays aligned with the icon and name lists the
                // adapter shows, because fetchAppList appends to all three together.
                Uri uri = Uri.parse(LockLists.appLinks.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
    /**
     * Clears the lists again, then starts ApiClient.request from a new thread so the request is
     * not made on the main thread.
     */
    private void fetchAppList(){
        LockLists.appIcons.clear();
        LockLists.appNames.clear();
        LockLists.appLinks.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback parses the reply; on failure nothing happens, so the lists stay
                // empty and the grid gets no adapter.
                ApiClient.request("", "applock_splash/235/2", false, new ApiClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        try {
                            // Each element of "data" must carry app_name, app_link and app_icon
                            // strings; a missing key throws JSONException, which abandons the loop
                            // and skips showAppGrid, so entries already added stay in the lists
                            // but are never shown.
                            JSONObject jsonObjectMain = new JSONObject(response);
                            JSONArray data = jsonObjectMain.getJSONArray("data");
                            for (int i=0;i<data.length();i++){
                                JSONObject obj = data.getJSONObject(i);
                                String app_name = obj.getString("app_name");
                                String app_link = obj.getString("app_link");
                                String app_icon = obj.getString("app_icon");

                                System.out.println("photo_url -" + app_name);
                                System.out.println("photo_url -" + app_link);
                                System.out.println("photo_url -"+app_icon);
                                LockLists.appIcons.add(app_icon);
                                LockLists.appNames.add(app_name);
                                LockLists.appLinks.add(app_link);


                            }
                            // Called once after the whole array is parsed, so the grid is bound to
                            // the complete lists.
                            showAppGrid();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(int code, String response) {

                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,MainActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, this one
        // included, and starts MainActivity as its only activity; super is not called.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same handling as the grid listener set in showAppGrid: the position picks a link from
        // appLinks, which is opened with ACTION_VIEW.
        Uri uri = Uri.parse(LockLists.appLinks.get(position));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

}

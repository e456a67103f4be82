/*
 * Turns incoming push messages into a status-bar notification. GcmBroadcastReceiver hands each
 * push intent to this service under a wake lock. onHandleIntent runs on the IntentService worker
 * thread, passes non-empty extras to showNotification, and then releases the wake lock. A
 * notification is posted only when the extras carry both "message" and "image_url". The image is
 * downloaded and shown in big-picture style, and a tap opens "play_link" when there is one. Every
 * post uses notification id 0, so it replaces the previous one, including the one InstallReceiver
 * posts.
 */
package com.talnodex.appleapplock.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.talnodex.appleapplock.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {
    public static int NOTIFICATION_ID = 111222;
    public static int mode = 1;
    private NotificationManager notificationManager;

    public GCMNotificationIntentService() {
        super("GcmIntentService");

    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {


        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        // An empty bundle posts nothing, but the wake lock is still released below.
        if (!extras.isEmpty()) {

            showNotification(getApplicationContext(), extras);
            Log.i("GCMIntentService", "Received: " + extras.toString());

        }
        // Releases the wake lock taken by startWakefulService in GcmBroadcastReceiver, so it must
        // follow the work. Failures inside showNotification are caught there, which lets this line
        // be reached after them.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(Context context, Bundle extras) {
        Log.i("GCMIntentService", "handleMessage: GCMDiversity DEVICE_ID");


        // A push without "message", or without "image_url", is dropped silently. The outer catch
        // of Throwable keeps any failure while building or posting from escaping this method.
        if (extras.getString("message") != null) {
            String url = extras.getString("image_url");

            try {
                if (url != null) {
                    Log.v("TAG_IMAGE", "" + extras.getString("message"));
                    Log.v("TAG_IMAGE", "" + extras.getString("image_url"));
                    Log.v("TAG_IMAGE", "" + extras.getString("play_link"));

                    NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                    bigPicture.setSummaryText(extras.getString("message"));
                    // The download runs synchronously on the worker thread. On IOException, which
                    // also covers a malformed URL, the picture is set to null and the notification
                    // still goes out without an image.
                    try {
                        URL imageUrl = new URL(extras.getString("image_url"));
                        InputStream image = (InputStream) imageUrl.getContent();
                        bigPicture.bigPicture(BitmapFactory.decodeStream(image));
                        image.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        bigPicture.bigPicture((Bitmap) null);
                    }


                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent viewIntent;
                    PendingIntent pendingViewIntent;

                    viewIntent = new Intent(Intent.ACTION_VIEW);
                    // Gives a request code from 0 to 99; for example, Math.random() returning
                    // 0.537 gives 53. With FLAG_UPDATE_CURRENT, two pushes that draw the same code
                    // and carry the same link share one PendingIntent.
                    int randomNum = (int) (Math.random() * 100.0);
                    String playLink = extras.getString("play_link");
                    // "play_link", when the push has one, is opened with ACTION_VIEW when the
                    // notification is tapped.
                    if (playLink != null) {
                        viewIntent.setData(Uri.parse(playLink));
                    }
                    pendingViewIntent = PendingIntent.getActivity(context, randomNum, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                    // setStyle is called twice, and the builder keeps only the last style. So when
                    // expanded, the big-picture style with "message" as its summary is shown, and
                    // setContentText supplies the collapsed text.
                    Notification notification = mBuilder.setSmallIcon(R.mipmap.appicon)
                            .setTicker(this.getString(R.string.app_name)).setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(this.getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(
                                    extras.getString("message")))
                            .setContentIntent(pendingViewIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(extras.getString("message"))
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),R.mipmap.appicon))
                            .setStyle(bigPicture)
                            .build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.mipmap.appicon);
                    } else
                    {
                        mBuilder.setSmallIcon(R.mipmap.appicon);
                    }





                    // Builds an anonymous Notification object from the builder, and
                    // passes it to the NotificationManager
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // Because id 0 is fixed, each push replaces the notification left by the
                    // previous one.
                    notificationManager.notify(0, notification);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }


}

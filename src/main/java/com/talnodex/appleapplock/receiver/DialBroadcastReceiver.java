/*
 * Watches outgoing calls. When the dialed number is "#777", it cancels the call and opens the
 * Empty activity instead.
 */
package com.talnodex.appleapplock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talnodex.appleapplock.Empty;

public class DialBroadcastReceiver extends BroadcastReceiver {
    private static String dialedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("DileBroadCastReceiver", "In onReceive()");
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            dialedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.v("DialBroadcast Receiver", "Number is: " + dialedNumber);

        }
        // dialedNumber is static, so it holds the number from the latest outgoing-call broadcast.
        if (dialedNumber.equals("#777")) {
            if (getResultData() != null)
            {
                setResultData(null); // Cancel the outgoing call
            }
            Intent i = new Intent(context, Empty.class);
            // NEW_TASK is needed to start an activity from a receiver's context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

}

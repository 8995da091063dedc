package com.tallabex.ehealth.commonutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallabex.ehealth.R;

// Fired by a "Notify" reminder: posts the title and content extras as a notification
public class NotificationManager2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmReceiver.notify(context, intent.getStringExtra(context.getString(R.string.alert_title)),
                intent.getStringExtra(context.getString(R.string.alert_content)));
    }
}

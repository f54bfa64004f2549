// Stand-in for the JPush SDK's cn.jpush.android.service.WakedResultReceiver (not served by any
// registry): a receiver told when JPush woke the app. Only the members the app uses.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WakedResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onWake(intent.getIntExtra("wake_type", 0));
    }

    public void onWake(int wakeType) {
    }
}

/*
 * Receives JPush wake callbacks and passes them straight to the superclass.
 */
package me.pellera.android.notification;

import cn.jpush.android.service.WakedResultReceiver;

public class WakeReceiver extends WakedResultReceiver {
    @Override
    public void onWake(int wakeType) {
        super.onWake(wakeType);
    }
}

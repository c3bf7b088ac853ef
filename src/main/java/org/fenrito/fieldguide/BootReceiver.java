/*
 * On a received broadcast, stores the given context in Util, then schedules an Alarm from
 * Pager.get_today().
 */
package org.fenrito.fieldguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Util.context = context;
        Alarm.schedule(Pager.get_today());
    }
}

/*
 * Robolectric tests of the daily reminder, read through ShadowAlarmManager. They check that
 * resuming schedules one alarm, repeating daily, at the stored hour and minute, and that a
 * disabled reminder leaves none. They also check that BootReceiver schedules it again and is the
 * boot broadcast's receiver. The last test fires the alarm and taps the notification, which must
 * post today's title and open the pager.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class AlarmTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shadow of the application's AlarmManager, where these tests read the alarms that
     * Alarm.schedule sets.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void resumingSetsOneAlarmAtTheStoredTime() {
        // Stored before home() starts the app, so schedule finds 6:45 rather than its 9:00
        // default.
        prefs().edit().putInt(Data.ReminderHour, 6).putInt(Data.ReminderMinute, 45).commit();
        home();
        activity.onResume();
        // Exactly one alarm is expected even if one was also set during start-up, since schedule
        // cancels the same PendingIntent before setting another.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The trigger falls within the next day. If 6:45 has passed today, schedule adds a day, so
        // at 10:00 it fires tomorrow at 6:45, 20 h 45 min ahead.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void theReminderOffLeavesNoAlarm() {
        // With Data.Reminder false, schedule returns right after its cancel, leaving nothing
        // scheduled.
        prefs().edit().putBoolean(Data.Reminder, false).commit();
        home();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aBootSetsTheReminderAgain() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The first receiver this package declares for ACTION_BOOT_COMPLETED must be BootReceiver,
        // so the reminder returns after a restart.
        assertEquals("org.fenrito.fieldguide.BootReceiver", app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
    }

    @Test
    public void theAlarmPostsTheDaysMessageAndTappingItOpensThePager() {
        prefs().edit().putBoolean(Data.ProRegistered, true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast intent held by the scheduled alarm's PendingIntent is handed to
        // Alarm.onReceive, as the system would do at trigger time.
        Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        new Alarm().onReceive(app, fired);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The expected text is worked out the way onReceive does it: line get_today() - 1 of
        // messages/titles, so the first line on day 1.
        String title = Util.file_as_string("messages/titles").split("\n")[Pager.get_today() - 1];
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TEXT));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(title, open.getStringExtra("text"));
        // Starting fieldguide with the tapped intent, which carries the title under "text", must
        // bring the pager's layout to the front.
        start(open);
        assertSame(Util.master.pager.layout, front());
    }
}

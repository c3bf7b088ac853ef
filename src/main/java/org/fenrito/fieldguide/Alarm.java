package org.fenrito.fieldguide;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Daily reminder: schedule sets the repeating alarm at the stored time, and the alarm's broadcast
 * posts a notification that opens the day's message.
 */
public class Alarm extends BroadcastReceiver {
    static final String CHANNEL = "daily-reminder";

    static PendingIntent alarm_intent() {
        Intent intent = new Intent(Util.context, Alarm.class);
        return PendingIntent.getBroadcast(Util.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Works from Util.context alone. Any earlier reminder is replaced; with the reminder off, none
     * is left.
     */
    public static void schedule(int day) {
        AlarmManager manager = (AlarmManager) Util.context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending = alarm_intent();
        manager.cancel(pending);

        if (!Util.get(Data.Reminder, true))
            return;

        // The next stored time from now: today's if it is still ahead, else tomorrow's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Util.get(Data.ReminderHour, 9));
        calendar.set(Calendar.MINUTE, Util.get(Data.ReminderMinute, 0));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app may not be running, so Util and Pager get their context here.
        Util.context = context;
        String title = Util.file_as_string("messages/titles").split("\n")[Pager.get_today() - 1];

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        }
        else
            builder = new Notification.Builder(context);

        // The "text" extra makes fieldguide open straight on the daily message.
        Intent open = new Intent(context, fieldguide.class);
        open.putExtra("text", title);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Today's message")
                .setContentText(title)
                .setContentIntent(content)
                .setAutoCancel(true);
        manager.notify(1, builder.build());
    }
}

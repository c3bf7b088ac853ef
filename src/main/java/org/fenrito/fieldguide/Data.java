/*
 * Holds the key strings for values read and written through Util.get and Util.set, such as the
 * craving alert flags and the font size. The string, not the field name, is the stored key.
 * Renaming a field is harmless, but changing its text loses access to values saved under the old
 * key.
 */
package org.fenrito.fieldguide;

public class Data {
    public static String Timestamp = "timestamp";
    public static String Relapse5 = "relapse5";
    public static String Relapse6 = "relapse6";
    public static String Reminder = "reminder";
    public static String ReminderHour = "daily-reminder-hour";
    public static String ReminderMinute = "daily-reminder-minute";
    public static String ReminderDest = "reminder-destination";
    public static String ReminderText = "reminder-text";
    public static String DataOptin = "data-optin-seen";
    public static String MarketOptin = "market-optin-seen";
    public static String TrackSaves = "track-saves";
    public static String Marketing = "marketing";
    public static String Tracking = "data";
    public static String SoberCounter = "sober-counter";
    public static String PowerupResults = "powerup-results";
    public static String ObstacleResults = "obstacle-results";
    /**
     * The key text differs from the field name: lookups go by "day".
     */
    public static String InitialLaunch = "day";
    public static String LaunchCount = "launch_count";
    public static String FirstLaunch = "date_firstlaunch";
    public static String AppInstance = "app-instance-id";
    public static String Server = "server-url";
    public static String Events = "usage-events";
    /**
     * Read by Frag.fontify as a level from 1 to 5, defaulting to 2.
     */
    public static String FontSize = "font-size";
    /**
     * Set by Craving.show_alerts once the intro tip has been shown.
     */
    public static String CravingShown = "craving-alert-shown";
    /**
     * Set by the "Don't remind me again" button in Craving.show_alerts; it stops the add-photo
     * reminder.
     */
    public static String CravingRemindStop = "stop-craving-reminder";
    public static String RateHide = "dontshowagain";
    public static String ProRegistered = "volume-registered";
    public static String Casa = "volume-casa";
    public static String Pavillon = "volume-pavillon";
    public static String Avera = "volume-avera";
    public static String Crh = "volume-crh";
    public static String Centers = "volume-centers";
    public static String Navy = "volume-navy";
    public static String Lighthouse = "volume-lighthouse";
    public static String Salvation = "volume-salvation";
    public static String Asap = "volume-ASAP";
    public static String Crossroads = "volume-crossroads";
    public static String SouthOaks = "volume-southoaks";
}

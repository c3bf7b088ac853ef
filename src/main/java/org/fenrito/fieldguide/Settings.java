/*
 * Handles the settings screen. Two WebViewClients turn taps on asset-page links into actions: they
 * change stored preferences through Util.set, reschedule the daily reminder through Alarm, and
 * open native pickers and dialogs. The sober counter is one stored start time in milliseconds
 * under Data.SoberCounter. The chain reset_sober → relapsed_counter_reset → reset_counter sets it
 * to now, while set_days_sober → relapsed_days_reset or reset_days → Sober_Day_Picker sets it to a
 * chosen midnight. A new background is handled by copying the home page assets into the private
 * background directory and passing the picked image to Util.crop_and_save.
 */
package org.fenrito.fieldguide;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class Settings {
    public String Page = "file:///android_asset/settings.html";
    public String TopPage = "file:///android_asset/settings-top.html";

    /**
     * Handles the top bar page. Only the "back" and "home" links act; back also clears
     * settings_back before going home, while home does not.
     */
    public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
                String action = url.replace("file:///android_asset/", "");
                Util.log(action);
                if (action.equals("back")) {
                    back();
                }
                if (action.equals("home")) {
                    Util.master.show_home();
                }
            }

            // Returning true tells the WebView not to load the URL itself, so every link, matched
            // or not, stays on the current page unless a handler navigates.
            return true;
        }
    };

    /**
     * Handles the main settings page. The checks are separate ifs, but each compares the whole
     * action for equality, so at most one matches.
     */
    public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
                // url is overwritten with the stripped name, so the http/market check below sees
                // the bare name, not the asset URL; an asset link only opens outside if its name
                // itself starts with http or market.
                url = url.replace("file:///android_asset/", "");
                String action = url;
                Util.log(action);
                if (action.equals("set_user_background")) {
                    set_user_background();
                }
                if (action.equals("delete_user_background")) {
                    delete_user_background();
                }
                if (action.equals("reset_sober")) {
                    reset_sober();
                }
                if (action.equals("set_days_sober")) {
                    set_days_sober();
                }
                // Both reminder toggles store the flag before calling Alarm.schedule, so
                // scheduling runs with the new value already saved.
                if (action.equals("reminder-on")) {
                    Util.set(Data.Reminder, true);
                    Alarm.schedule(Pager.get_today());
                }
                if (action.equals("reminder-off")) {
                    Util.set(Data.Reminder, false);
                    Alarm.schedule(Pager.get_today());
                }
                if (action.equals("messages-on")) {
                    Util.set(Data.Marketing, true);
                }
                if (action.equals("messages-off")) {
                    Util.set(Data.Marketing, false);
                }
                if (action.equals("data-on")) {
                    Util.set(Data.Tracking, true);
                }
                if (action.equals("data-off")) {
                    Util.set(Data.Tracking, false);
                }
                if (action.equals("set_reminder_time")) {
                    // The cast requires Util.activity to be a FragmentActivity; the picker is
                    // shown through its support fragment manager with the tag "timePicker".
                    DialogFragment newFragment = new Reminder_Time_Picker();
                    newFragment.show(((FragmentActivity)Util.activity).getSupportFragmentManager(), "timePicker");
                }
            }

            // "http" also covers https links; these and market links go to an outside app through
            // ACTION_VIEW.
            if (url.startsWith("http") || url.startsWith("market")) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(marketIntent);

            }

            return true;
        }
    };

    /**
     * Native time picker for the daily reminder. It opens on the stored time and writes the chosen
     * time back through Util, then redraws the settings page.
     */
    public static class Reminder_Time_Picker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // 9:00 is used only when no hour or minute has been stored yet.
            int def_hour = 9; // 9 AM default
            int def_minute = 0;

            int hour = Util.get(Data.ReminderHour, def_hour);
            int minute = Util.get(Data.ReminderMinute, def_minute);

            // The last argument false gives a 12-hour picker with AM/PM, though the hour it
            // reports and stores runs 0 to 23.
            return new TimePickerDialog(Util.activity, this, hour, minute, false);
        }

        /**
         * Hour and minute are stored separately, e.g. 7:30 PM is saved as hour 19 and minute 30.
         */
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Util.set(Data.ReminderHour, hour);
            Util.set(Data.ReminderMinute, minute);

            // Reschedules only while reminders are on; a flag that was never stored counts as on.
            if (Util.get (Data.Reminder, true) == true) {
                Alarm.schedule(Pager.get_today());
            }

            // show_settings runs whether or not the alarm was rescheduled, so the page shows the
            // new time either way.
            Util.master.show_settings();
        }
    }

    /**
     * Clears settings_back before showing home.
     */
    public void back() {
        Util.master.settings_back = false;
        Util.master.show_home();
    }

    /**
     * Opens an image picker. Every path uses request code 1, so one result handler in the activity
     * covers all Android versions.
     */
    public static void set_user_background() {

        // From Android Q on, ACTION_GET_CONTENT is used with no storage permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Intent galleryIntent = new Intent();
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            Util.activity.startActivityForResult(galleryIntent, 1);

        } else {

            // Below Q on Marshmallow and later, the picker opens only once READ_EXTERNAL_STORAGE
            // is granted. Otherwise the permission is requested with
            // Master.HOME_BACKGROUND_PERMISSION, and this call returns without opening anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Util.activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Util.activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    Util.activity.requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            Master.HOME_BACKGROUND_PERMISSION);
                    return;
                }
            }

            // KitKat up to P use ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE, so only documents
            // that can be opened as streams are offered. Older versions use ACTION_PICK on the
            // media store images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                Util.activity.startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                Util.activity.startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Passes the background directory path to Util.delete_path, then builds a new Home instead of
     * reusing the old one before showing it.
     */
    public static void delete_user_background() {
        Util.delete_path (Settings.get_background_path());
        Util.master.home = new Home();
        Util.master.show_home();
    }

    /**
     * App-private directory named "background". getDir creates it when missing.
     */
    public static String get_background_path() {
        return Util.activity.getDir("background", Context.MODE_PRIVATE).getPath();
    }

    /**
     * Takes a file system path rather than a Uri. The crop target is temp.jpg in the external
     * cache, and the home assets are first copied into the background directory.
     */
    public static void save_user_background(String path) {

        String temp_name = "temp.jpg";

        File tmpFile = new File( Util.context.getExternalCacheDir().getPath(), temp_name);

        Uri dest = Uri.fromFile(tmpFile);

        String background_path = Settings.get_background_path();

        // Clears the main WebView's cache, disk files included, so pages loaded afterwards fetch
        // their resources again.
        Util.master.main.clearCache(true);

        // Copies the home page assets into the background directory; the same eleven files are
        // copied in both branches of save_user_background_uri.
        Util.copy_asset("info@2x.png", background_path);
        Util.copy_asset("gear.png", background_path);
        Util.copy_asset("today.png", background_path);
        Util.copy_asset("track.png", background_path);
        Util.copy_asset("steps.png", background_path);
        Util.copy_asset("homechallenges.jpg", background_path);
        Util.copy_asset("meeting.png", background_path);
        Util.copy_asset("craving.png", background_path);
        Util.copy_asset("relapse.png", background_path);
        Util.copy_asset("sos.png", background_path);
        Util.copy_asset("home-custom.html", background_path);

        Util.crop_and_save(Uri.parse("file://" + path), dest, "home", 9);
    }

    /**
     * Same steps as save_user_background, but takes the Uri from a picker result; only the crop
     * destination differs by Android version.
     */
    public static void save_user_background_uri(Uri source) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            File tmpFile = new File( Util.activity.getExternalCacheDir(), "crop.jpg");

            // From Q on, the destination is crop.jpg as a content Uri from FileProvider. Its
            // authority is the package name plus ".provider", which has to match a provider
            // declared in the manifest.
            Uri dest = FileProvider.getUriForFile(Util.activity,
                    Util.activity.getApplicationContext().getPackageName()
                            + ".provider", tmpFile);

            String background_path = Settings.get_background_path();

            Util.master.main.clearCache(true);

            Util.copy_asset("info@2x.png", background_path);
            Util.copy_asset("gear.png", background_path);
            Util.copy_asset("today.png", background_path);
            Util.copy_asset("track.png", background_path);
            Util.copy_asset("steps.png", background_path);
            Util.copy_asset("homechallenges.jpg", background_path);
            Util.copy_asset("meeting.png", background_path);
            Util.copy_asset("craving.png", background_path);
            Util.copy_asset("relapse.png", background_path);
            Util.copy_asset("sos.png", background_path);
            Util.copy_asset("home-custom.html", background_path);

            Util.crop_and_save(source, dest, "home", 9);

        } else {

            // Before Q, the destination is a plain file Uri for temp.jpg in the external cache.
            File tmpFile = new File( Util.context.getExternalCacheDir().getPath(), "temp.jpg");

            Uri dest = Uri.fromFile(tmpFile);

            String background_path = Settings.get_background_path();

            Util.master.main.clearCache(true);

            Util.copy_asset("info@2x.png", background_path);
            Util.copy_asset("gear.png", background_path);
            Util.copy_asset("today.png", background_path);
            Util.copy_asset("track.png", background_path);
            Util.copy_asset("steps.png", background_path);
            Util.copy_asset("homechallenges.jpg", background_path);
            Util.copy_asset("meeting.png", background_path);
            Util.copy_asset("craving.png", background_path);
            Util.copy_asset("relapse.png", background_path);
            Util.copy_asset("sos.png", background_path);
            Util.copy_asset("home-custom.html", background_path);

            Util.crop_and_save(source, dest, "home", 9);

        }
    }

    /**
     * Returns only the name "background.jpg", not a full path, when that file is in the background
     * directory, and null otherwise.
     */
    public static String get_background_photo() {
        String path = Settings.get_background_path();

        File d = new File(path);
        File list[] = d.listFiles();
        // Scans the entries and returns at the first name match.
        for( int i=0; i< list.length; i++)
        {
            String name = list[i].getName();
            if (name.equals("background.jpg"))
                return name;

        }

        return null;
    }

    /**
     * First step of a relapse reset: a confirmation dialog. Reset moves on to
     * relapsed_counter_reset; Cancel only dismisses and leaves the counter as it is.
     */
    public static void reset_sober() {
        AlertDialog.Builder builder;

        // Lollipop and later get the Material alert dialog theme, and older versions the default
        // theme; each dialog below makes the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Util.activity);
        }
        builder.setTitle("Reset Sober Counter to Zero")
                .setMessage("Resetting indicates a relapse. Are you sure?")
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with reset
                        relapsed_counter_reset();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing

                    }
                })
        ;
        builder.create().show();
    }

    /**
     * Asks how long the relapse lasted. Each item logs its own duration event through
     * Network.log_time_data and then zeroes the counter; Cancel neither logs nor resets.
     */
    public static void relapsed_counter_reset() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Util.activity);
        }

        builder.setTitle("Days you spent in relapse?")
                .setItems(new CharSequence[]
                        {"1-10", "11-30", "31 +"}, new DialogInterface.OnClickListener() {
                            // The index follows the item array, e.g. picking "11-30" gives which =
                            // 1 and logs RELAPSE_DURATION_11-30.
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        Network.log_time_data("RELAPSE_DURATION_1-10");
                                        break;
                                    case 1:
                                        Network.log_time_data("RELAPSE_DURATION_11-30");
                                        break;
                                    case 2:
                                        Network.log_time_data("RELAPSE_DURATION_30+");
                                        break;
                                }
                                // Runs after the switch for every item, so the counter resets
                                // whichever bucket was picked.
                                reset_counter();
                            }
                        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing

            }
        });

        builder.create().show();
    }

    /**
     * set_sober(0) stores the current time, so the count starts again from zero days; a new Home
     * is then built and shown.
     */
    public static void reset_counter() {
        set_sober(0);
        Util.master.home = new Home();
        Util.master.show_home();
    }

    /**
     * Lets the user back-date the counter. Item 0 first asks for the relapse length through
     * relapsed_days_reset, and item 1 goes straight to the date picker.
     */
    public static void set_days_sober() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Util.activity);
        }

        builder.setTitle("Set a new start date for the sober counter?")
                .setItems(new CharSequence[]
                        {"I relapsed. Set new date.", "I didn't relapse. Set new date."}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        relapsed_days_reset();
                                        break;
                                    case 1:
                                        reset_days();
                                        break;
                                }
                            }
                        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing

            }
        });

        builder.create().show();
    }

    /**
     * Asks the same duration question as relapsed_counter_reset, but ends by opening the date
     * picker instead of zeroing the counter.
     */
    public static void relapsed_days_reset() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Util.activity);
        }

        builder.setTitle("Days you spent in relapse?")
                .setItems(new CharSequence[]
                        {"1-10", "11-30", "31 +"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                switch (which) {
                                    case 0:
                                        Network.log_time_data("RELAPSE_DURATION_1-10");
                                        break;
                                    case 1:
                                        Network.log_time_data("RELAPSE_DURATION_11-30");
                                        break;
                                    case 2:
                                        Network.log_time_data("RELAPSE_DURATION_30+");
                                        break;
                                }
                                // The duration event is logged before the picker opens, so
                                // cancelling the date picker leaves the event logged and the
                                // counter unchanged.
                                reset_days();
                            }
                        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing

            }
        });

        builder.create().show();
    }

    /**
     * Shows Sober_Day_Picker with the tag "datePicker"; like the time picker, this needs
     * Util.activity to be a FragmentActivity.
     */
    public static void reset_days() {
        DialogFragment newFragment = new Sober_Day_Picker();
        newFragment.show(((FragmentActivity)Util.activity).getSupportFragmentManager(), "datePicker");
    }

    /**
     * Date picker for a new counter start. It opens on today and stores the local midnight of the
     * chosen day as the start time.
     */
    public static class Sober_Day_Picker extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePicker = new DatePickerDialog(Util.activity, this, year, month, day);

            Date now = new Date();
            long time_now = now.getTime();

            // The max date is set to now, so no future day can be picked.
            datePicker.getDatePicker().setMaxDate(time_now);

            return datePicker;
        }

        /**
         * DatePicker gives a zero-based month, as Calendar.MONTH expects, so it is set unchanged;
         * e.g. March arrives as 2.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            // Hours, minutes and seconds are zeroed to start the count at local midnight.
            // Milliseconds keep the value from Calendar.getInstance, so the stored time lies less
            // than one second past midnight.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            Util.set(Data.SoberCounter, c.getTimeInMillis());

            // As in reset_counter, a new Home is built and shown after the start time changes.
            Util.master.home = new Home();
            Util.master.show_home();
        }
    }

    /**
     * Stores the start time as now minus days_ago whole days, and logs SOBER_COUNTER_RESET on
     * every call, including the first read in get_sober.
     */
    public static void set_sober(int days_ago) {
        Network.log_time_data("SOBER_COUNTER_RESET");
        // 24L makes the product long; in int arithmetic, 25 days (2,160,000,000 ms) would
        // overflow. For example, days_ago = 2 gives 172,800,000 ms.
        long msec_ago = days_ago * 24L * 60 * 60 * 1000; // day in milliseconds
        long t = System.currentTimeMillis() - msec_ago;
        Util.set(Data.SoberCounter, t);
    }

    /**
     * Returns the stored start time in milliseconds.
     */
    public static long get_sober() {
        long val = Util.get(Data.SoberCounter, 0L);
        // Zero means no start time was ever stored. set_sober(0) saves the current time, which is
        // nonzero, so the recursive call returns it after a single recursion.
        if (val == 0) {
            set_sober(0);
            return get_sober();
        }
        return val;
    }
}

/*
 * Tests the settings page: picking, cropping and removing the home background photo, resetting the
 * sober counter and setting its start date, the daily reminder alarm, and the data and messages
 * switches. Picker and cropper results are delivered by hand through onActivityResult, while
 * dialogs and the date and time pickers are driven through their shadows or fragments. Outside
 * serves the gallery so the picked file can be opened.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics let Bitmap.compress write real JPEG data into the test files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {
    void settings() {
        home();
        click(Util.master.home.main, "settings");
    }

    /** A small JPEG, as the gallery or the cropper would write it. */
    static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap at quality 90 is enough to give a readable JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void aPickedPhotoIsCroppedIntoTheHomeBackgroundAndCanBeRemoved() throws Exception {
        Outside.serve("gallery");
        settings();
        click(Util.master.main, "set_user_background");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri picked = Uri.parse("content://gallery/images/1");
        // The gallery provider must hold a file for the picked uri before the result is delivered,
        // since openFile looks it up by uri.
        Outside.files.put(picked, jpeg(File.createTempFile("picked", ".jpg")));
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://org.fenrito.fieldguide.provider/external_cache/crop.jpg", crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // The cropper's output is written straight to crop.jpg in the external cache, the file the
        // EXTRA_OUTPUT uri names, before the crop result arrives with null data.
        jpeg(new File(activity.getExternalCacheDir(), "crop.jpg"));
        activity.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertEquals("background.jpg", Settings.get_background_photo());
        // Setting a background also leaves gear.png beside the photo in the background path.
        assertTrue(new File(Settings.get_background_path(), "gear.png").exists());
        assertEquals(Util.master.home.layout, front());
        assertNotNull(Util.master.home.Background.getDrawable());

        Util.master.show_settings();
        click(Util.master.main, "delete_user_background");
        assertEquals(null, Settings.get_background_photo());
        assertEquals(Util.master.home.layout, front());
    }

    @Test
    public void resetAfterARelapseStartsTheCounterNow() {
        prefs().edit().putLong(Data.SoberCounter, 1000).commit();
        settings();
        click(Util.master.main, "reset_sober");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Positive confirms the reset, then item 1 of the list that follows sets the counter to
        // now; the 60-second window allows for the test's own run time.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertTrue(System.currentTimeMillis() - prefs().getLong(Data.SoberCounter, 0) < 60000);
        assertEquals(Util.master.home.layout, front());
    }

    @Test
    public void aNewStartDateIsPickedFromTheCalendar() {
        settings();
        click(Util.master.main, "set_days_sober");
        // Item 1 of the choice list opens the date picker fragment tagged datePicker.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        idle();
        Settings.Sober_Day_Picker picker = (Settings.Sober_Day_Picker) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        // The month is zero-based, as in java.util.Calendar, and the stored start is midnight of
        // the picked day.
        picker.onDateSet(null, 2026, 0, 15);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(prefs().getLong(Data.SoberCounter, 0));
        assertEquals(2026, start.get(Calendar.YEAR));
        assertEquals(0, start.get(Calendar.MONTH));
        assertEquals(15, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(Util.master.home.layout, front());
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Util.context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theReminderSwitchesAndTimeSetTheAlarm() {
        settings();
        click(Util.master.main, "reminder-off");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        click(Util.master.main, "reminder-on");
        assertEquals(1, alarms().getScheduledAlarms().size());

        click(Util.master.main, "set_reminder_time");
        Settings.Reminder_Time_Picker picker = (Settings.Reminder_Time_Picker) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        // 19:30 shows on the page as hour 7, minute 30, PM, and the alarm is set to fire at 19:30.
        picker.onTimeSet(null, 19, 30);
        assertEquals(ASSET + "settings.html?reminder=true&reminder-hour=7&reminder-minute=30&reminder-qualifier=PM&hide-market=true&tracking=false&app-instance="
                + prefs().getString(Data.AppInstance, ""), page(Util.master.main));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Setting a time replaces the alarm rather than adding a second one, so the count stays at
        // 1.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void theDataAndMessagesSwitchesAreStored() {
        settings();
        click(Util.master.main, "data-on");
        click(Util.master.main, "messages-on");
        // Each on and off pair writes its own key, Tracking or Marketing, and both directions are
        // checked.
        assertTrue(prefs().getBoolean(Data.Tracking, false));
        assertTrue(prefs().getBoolean(Data.Marketing, false));
        click(Util.master.main, "data-off");
        click(Util.master.main, "messages-off");
        assertFalse(prefs().getBoolean(Data.Tracking, true));
        assertFalse(prefs().getBoolean(Data.Marketing, true));
    }
}

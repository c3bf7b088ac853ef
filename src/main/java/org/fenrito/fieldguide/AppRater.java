/*
 * Decides when to ask the user to rate the app and shows that request. app_launched runs the
 * check: unless RateHide is set, it counts the launch, stores the first-launch time once, and
 * opens the dialog once enough launches have passed. The dialog's buttons write back to the same
 * stored values, so they decide whether and when the prompt comes again.
 */
package org.fenrito.fieldguide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class AppRater {
    private final static String APP_TITLE = "Field Guide to Life";
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 14;//Min number of launches

    public static void app_launched() {
        if(!Util.get(Data.RateHide,false)) {
            // The new count is saved before the threshold test, so a launch that shows the dialog
            // is already counted: a stored 13 becomes 14 here and meets the limit.
            long launch_count = Util.get(Data.LaunchCount,0L)+1L;
            Util.set(Data.LaunchCount, launch_count);
            long date_firstLaunch = Util.get(Data.FirstLaunch,0L);
            if (date_firstLaunch == 0L) {
                date_firstLaunch = System.currentTimeMillis();
                Util.set(Data.FirstLaunch, date_firstLaunch);
            }

            //Wait at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // With DAYS_UNTIL_PROMPT at 0 the added span is 0 ms, so this test always passes
                // and only the launch count gates the prompt.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
                    showRateDialog();
            }
        }
    }

    public static void showRateDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity,android.R.style.Theme_Material_Dialog_Alert);
        }
        else
        {
            builder = new AlertDialog.Builder(Util.activity);
        }
        builder.setTitle("Rate "+APP_TITLE);
        builder.setMessage("If you enjoy using "+APP_TITLE+", would you " +
                "mind taking a moment to rate it? It won't take more than a minute. " +
                "Thanks for your support!")
                .setPositiveButton("Rate "+APP_TITLE, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RateHide is stored before the store is opened, so the prompt stays off
                        // whatever happens next.
                        Util.set(Data.RateHide,true);
                        Util.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+Util.activity.getPackageName())));
                    }
                }).setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Zeroing the count brings the dialog back after another
                        // LAUNCHES_UNTIL_PROMPT launches, 14 with the current value.
                        Util.set(Data.LaunchCount,0L);
                    }
                }).setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.set(Data.RateHide,true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

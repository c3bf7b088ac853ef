/*
 * Tests the rate prompt for a registered user. With LaunchCount stored at 13, home() makes the
 * start on which the prompt shows. Each button's effect is read back from LaunchCount and
 * RateHide, often after a further start.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RaterTest extends AppTest {
    AlertDialog fourteenthStart() {
        prefs().edit().putLong(Data.LaunchCount, 13).commit();
        home();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle().toString().startsWith("Rate "));
        return dialog;
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void remindMeLaterCountsAgainFromZero() {
        press(fourteenthStart(), DialogInterface.BUTTON_NEUTRAL);
        // Remind-later sets the count to 0, and the next start raises it to 1 without showing
        // another dialog.
        assertEquals(0, prefs().getLong(Data.LaunchCount, -1));
        int shown = ShadowDialog.getShownDialogs().size();
        start(launcher());
        assertEquals(1, prefs().getLong(Data.LaunchCount, -1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noThanksStopsItForGood() {
        press(fourteenthStart(), DialogInterface.BUTTON_NEGATIVE);
        start(launcher());
        assertTrue(prefs().getBoolean(Data.RateHide, false));
        // Once RateHide is set, the next start leaves the count at 14 instead of raising it.
        assertEquals(14, prefs().getLong(Data.LaunchCount, -1));
    }

    @Test
    public void rateOpensTheMarketAndStopsIt() {
        press(fourteenthStart(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals("market://details?id=org.fenrito.fieldguide", intent.getDataString());
        assertTrue(prefs().getBoolean(Data.RateHide, false));
    }

    @Test
    public void anUnregisteredUserIsNeverAsked() {
        prefs().edit().putLong(Data.LaunchCount, 13).commit();
        start(launcher());
        // For an unregistered user the start isn't counted, so the stored 13 is kept.
        assertEquals(13, prefs().getLong(Data.LaunchCount, -1));
    }
}

/*
 * Starts the launcher activity from different stored states and follows the timed splash sequence
 * with wait(). It checks each splash page, the two opt-in dialogs and which layout ends up in
 * front.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {
    @Test
    public void registeredLaunchGoesFromTheVolumeSplashThroughTheCoverToHome() {
        prefs().edit().putBoolean(Data.ProRegistered, true).putBoolean(Data.Casa, true).commit();
        start(launcher());
        assertEquals(ASSET + "logo-casa-splash.html", page(Util.master.main));
        // The Casa flag picks the logo-casa splash, and each splash holds for three seconds before
        // the next one loads.
        wait(3);
        assertEquals(ASSET + "cover-splash.html", page(Util.master.main));
        wait(3);
        assertSame(Util.master.home.layout, front());
        assertEquals(ASSET + "home.html", page(Util.master.home.main));
    }

    @Test
    public void theOptInPromptsShowOnceAndSetTheirKeys() {
        prefs().edit().putBoolean(Data.ProRegistered, true).commit();
        start(launcher());
        wait(6);
        // After both three-second splashes, two prompts are up. The latest is the data prompt and
        // the first shown is the messages prompt, so positive on the one sets Tracking and
        // negative on the other clears Marketing.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog data = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog messages = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(0);
        messages.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean(Data.Tracking, false));
        assertFalse(prefs().getBoolean(Data.Marketing, true));

        start(launcher());
        wait(6);
        // The count still reads 2 over both starts, so once the keys are set the second start
        // shows no new prompt.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void theTextExtraOpensTheDailyMessagePager() {
        prefs().edit().putBoolean(Data.ProRegistered, true).commit();
        start(launcher().putExtra("text", "Acceptance, day 1"));
        assertSame(Util.master.pager.layout, front());
    }
}

/*
 * Drives the tracker screen through the AppTest helpers. save() goes home, passes the splash to
 * track.html, presses save and then feeds back the query that track_save() sends. The tests check
 * the tallies drawn on the results graph, that an empty save adds nothing, that confirming reset
 * clears the stored tallies, and that sharing first asks for storage permission before sending a
 * PNG.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class TrackTest extends AppTest {
    void save() {
        home();
        click(Util.master.home.main, "track-splash");
        assertEquals(ASSET + "track-splash.html", page(Util.master.main));
        wait(3);
        assertEquals(ASSET + "track.html", page(Util.master.main));
        click(Util.master.top, "save");
        assertEquals("javascript: track_save ();", page(Util.master.main));
        // What track_save() sends for two power-ups and one obstacle.
        click(Util.master.main, "track_data?powerups=Confidence%2CFamily%20%26%20Friends&obstacles=Fear");
    }

    @Test
    public void aSaveIsTalliedAndDrawnOnTheGraph() {
        save();
        assertEquals(ASSET + "track-results.html", page(Util.master.main));
        click(Util.master.main, "update");
        // The second-last load on the main view is the one checked as the graph call, not the
        // last.
        String drawn = loads(Util.master.main).get(loads(Util.master.main).size() - 2);
        assertTrue(drawn, drawn.startsWith("javascript: powerups ({'Confidence':1,'Motivation':0,"));
        // The name arrives URL-encoded as Family%20%26%20Friends and must appear decoded in the
        // graph call.
        assertTrue(drawn, drawn.contains("'Family & Friends':1,}, 1);obstacles ({'Fear':1,'Shame':0,"));
        back();
        assertEquals(ASSET + "track.html", page(Util.master.main));
    }

    @Test
    public void aSaveWithNothingTickedIsNotCounted() {
        home();
        // Both lists are empty, so the saved count stays at its default of 0.
        Track.track_data(Util.url_params("track_data?powerups=&obstacles="));
        assertEquals(0, prefs().getInt(Data.TrackSaves, 0));
    }

    @Test
    public void resetClearsTheTallies() {
        save();
        click(Util.master.bottom, "reset");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The default is -1 here, so this passes only if reset actually wrote 0.
        assertEquals(0, prefs().getInt(Data.TrackSaves, -1));
        assertEquals("{}", prefs().getString(Data.PowerupResults, ""));
    }

    @Test
    public void theGraphIsSharedAsAnImage() {
        Outside.serve("media");
        save();
        click(Util.master.top, "share");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED, so the result is delivered by hand once the
        // grant is recorded.
        activity.onRequestPermissionsResult(Master.TRACK_PHOTO_SHARE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // The started intent wraps the send intent in EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}

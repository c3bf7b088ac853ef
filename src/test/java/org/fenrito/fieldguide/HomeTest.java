/*
 * Drives the home screen: each test stores preferences, calls home(), clicks a named link in the
 * home WebView and checks the loaded page, the layout in front, the started intent or the kept
 * events. After each linked screen the test calls show_home, so the next link is again clicked on
 * home.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class HomeTest extends AppTest {
    @Test
    public void updateShowsTheSoberCounterFromTheStoredDate() {
        // The offset is 3 days 2 h 3 min 4 s in milliseconds: 3*24+2 = 74 h, 74*60+3 = 4443 min,
        // 4443*60+4 = 266584 s, times 1000 = 266,584,000 ms, which the page receives back as
        // start(3, 2, 3, 4).
        long ago = ((((3L * 24 + 2) * 60 + 3) * 60) + 4) * 1000;
        prefs().edit().putLong(Data.SoberCounter, System.currentTimeMillis() - ago).commit();
        home();
        click(Util.master.home.main, "update");
        assertTrue(loads(Util.master.home.main).contains("javascript: start(3, 2, 3, 4);"));
    }

    @Test
    public void eachLinkOpensItsScreen() {
        home();
        String[][] screens = {
            {"information", "information.html"}, {"settings", "settings.html?"}, {"steps", "steps.html"},
            {"relapse", "relapse.html"}, {"meeting", "meetings.html"}, {"sos", "sos.html"}, {"track-splash", "track-splash.html"}};
        for (String[] screen : screens) {
            click(Util.master.home.main, screen[0]);
            assertTrue(screen[0], page(Util.master.main).startsWith(ASSET + screen[1]));
            Util.master.show_home();
        }
        // Meditation and craving bring up native layouts rather than a page in the main WebView,
        // so they are checked by identity against front().
        click(Util.master.home.main, "meditation");
        assertSame(Util.master.pager.layout, front());
        Util.master.show_home();
        click(Util.master.home.main, "craving");
        assertSame(Util.master.craving.layout, front());
    }

    @Test
    public void theVideoChallengeOpensOutsideTheApp() {
        prefs().edit().putBoolean(Data.Tracking, true).commit();
        home();
        click(Util.master.home.main, "challenge");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://fast.wistia.com/embed/channel/h8u80b5u6w", intent.getDataString());
        assertTrue(prefs().getString(Data.Events, "").contains("CHALLENGE_VIDEO_VIEW"));
    }

    @Test
    public void backFromHomeClosesTheApp() {
        home();
        back();
        assertTrue(activity.isFinishing());
    }
}

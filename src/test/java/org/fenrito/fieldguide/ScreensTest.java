/*
 * Walks the information, steps, relapse and meeting screens from home. It checks each page's URL,
 * that each asset loads through Util.file_as_string, and where the back key and the back links
 * return.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class ScreensTest extends AppTest {
    @Test
    public void informationShowsItsPagesAndGoesBackWhereItCameFrom() {
        home();
        click(Util.master.home.main, "information");
        assertEquals(ASSET + "information-top.html", page(Util.master.top));
        String[] pages = {"about", "tips", "aboutfg", "introduction", "preface", "steps-aa", "steps-al-anon",
            "copyright", "terms", "twelve-steps", "twelve-traditions", "technical"};
        for (String name : pages) {
            click(Util.master.main, name);
            assertEquals(ASSET + name + ".html", page(Util.master.main));
            // A non-null file_as_string shows that the asset exists, not just that a load was
            // asked for.
            assertTrue(Util.file_as_string(name + ".html") != null);
            back();
            assertEquals(ASSET + "information.html", page(Util.master.main));
        }
        back();
        assertEquals(Util.master.home.layout, front());

        click(Util.master.home.main, "meditation");
        click(Util.master.pager.top, "information");
        // The top bar's back link returns to where information was opened, which is the pager here
        // rather than home.
        click(Util.master.top, "back");
        assertEquals(Util.master.pager.layout, front());
    }

    @Test
    public void stepsShowTheTwelveStepPagesAndBackReturnsToTheList() {
        home();
        click(Util.master.home.main, "steps");
        assertEquals(ASSET + "steps/step-top.html", page(Util.master.top));
        for (int n = 1; n <= 12; n++) {
            click(Util.master.main, "step" + n);
            assertEquals(ASSET + "steps/step-" + n + ".html", page(Util.master.main));
            assertTrue(Util.file_as_string("steps/step-" + n + ".html") != null);
            // The steps/back link in the top bar returns to the step list after each step.
            click(Util.master.top, "steps/back");
            assertEquals(ASSET + "steps.html", page(Util.master.main));
        }
        back();
        assertEquals(Util.master.home.layout, front());
    }

    @Test
    public void relapseGoesBackHomeByKeyAndByLink() {
        home();
        click(Util.master.home.main, "relapse");
        assertEquals(ASSET + "relapse-top.html", page(Util.master.top));
        assertEquals(ASSET + "relapse.html", page(Util.master.main));
        back();
        assertEquals(Util.master.home.layout, front());
        click(Util.master.home.main, "relapse");
        click(Util.master.top, "back");
        assertEquals(Util.master.home.layout, front());
        // Back pressed on home finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMeetingFinderOpensEachFellowshipOutsideTheApp() {
        home();
        click(Util.master.home.main, "meeting");
        String[][] links = {{"aa", "https://www.aa.org/meeting-guide-app"}, {"ala", "http://al-anon.org/find-a-meeting"}, {"na", "http://m.na.org"}};
        for (String[] link : links) {
            click(Util.master.main, link[0]);
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Each fellowship link starts an ACTION_VIEW intent for its fixed URL rather than
            // loading a page inside the app.
            assertEquals(link[1], intent.getDataString());
        }
        back();
        assertEquals(Util.master.home.layout, front());
    }
}

/*
 * Exercises the daily message pager, opened from home's meditation link with today pinned by
 * Pager.set_today: swiping and returning to today, the font size overlay, per-day stars, sharing,
 * word search, favourites and the month calendar. Actions are clicks on the pager's top or bottom
 * bar WebViews, and results are read from loaded URLs, stored preferences and the layout in front.
 * Search and favourites render their list in the master's main WebView, and a picked entry returns
 * to the pager on that day.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PagerTest extends AppTest {
    Pager pager;

    /**
     * Today is fixed before home(), so the pager opens on that day, and Util.context is set ahead
     * of the Pager call.
     */
    void open(int today) {
        Util.context = RuntimeEnvironment.getApplication();
        Pager.set_today(today);
        home();
        click(Util.master.home.main, "meditation");
        pager = Util.master.pager;
    }

    /**
     * The bottom bar is the layout's third child; changing the layout's child order breaks every
     * test that uses it.
     */
    WebView bottom() {
        return (WebView) pager.layout.getChildAt(2);
    }

    @Test
    public void todaysMessageShowsAndSwipesAndTodayComesBack() {
        open(45);
        assertEquals(45, pager.getDay());
        assertEquals(ASSET + "messages/45.html", page(pager.get_offset(0)));
        pager.viewPager.setCurrentItem(pager.viewPager.getCurrentItem() + 1, false);
        idle();
        assertEquals(46, pager.getDay());
        click(bottom(), "today");
        assertEquals(45, pager.getDay());
    }

    @Test
    public void theFontSizeOverlaySetsTheSizeOfTheMessages() {
        open(10);
        click(bottom(), "font_size");
        WebView overlay = pager.overlay;
        assertEquals(ASSET + "font-size.html", page(overlay));
        click(overlay, "4");
        assertEquals(4, prefs().getInt(Data.FontSize, 0));
        // Size step 4 is stored, and the message views get a default font size of 24.
        assertEquals(24, pager.get_offset(0).getSettings().getDefaultFontSize());
        assertNull(overlay.getParent());

        // Opening and then closing the overlay, and only afterwards finishing its page load, shows
        // that the stored size is pushed into the font page on load even when the overlay is gone.
        click(bottom(), "font_size");
        WebView closed = pager.overlay;
        click(bottom(), "font_size");
        shadowOf(closed).getWebViewClient().onPageFinished(closed, ASSET + "font-size.html");
        assertEquals("javascript: set_size(4);", page(closed));
    }

    @Test
    public void theStarIsKeptPerDay() {
        open(20);
        click(pager.top, "toggle_favorite");
        assertTrue(prefs().getBoolean("favorite-20", false));
        click(bottom(), "today");
        assertEquals("javascript: star_on();", page(pager.top));
        pager.setDay(21);
        pager.set_favorite();
        assertEquals("javascript: star_off();", page(pager.top));
    }

    @Test
    public void backFromThePagerGoesHome() {
        open(1);
        assertNotNull(Util.master.pager);
        back();
        assertEquals(Util.master.home.layout, front());
    }

    @Test
    public void theDaysMessageIsSharedByTextOrByEmail() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        open(45);
        click(bottom(), "share");
        assertEquals(ASSET + "share.html", page(pager.overlay));
        click(pager.overlay, "text_share");
        Intent text = started();
        assertEquals("sms:", text.getDataString());
        assertTrue(text.getStringExtra("sms_body").contains("Serenity, day 45"));
        assertNull(pager.overlay);

        click(bottom(), "share");
        click(pager.overlay, "email_share");
        // The email share starts an intent whose EXTRA_INTENT holds the ACTION_SEND, so the test
        // unwraps it first.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Serenity comes when"));
    }

    @Test
    public void searchListsTheDaysThatHoldTheWordAndOpensOne() {
        open(1);
        click(bottom(), "search");
        pager.searchText.setText("Serenity");
        pager.searchText.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        WebView main = Util.master.main;
        assertEquals(ASSET + "menu.html", page(main));
        // The results are written into menu.html once it finishes loading, so the load is finished
        // by hand.
        shadowOf(main).getWebViewClient().onPageFinished(main, ASSET + "menu.html");
        String list = page(main);
        // Only days with (day - 1) % 12 == 8 hold the word: 9, 21, 33 and so on up to 357, thirty
        // days in all. Every other day must be absent from the list.
        for (int day = 1; day <= 365; day++)
            assertEquals("day " + day, (day - 1) % 12 == 8, list.contains("link:'" + day + "'"));

        click(main, "21");
        assertEquals(ASSET + "messages/21.html", page(Util.master.main));
        back();
        assertEquals(ASSET + "menu.html", page(Util.master.main));
        back();
        assertEquals(pager.layout, front());
    }

    @Test
    public void aBlankSearchFindsNothing() {
        open(1);
        click(bottom(), "search");
        pager.searchText.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        Util.master.searcher.show();
        assertEquals("javascript: set_buttons ([]);", page(Util.master.main));
    }

    @Test
    public void favouritesListTheStarredDaysAndOpenOne() {
        prefs().edit().putBoolean("favorite-45", true).putBoolean("favorite-100", true).commit();
        open(1);
        click(bottom(), "favorites");
        // Each entry reads title, day N with the day as its link, and the list keeps a trailing
        // comma.
        assertEquals("javascript: set_buttons ([{name:'Serenity, day 45', link:'45'},{name:'Patience, day 100', link:'100'},]);", page(Util.master.main));
        click(Util.master.main, "100");
        assertEquals(pager.layout, front());
        assertEquals(100, pager.getDay());
    }

    @Test
    public void theCalendarShowsTheMonthAndOpensAPickedDay() {
        open(45);
        click(bottom(), "calendar");
        Calendar calendar = Util.master.calendar;
        assertEquals(calendar.layout, front());
        assertEquals("javascript: set_header('February');", page(calendar.top));
        // Day 45 falls in February, month 1 when counted from 0, and the calendar is also told
        // whether the current year is a leap year.
        boolean leap = new GregorianCalendar().isLeapYear(new GregorianCalendar().get(GregorianCalendar.YEAR));
        assertEquals("javascript: calendar(1, " + leap + ");", page(calendar.calendar));
        click(calendar.top, "next");
        assertEquals("javascript: set_header('March');", page(calendar.top));
        // Day 75 is picked from March's grid and opens that day in the pager.
        click(calendar.calendar, "75");
        assertEquals(pager.layout, front());
        assertEquals(75, pager.getDay());

        click(pager.top, "calendar");
        assertEquals(calendar.layout, front());
        back();
        assertEquals(pager.layout, front());
    }
}

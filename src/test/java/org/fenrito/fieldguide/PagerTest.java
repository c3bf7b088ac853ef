package org.fenrito.fieldguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PagerTest extends AppTest {
    Pager pager;

    void open(int today) {
        Util.context = RuntimeEnvironment.getApplication();
        Pager.set_today(today);
        home();
        click(Util.master.home.main, "meditation");
        pager = Util.master.pager;
    }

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
        assertEquals(24, pager.get_offset(0).getSettings().getDefaultFontSize());
        assertNull(overlay.getParent());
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
}

/*
 * Supplies pages for a ViewPager of daily messages and applies the stored font size to them. The
 * pager has 1095 pages; each new Frag gets its position and a message number that cycles from 1 to
 * 365. fontify finds the WebViews of nearby pages by their "message N" tag, sets their default
 * font size, and scrolls each back to the top.
 */
package org.fenrito.fieldguide;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class Messages extends FragmentStatePagerAdapter
    {
    public int offscreenPageLimit = 2;

    public Messages(FragmentManager fm)
        { super(fm); }

    @Override public Fragment getItem(int position)
        {
        Frag f;

        Util.TouchTimestamp();

        // Maps positions onto 365 messages, three times over. Example: position 400 gives 400 %
        // 365 + 1 = 36.
        int message = (position % 365) + 1;

        f = new Frag();
        f.Message = message;
        f.Position = position;

        return f;
        }

    @Override public int getCount()
        {
        return 1095;
        }

    public void fontify()
        {
        // Visits offsets −2 through +2 from the current page.
        for (int i = 0 - offscreenPageLimit; i <= offscreenPageLimit; i++)
            {
            WebView view = get_offset(i);

            if (view != null)
                {
                fontify(view);

                // Scrolls back to the top after the resize, since the old offset no longer lines
                // up with the reflowed text.
                view.scrollTo(0, 0);
                }
            }
        }

    public void fontify(WebView view)
        {
        int textSize = Util.get(Data.FontSize, 2);

        switch (textSize)
            {
            // Maps the stored setting 1–5 to sizes 12–28 in steps of 4; the default setting 2
            // gives 16. Any other stored value is used unchanged as the size.
            case 1: { textSize = 12; break; }
            case 2: { textSize = 16; break; }
            case 3: { textSize = 20; break; }
            case 4: { textSize = 24; break; }
            case 5: { textSize = 28; break; }
            }

        view.getSettings().setDefaultFontSize(textSize);
        }

    public WebView get_offset(int offset)
        {
        int position = Util.viewPager.getCurrentItem();

        // Example: current page 10 with offset −2 looks for the tag "message 8". findViewWithTag
        // returns null when no view has that tag, such as "message −1" at the first page or a page
        // not yet created.
        String tag = "message " + (position + offset);

        return Util.viewPager.findViewWithTag(tag);
        }
    }

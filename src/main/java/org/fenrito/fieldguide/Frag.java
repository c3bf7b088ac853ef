/*
 * A pager page that shows one message's HTML asset in a WebView. Each page is tagged with its
 * pager position, so open neighbouring pages can be found again and restyled when the font size
 * changes. Position and Message must be assigned before the view is created, because onCreateView
 * reads both.
 */
package org.fenrito.fieldguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class Frag extends Fragment {

    public int offscreenPageLimit = 2;
    public int Position;
    public int Message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView wv = new WebView(Util.activity);
        wv.setVerticalScrollBarEnabled(false);
        // The tag must match the one get_offset builds, which only works if Position equals this
        // page's pager position.
        wv.setTag("message " + Position);
        fontify(wv);
        wv.loadUrl("file:///android_asset/messages/" + Message + ".html");
        return wv;
    }


    public WebView get_offset(int offset) {
        // For example, current item 20 with offset -1 looks for "message 19"; a page not created
        // yet gives null.
        String tag = "message " + (Util.viewPager.getCurrentItem() + offset);
        return Util.viewPager.findViewWithTag(tag);
    }

    /**
     * Besides reapplying the font size, each page found is scrolled back to the top.
     */
    public void fontify() {
        // With a limit of 2 this visits offsets -2 to 2. Pages not currently created return null
        // and are skipped.
        for(int offset = 0 - offscreenPageLimit; offset <= offscreenPageLimit; offset++) {
            WebView wv = get_offset(offset);
            if (wv != null) {
                fontify(wv);
                wv.scrollTo(0, 0);
            }
        }
    }


    public void fontify(WebView wv) {
        // Setting levels 1-5 map to point sizes; any other stored value is used as-is
        int fontSize = Util.get(Data.FontSize, 2);
        switch (fontSize) {
            case 1: fontSize = 12; break;
            case 2: fontSize = 16; break;
            case 3: fontSize = 20; break;
            case 4: fontSize = 24; break;
            case 5: fontSize = 28; break;
        }
        // With nothing stored, the default level 2 gives 16.
        wv.getSettings().setDefaultFontSize(fontSize);
    }

}

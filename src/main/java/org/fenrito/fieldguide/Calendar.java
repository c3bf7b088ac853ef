package org.fenrito.fieldguide;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.GregorianCalendar;

public class Calendar {

    public void back() {
        Util.master.calendar_back=false;
        Util.master.show_pager();
    }

    /**
     * Uses today's month as a 0-based index, so a date in March shows month 2.
     */
    public void show() {
        GregorianCalendar c = new GregorianCalendar();
        int month = c.get(GregorianCalendar.MONTH);
        show(month);
    }

    public LinearLayout layout;
    public int current_month;
    public void show(int month) {
        current_month=month;
        GregorianCalendar c = new GregorianCalendar();
        String month_name="";
        // A month outside 0 to 11 leaves month_name empty, so the header gets a blank name.
        switch(month) {
            case 0: month_name="January"; break;
            case 1: month_name="February"; break;
            case 2: month_name="March"; break;
            case 3: month_name="April"; break;
            case 4: month_name="May"; break;
            case 5: month_name="June"; break;
            case 6: month_name="July"; break;
            case 7: month_name="August"; break;
            case 8: month_name="September"; break;
            case 9: month_name="October"; break;
            case 10: month_name="November"; break;
            case 11: month_name="December"; break;
        }
        top.loadUrl("javascript: set_header('"+month_name+"');");
        String leap="true";
        // Leap status comes from the current year, whatever month is shown, and reaches the page
        // as the literal true or false.
        if (!c.isLeapYear(c.get(GregorianCalendar.YEAR))) leap="false";
        calendar.loadUrl("javascript: calendar("+month+", "+leap+");");
    }
    WebView top;
    WebView calendar;
    WebView bottom;

    public Calendar() {
        layout = new LinearLayout(Util.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        top = new WebView(Util.activity);
        calendar = new WebView(Util.activity);
        bottom = new WebView(Util.activity);

        top.setBackgroundColor(Color.BLACK);
        top.setFocusableInTouchMode(false);
        top.getSettings().setJavaScriptEnabled(true);
        top.loadUrl("file:///android_asset/calendar-top.html");
        top.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();

                if (url.startsWith("file:///android_asset/")) {
                    String page_name = url.replace("file:///android_asset/", "");
                    Util.log(page_name);

                    if (page_name.equals("prev")) {
                        current_month--;
                        // Wraps around: going back from January (0) gives December (11), and the
                        // year is not changed.
                        if (current_month<0) current_month=11;
                        show(current_month);
                    }
                    if (page_name.equals("next")) {
                        current_month++;
                        if (current_month>11) current_month=0;
                        show(current_month);
                    }
                }

                // Returning true stops the WebView from navigating, so these action URLs never
                // replace the header page.
                return true;
            }
        });
        top.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,Util.pixels_to_device_pixels(42)));
        layout.addView(top);

        calendar.setBackgroundColor(Color.WHITE);
        calendar.getSettings().setJavaScriptEnabled(true);
        calendar.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();

                // The URL tail is the clicked day, so .../17 selects day 17; a non-numeric tail
                // makes Integer.parseInt throw NumberFormatException.
                if (url.startsWith("file:///android_asset/")) {
                    String page_name = url.replace("file:///android_asset/", "");
                    Util.log(page_name);

                    //switch back to pager
                    Util.master.calendar_back=false;

                    //set current day
                    int day = Integer.parseInt(page_name);
                    Util.master.pager.setDay(day);
                    Util.master.show_pager();
                }

                return true;
            }
        });
        calendar.loadUrl("file:///android_asset/calendar.html");
        // Weight 1 lets the grid take all the height left after the fixed 42- and 44-unit header
        // and footer.
        calendar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
        layout.addView(calendar);

        bottom.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();

                if (url.startsWith("file:///android_asset/")) {
                    String page_name = url.replace("file:///android_asset/", "");
                    Util.log(page_name);

                    // Only back is acted on; any other action URL is swallowed by the true return
                    // below.
                    if (page_name.equals("back"))
                        back();

                }

                return true;
            }
        });
        bottom.getSettings().setJavaScriptEnabled(true);
        bottom.setBackgroundColor(Color.BLACK);
        bottom.loadUrl("file:///android_asset/calendar-bottom.html");
        bottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,Util.pixels_to_device_pixels(44)));
        layout.addView(bottom);
    }


}

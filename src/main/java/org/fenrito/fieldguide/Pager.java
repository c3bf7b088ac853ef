package org.fenrito.fieldguide;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

/**
 * Also acts as the WebViewClient of the bottom toolbar, so that bar's link taps arrive in this
 * class's shouldOverrideUrlLoading.
 */
public class Pager extends WebViewClient {
    /**
     * Share or font-size WebView currently laid over the pager, or null when none is shown;
     * hide_overlay treats null as nothing to remove.
     */
    public WebView overlay;
    public LinearLayout layout;
    public FrameLayout frame;
    public WebView top;

    /**
     * The search field while it is on screen, null otherwise; search() and hide_searchText() use
     * this to toggle it.
     */
    public BackEditText searchText;

    public ViewPager viewPager;
    public Messages messages;
    /**
     * Pages the ViewPager keeps alive on each side of the current one; fontify() walks the same
     * range so that every live page gets the font size.
     */
    public int offscreenPageLimit = 2;

    public Pager() {
        layout = new LinearLayout(Util.activity);
        layout.setBackgroundColor(Color.BLACK);
        layout.setOrientation(LinearLayout.VERTICAL);

        frame = new FrameLayout(Util.activity);
        frame.setBackgroundColor(Color.BLACK);

        top = new WebView(Util.activity);
        top.setBackgroundColor(Color.BLACK);
        top.setFocusableInTouchMode(false);
        top.getSettings().setJavaScriptEnabled(true);
        top.loadUrl("file:///android_asset/message-top.html");

        // Returning true for every URL keeps the bar from ever navigating; only asset links whose
        // remainder is information, toggle_favorite or calendar trigger an action.
        top.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();
                if (url.startsWith("file:///android_asset/")) {
                    url = url.replace("file:///android_asset/", "");
                    Util.log(url);
                    if (url.equals("information")) {
                        Util.master.info_back = true;
                        Util.master.info_from_pager = true;
                        Util.master.show_info();
                    }
                    if (url.equals("toggle_favorite")) {
                        // Flips the stored flag for the day now shown, keyed as favorite-<day>,
                        // for example favorite-200.
                        int day = getDay();
                        boolean favorite = Util.get("favorite-"+day, false);
                        Util.set("favorite-"+day, !favorite);
                    }
                    if (url.equals("calendar")) {
                        Util.master.calendar_back = true;
                        // Month lengths are taken from a leap year here, so day 60 gives index 1
                        // (February), and the calendar is then opened on that month.
                        int month = number_to_month(getDay(),true);
                        Util.master.show_calendar();
                        Util.master.calendar.show(month);
                    }
                }
                return true;
            }
        });

        // The top bar gets a fixed height of 42, converted by Util.pixels_to_device_pixels; the
        // bottom bar below uses 44.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42));

        top.setLayoutParams(layoutParams);
        layout.addView(top);

        Util.viewPager = viewPager = new ViewPager(Util.activity);
        viewPager.setId(1);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        FragmentManager fragmentManager = ((FragmentActivity)Util.activity).getSupportFragmentManager();
        messages = new Messages(fragmentManager);
        viewPager.setAdapter(messages);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Work is done once the pager goes idle, not on every frame of a swipe, so the
                // font and star match the page the user settled on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    fontify();
                    set_favorite();
                }
            }
        });

        // Runs after the adapter is attached, because ViewPager ignores setCurrentItem while it
        // has no adapter.
        today();

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frame.addView(viewPager,frameParams);
        // A WRAP_CONTENT height with weight 1 lets the frame take all of the height left between
        // the two fixed-height bars.
        frame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f));
        layout.addView(frame);

        WebView bottom = new WebView(Util.activity);
        bottom.setWebViewClient(this);
        bottom.getSettings().setJavaScriptEnabled(true);
        bottom.setBackgroundColor(Color.BLACK);
        bottom.loadUrl("file:///android_asset/message-bottom.html");
        bottom.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(44)));
        layout.addView(bottom);
        // The root fills its parent in both directions.
        layout.setLayoutParams(frameParams);
    }

    /**
     * Clears the pager back flag before returning to the home screen.
     */
    public void back() {
        Util.master.pager_back = false;
        Util.master.show_home();
    }

    /**
     * Looks up the page view tagged "message <index>" at the given distance from the current page;
     * the result is null when no such view is attached, such as past the offscreen limit.
     */
    public WebView get_offset(int o) {
        int position = viewPager.getCurrentItem();
        String tag = "message "+(position+o);
        return viewPager.findViewWithTag(tag);
    }

    /**
     * Mirrors the stored favorite flag of the current day into the top bar by calling the page's
     * star_on or star_off script.
     */
    public void set_favorite() {
        int day = getDay();
        Util.log("Day: "+day);
        Boolean favorite = Util.get("favorite-"+day, false);
        if (favorite) {
            top.loadUrl("javascript: star_on();");
        }
        else {
            top.loadUrl("javascript: star_off();");
        }
    }

    public void fontify() {
        // With the limit of 2, this covers offsets -2 to 2. Each page found also scrolls back to
        // its top.
        for(int i = 0 - offscreenPageLimit; i <= offscreenPageLimit; i++) {
            final WebView webView = get_offset(i);
            if (webView != null) {
                fontify(webView);
                webView.scrollTo(0,0);
            }
        }
    }


    /**
     * Turns the stored level 1-5 (default 2) into a default font size of 12, 16, 20, 24 or 28,
     * which is level × 4 + 8; for example, level 3 gives 20. A stored value outside 1-5 is passed
     * through unchanged as the size.
     */
    public void fontify(WebView view) {
        int font_size = Util.get(Data.FontSize,2);
        switch(font_size) {
            case 1: font_size = 12; break;
            case 2: font_size = 16; break;
            case 3: font_size = 20; break;
            case 4: font_size = 24; break;
            case 5: font_size = 28; break;
        }
        view.getSettings().setDefaultFontSize(font_size);
    }


    public static void set_today(int day) {
        // Tell the app that today is whatever day you want.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Moves back day-1 days from local midnight, so set_today(10) stores midnight nine days
        // ago and get_today then returns 10.
        calendar.add(Calendar.DAY_OF_MONTH, -(day-1));
        Util.set(Data.InitialLaunch, calendar.getTimeInMillis());
    }

    public static int get_today() {
        // whenever app is first launched for a given user, permanently record today's date
        long initial = Util.get(Data.InitialLaunch, 0L);
        // Zero means no launch has been recorded yet, so today becomes day 1 and the stored value
        // is read back.
        if (initial == 0) {
            set_today(1);
            initial = Util.get(Data.InitialLaunch, 0L);
        }
        long now = System.currentTimeMillis();
        long offset_ms = now - initial;
        // Whole 86,400,000 ms days since the recorded midnight, rounded down by integer division.
        long offset_days = offset_ms / (1000*60*60*24);
        // Wraps into 1-365: 400 elapsed days gives 400 % 365 = 35, so the result is day 36.
        return (int)(offset_days%365)+1;
    }

    /**
     * Jumps the pager to the page for today's computed day.
     */
    public void today() {
        int day = get_today();
        setDay(day);
    }

    /**
     * Logs the share event, then offers the text-or-email choice when the device can send text;
     * otherwise it goes straight to email.
     */
    public void share() {
        Network.log_time_data("DAILY_MESSAGE_SHARE");
        if (Util.can_send_text())
            show_share_options();
        else
            share_email();
    }

    public void show_share_options() {
        // Acts as a toggle: if an overlay is already up it is removed and nothing new is opened.
        if (hide_overlay()) return;

        overlay = new WebView(Util.activity);
        overlay.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Util.log("webview -- "+consoleMessage.message() + " -- from line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
        });

        // Asset links from share.html close the overlay, and may first share by text or email; all
        // URLs are consumed.
        overlay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();
                if (url.startsWith("file:///android_asset/")) {
                    url = url.replace("file:///android_asset/", "");
                    Util.log(url);
                    if (url.equals("hide_overlay"))
                        hide_overlay();
                    if (url.equals("text_share")) {
                        share_text();
                        hide_overlay();
                    }
                    if (url.equals("email_share")) {
                        share_email();
                        hide_overlay();
                    }
                }
                return true;
            }
        });

        overlay.getSettings().setJavaScriptEnabled(true);
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.loadUrl("file:///android_asset/share.html");
        // The overlay fades in from transparent to opaque over 1000 ms.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

        overlay.setLayoutParams(layoutParams);
        // Added to the frame, so it covers only the pager area and leaves the top and bottom bars
        // visible.
        frame.addView(overlay);
        overlay.startAnimation(animation);
        // Marks the overlay as open; hide_overlay clears this flag again.
        Util.master.font_back = true;
    }

    public void share_email() {
        // Loads the current day's message, messages/<day>.html, as HTML text.
        String s = Util.file_as_string(String.format("messages/%d.html",getDay()));
        // The attribution paragraphs are inserted before </body>; if the file has no </body>,
        // nothing is added.
        s = s.replace("</body>",
        "<p>Quoted from the app <a href='https://play.google.com/store/apps/details?id=YOUR_APP_ID'>Field Guide to Life</a>.</p>"
                +"<p>Find recovery resources at <a href='https://www.brightwater-recovery.example/'>Brightwater Recovery</a>.</p></body>");

        Util.send_mail("A message for you from Field Guide to Life", s);
    }

    public void share_text() {

        String s = Util.file_as_string(String.format("messages/%d.html",getDay()));
        s = s.replace("</body>",
        "<p>Quoted from the app <a href=''>Field Guide to Life</a>.</p>"
                +"<p>Find recovery resources at <a href='https://www.brightwater-recovery.example/'>Brightwater Recovery</a>.</p></body>");

        // Html.fromHtml parses the markup and toString keeps only the text, so the SMS carries
        // plain words without tags.
        s = Html.fromHtml(s).toString();
        Util.send_sms(s);
    }

    /**
     * Same overlay pattern as show_share_options, but for picking a font size from font-size.html.
     */
    public void show_font() {
        if (hide_overlay()) return;

        overlay = new WebView(Util.activity);
        overlay.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Util.log("webview -- "+consoleMessage.message() + " -- from line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }
        });

        overlay.setWebViewClient(new WebViewClient() {
            // Once the page loads, it is told the stored level through set_size so that it can
            // show the current choice.
            public void onPageFinished(WebView view, String url) {
                int size = Util.get(Data.FontSize,2);
                String javascript = String.format("javascript: set_size(%d);",size);
                view.loadUrl(javascript);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();
                if (url.startsWith("file:///android_asset/")) {
                    url = url.replace("file:///android_asset/", "");
                    Util.log(url);
                    if (url.equals("hide_overlay"))
                        hide_overlay();
                    else {
                        // Any other asset link is read as the new level, for example ".../3"
                        // stores 3. The pages are then refitted and the overlay closes.
                        int size = Integer.parseInt(url);
                        Util.set(Data.FontSize, size);
                        fontify();
                        set_favorite();
                        hide_overlay();
                    }
                }
                return true;
            }
        });

        overlay.getSettings().setJavaScriptEnabled(true);
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.loadUrl("file:///android_asset/font-size.html");
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );

        overlay.setLayoutParams(layoutParams);
        frame.addView(overlay);
        overlay.startAnimation(animation);
        Util.master.font_back = true;
    }
    public void search() {
        // Acts as a toggle: a second call removes the open field and returns.
        if (hide_searchText()) return;
        final BackEditText text = new BackEditText(Util.activity);
        searchText = text;
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setImeOptions(EditorInfo.IME_ACTION_GO);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                Util.log("Action: "+actionId);

                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String s = text.getText().toString();
                    InputMethodManager imm = (InputMethodManager)Util.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    searcher(s);
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });
        text.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Appended to the vertical layout after the bottom bar, so the field appears below the
        // toolbar.
        layout.addView(text);
        Util.master.search_back = true;

        // Posted so that focus and the soft keyboard are requested after the field has been
        // attached to the window.
        text.post(new Runnable() {
            @Override
            public void run() {
                text.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager)Util.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(text, 0);
            }
        }) ;
    }

    /**
     * Records the query, removes the search field, hands the word to the searcher screen and shows
     * it.
     */
    public void searcher(String s) {
        Util.log("searched for: "+s);
        Network.log_string_data(s, "DAILY_MESSAGE_SEARCH");
        hide_searchText();
        Util.master.searcher.Word = s;
        Util.master.show_searcher();
    }

    /**
     * Always clears font_back, and returns true only when an overlay existed and was removed. The
     * callers use that result to tell a close apart from an open.
     */
    public boolean hide_overlay() {
        Util.master.font_back = false;
        if (overlay != null) {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            if (parent != null) {
                parent.removeView(overlay);
            }
            overlay = null;
            return true;
        }

        return false;
    }

    /**
     * Returns true and clears search_back only when a field was present; otherwise it leaves
     * everything as it is.
     */
    public boolean hide_searchText() {
        if (searchText!=null) {
            ViewGroup parent = (ViewGroup) searchText.getParent();
            if (parent != null) {
                parent.removeView(searchText);
            }
            searchText = null;
            Util.master.search_back = false;
            return true;
        }
        return false;
    }

    /**
     * Switches to the favorites screen, then asks it to show its contents.
     */
    public void favorites() {
        Util.master.show_favorites();
        Util.master.favorites.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Util.TouchTimestamp();
        if (url.startsWith("file:///android_asset/")) {
            url = url.replace("file:///android_asset/", "");
            Util.log(url);
            if (url.equals("today")) {
                today();
                // The star is refreshed here because this jump does not rely on a swipe settling
                // to trigger the scroll listener.
                set_favorite();
            }

            if (url.equals("share")) share();
            if (url.equals("search")) search();
            if (url.equals("font_size")) show_font();
            if (url.equals("hide_overlay")) hide_overlay();
            if (url.equals("favorites")) favorites();
            if (url.equals("calendar")) {
                Util.master.calendar_back = true;
                int month = number_to_month(getDay(),true);
                Util.master.show_calendar();
                Util.master.calendar.show(month);
            }
            if (url.equals("home")) Util.master.show_home();
        }
        return true;
    }

    /**
     * Subtracts month lengths in order until the remainder fits; each step runs only if the
     * previous step reached that month. For example, day 60 gives February 29 when leap is true,
     * and March 1 when it is false.
     */
    public String number_to_date_string(int day, boolean leap) {
        String month;
        if (day>31) { day-=31; month="February";} else month = "January";
        // if (not leap && day>28) or (leap&&day>29)
        if (month.equals("February")&&((!leap&&day>28)||(leap&&day>29))) { if (leap) day-=29; else day-=28; month="March";}
        if (month.equals("March")&&day>31) { day-=31; month="April";}
        if (month.equals("April")&&day>30) { day-=30; month="May";}
        if (month.equals("May")&&day>31) { day-=31; month="June";}
        if (month.equals("June")&&day>30) { day-=30; month="July";}
        if (month.equals("July")&&day>31) { day-=31; month="August";}
        if (month.equals("August")&&day>31) { day-=31; month="September";}
        if (month.equals("September")&&day>30) { day-=30; month="October";}
        if (month.equals("October")&&day>31) { day-=31; month="November";}
        if (month.equals("November")&&day>30) { day-=30; month="December";}
        return String.format("%s %d",month,day);
    }

    /**
     * For example, day 1 goes to index 365 and day 200 to index 564, without a scroll animation.
     */
    public void setDay(int day) {
        // Pages repeat every 365 days; start one cycle in.
        viewPager.setCurrentItem((day-1)+365,false);
    }

    /**
     * For example, index 564 gives 564 % 365 + 1 = 200.
     */
    public int getDay() {
        // Map the page index to a day of the year, 1-365.
        return viewPager.getCurrentItem()%365+1;
    }
    /**
     * Returns a zero-based month index found by the same cascade as number_to_date_string; day 60
     * gives 1 with leap and 2 without.
     */
    public int number_to_month(int day, boolean leap) {
        int month = 0; // january
        if (day>31) { day-=31; month=1; } // february
        // if (not leap && day>28) or (leap&&day>29)
        if (month==1&&((!leap&&day>28)||(leap&&day>29))) { if (leap) day-=29; else day-=28; month=2; } // march
        if (month==2&&day>31) { day-=31; month=3; } // april
        if (month==3&&day>30) { day-=30; month=4; } // may
        if (month==4&&day>31) { day-=31; month=5; } // june
        if (month==5&&day>30) { day-=30; month=6; }
        if (month==6&&day>31) { day-=31; month=7; }
        if (month==7&&day>31) { day-=31; month=8; } // september
        if (month==8&&day>30) { day-=30; month=9; } // october
        if (month==9&&day>31) { day-=31; month=10; }
        if (month==10&&day>30) { day-=30; month=11; } // december
        return month;
    }
}

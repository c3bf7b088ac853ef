/*
 * Builds the app's single screen and switches it between screens. A root FrameLayout stacks
 * whole-screen layouts (home, pager, craving, calendar) with a vertical LinearLayout of up to
 * three WebViews (top, main, bottom), and each show_ method brings the one it needs to the front.
 * The constructor shows a splash, then load_views creates one object per screen and, on timers,
 * moves on to the cover and then home. The boolean *_back fields record which screen is showing,
 * and back() uses them to route a back press to that screen.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Master
    {
    /**
     * Root view: the whole-screen layouts and linearLayout are its children, and whichever was
     * brought to the front last is the one on top.
     */
    public FrameLayout frameLayout;
    /**
     * Vertical column holding whichever of top, main and bottom are attached; the order they are
     * added is their order on screen.
     */
    public LinearLayout linearLayout;

    WebView top;
    WebView main;
    WebView bottom;

    public WebView tracksplash;

    /**
     * Each screen object is paired with a *_back flag; back() picks the screen to notify from the
     * first flag that is set.
     */
    public Register register;
    public boolean register_back;
    public Pager pager;
    public boolean pager_back;
    public Home home;
    public Info info;
    public boolean info_back;
    public boolean info_from_pager;
    public Steps steps;
    public boolean step_back;
    public boolean challenge_back;
    public Graph graph;
    public boolean graph_back;
    public Track track;
    public boolean track_back;
    public Settings settings;
    public boolean settings_back;
    public Meeting meeting;
    public boolean meeting_back;
    public Craving craving;
    public boolean craving_back;
    public Relapse relapse;
    public boolean relapse_back;
    public SOS sos;
    public boolean sos_back;
    public Search searcher;
    public boolean searcher_back;
    public SearchResults results;
    public boolean results_back;
    public Favorites favorites;
    public boolean favorites_back;
    public Calendar calendar;
    public boolean calendar_back;
    public boolean search_back;
    public boolean font_back;

    /**
     * Request codes; they are distinct so each request can be told apart by its code.
     */
    public static final int HOME_BACKGROUND_PERMISSION = 5;
    public static final int SOS_CONTACTS_PERMISSION = 6;
    public static final int CRAVING_PHOTO_PERMISSION = 7;
    public static final int TRACK_PHOTO_SHARE = 8;

    public Master(boolean show)
        {
        //setup main view

        Util.master = this;
        // Util.master is set first so the calls below, and the screen objects created later, can
        // reach this instance.
        Network.ensure_app_instance_id();

        frameLayout = new FrameLayout(Util.activity);
        linearLayout = new LinearLayout(Util.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Creates main and attaches linearLayout to frameLayout, so a WebView exists for either
        // the splash or the registration page.
        add_main();

        // With show false there is no splash: registration or the pager appears at once.
        if (!show)
            { load_views(false); return; }

        // An unregistered install skips the splash and goes straight to the registration page via
        // load_views.
        if (!Util.get(Data.ProRegistered, false))
            { load_views(false); return; }

        //setup splash

        if (Util.get(Data.Asap, false))
            { main.loadUrl("file:///android_asset/logo-asap-splash.html"); }
        else if (Util.get(Data.Centers, false))
            { main.loadUrl("file:///android_asset/logo-centers-splash.html"); }
        else if (Util.get(Data.Casa, false))
            { main.loadUrl("file:///android_asset/logo-casa-splash.html"); }
        else if (Util.get(Data.Navy, false))
            { main.loadUrl("file:///android_asset/logo-navy-splash.html"); }
        else if (Util.get(Data.Avera, false))
            { main.loadUrl("file:///android_asset/logo-avera-splash.html"); }
        else if (Util.get(Data.Pavillon, false))
            { main.loadUrl("file:///android_asset/logo-pavillon-splash.html"); }
        else if (Util.get(Data.Lighthouse, false))
            { main.loadUrl("file:///android_asset/logo-lighthouse-splash.html"); }
        else if (Util.get(Data.Crossroads, false))
            { main.loadUrl("file:///android_asset/logo-crossroads-splash.html"); }
        else if (Util.get(Data.Crh, false))
            { main.loadUrl("file:///android_asset/logo-crh-splash.html"); }
        else if (Util.get(Data.Salvation, false))
            { main.loadUrl("file:///android_asset/logo-salvation-splash.html"); }
        else if (Util.get(Data.SouthOaks, false))
            { main.loadUrl("file:///android_asset/logo-southoaks-splash.html"); }
        else
            { main.loadUrl("file:///android_asset/logo-splash.html"); }

        // Replaces the weighted params set by add_main with plain MATCH_PARENT, so the splash
        // fills the column.
        main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Timeline from here: screens are built at 500 ms, the cover appears 2500 ms later (about
        // 3 s), and home about 5.5 s after construction.
        new Handler().postDelayed(new Runnable() { public void run() { load_views(true); } }, 500);
        }

    public void add_linear_layout()
        {
        // If linearLayout is already a child, it is only raised above any whole-screen layout that
        // had been put in front of it. This keeps a second copy from being added.
        if (linearLayout.getParent() != null)
            {
            frameLayout.bringChildToFront(linearLayout);

            // Asks for a new layout and a redraw so the changed stacking order shows on screen.
            frameLayout.requestLayout();
            frameLayout.invalidate();
            }
        else
            { frameLayout.addView(linearLayout); }
        }

    public void add_top()
        {
        // Each call builds a new WebView and appends it to the end of the column. With default
        // params in a vertical LinearLayout it fills the width and sizes its height to its
        // content.
        top = new WebView(Util.activity);
        top.setBackgroundColor(Color.BLACK);
        top.getSettings().setJavaScriptEnabled(true);
        top.getSettings().setDefaultTextEncodingName("utf-8");
        linearLayout.addView(top);

        add_linear_layout();
        }

    public void clear_views()
        {
        // Null checks are needed because top and bottom stay null until the first add_top or
        // add_bottom. Only the WebViews are removed; linearLayout itself stays in frameLayout.
        if ((top != null) && (top.getParent() != null))
            { linearLayout.removeView(top); }

        if ((main != null) && (main.getParent() != null))
            { linearLayout.removeView(main); }

        if ((bottom != null) && (bottom.getParent() != null))
            { linearLayout.removeView(bottom); }
        }

    public void clear_registration_views()
        {
        // Unlike clear_views this has no null checks, so top, main and bottom must all have been
        // created first.
        if (top.getParent() != null)
            {  linearLayout.removeView(top); }

        if (main.getParent() != null)
            { linearLayout.removeView(main); }

        if (bottom.getParent() != null)
            { linearLayout.removeView(bottom); }
        }

    public void add_main()
        {
        main = new WebView(Util.activity);
        main.setBackgroundColor(Color.BLACK);
        main.getSettings().setJavaScriptEnabled(true);
        main.getSettings().setDefaultTextEncodingName("utf-8");

        // Weight 1 lets main take all the height left over after top and bottom.
        main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        linearLayout.addView(main);

        add_linear_layout();
        }

    public void add_bottom()
        {
        bottom = new WebView(Util.activity);
        bottom.setBackgroundColor(Color.BLACK);
        bottom.getSettings().setJavaScriptEnabled(true);
        bottom.getSettings().setDefaultTextEncodingName("utf-8");
        linearLayout.addView(bottom);

        add_linear_layout();
        }

    public void load_views(boolean fadeCover)
        {
        // The registration check runs again here because load_views is also called after the
        // splash delay, not only from the constructor.
        if (!Util.get(Data.ProRegistered, false))
            {
            clear_views();
            // A new main is created so Register's client handles links from the first page it
            // loads.
            add_main();

            register = new Register();
            main.setWebViewClient(register.Client);
            main.loadUrl(register.Page);
            return;
            }

        //setup app

        pager = new Pager();
        // All screen objects are created here, before any show_ call, because show_home,
        // show_pager and back() dereference them without null checks. Calling load_views again
        // replaces them.
        home = new Home();
        info = new Info();
        steps = new Steps();
        craving = new Craving();
        sos = new SOS();
        graph = new Graph();
        track = new Track();
        settings = new Settings();
        meeting = new Meeting();
        relapse = new Relapse();
        searcher = new Search();
        results = new SearchResults();
        favorites = new Favorites();
        calendar = new Calendar();

        if (fadeCover)
            {
            // Both delays count from this call: the cover at 2500 ms, then the splash WebView is
            // torn down at 5000 ms.
            new Handler().postDelayed(new Runnable() { public void run() { Util.log("showing cover....."); show_cover(); } }, 2500);
            new Handler().postDelayed(new Runnable() { public void run() { finish_splashes(); } }, 5000);
            }
        else
            { show_pager(); }
        }

    public void finish_splashes()
        {
        // Drops the splash or cover WebView and adds an empty main. home.layout is then brought in
        // front of it.
        clear_views();
        add_main();
        show_home();

        Network.show_marketing_message();
        Network.show_alerts();
        }

    public void show_register()
        {

        }

    public void show_cover()
        {
        main.loadUrl("file:///android_asset/cover-splash.html");
        }

    public void show_home()
        {
        // Every back flag is cleared, so back() returns false while home is showing.
        pager_back = false;
        info_back = false;
        register_back = false;
        info_from_pager = false;
        step_back = false;
        sos_back = false;
        challenge_back = false;
        graph_back = false;
        track_back = false;
        settings_back = false;
        meeting_back = false;
        relapse_back = false;
        craving_back = false;
        search_back = false;
        font_back = false;
        searcher_back = false;
        results_back = false;
        favorites_back = false;
        calendar_back = false;

        // Empties the WebView column; home.layout is then placed above it.
        clear_views();

        if (home.layout.getParent() != null)
            {
            frameLayout.bringChildToFront(home.layout);

            frameLayout.requestLayout();
            frameLayout.invalidate();
            }
        else
            { frameLayout.addView(home.layout); }

        // The sensor orientation mode lets home rotate with the device.
        Util.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    public void show_pager()
        {
        // pager_back stays set while other screens are opened from the pager, because those show_
        // methods leave it alone. back() checks it last, so the other screen handles back first.
        pager_back = true;
        info_back = false;
        register_back = false;
        info_from_pager = true;
        step_back = false;
        sos_back = false;
        challenge_back = false;
        graph_back = false;
        track_back = false;
        settings_back = false;
        meeting_back = false;
        relapse_back = false;
        craving_back = false;
        search_back = false;
        font_back = false;
        searcher_back = false;
        results_back = false;
        favorites_back = false;
        calendar_back = false;

        clear_views();

        if (pager.layout.getParent() != null)
            {
            frameLayout.bringChildToFront(pager.layout);

            frameLayout.requestLayout();
            frameLayout.invalidate();
            }
        else
            { frameLayout.addView(pager.layout); }

        // Runs after the pager layout is in front.
        pager.set_favorite();
        }

    public void show_info()
        {
        clear_views();
        add_top();
        add_main();

        // Clients are set before loadUrl so link taps on the first loaded page are already
        // intercepted. The same order is used in the other two-pane screens.
        top.setWebViewClient(info.TopClient);
        main.setWebViewClient(info.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(info.TopPage);
        main.loadUrl(info.Page);
        }

    public void show_steps()
        {
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(steps.TopClient);
        main.setWebViewClient(steps.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(steps.TopPage);
        main.loadUrl(steps.Page);
        }

    public void show_relapse()
        {
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(relapse.TopClient);
        main.setWebViewClient(relapse.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(relapse.TopPage);
        main.loadUrl(relapse.Page);
        }

    public void show_meeting()
        {
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(meeting.TopClient);
        main.setWebViewClient(meeting.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(meeting.TopPage);
        main.loadUrl(meeting.Page);
        }

    public void show_settings()
        {
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(settings.TopClient);
        main.setWebViewClient(settings.Client);

        top.loadUrl(settings.TopPage);

        // Builds a query string the settings page reads. Example with the defaults (reminder on,
        // 9:00, tracking off):
        // reminder=true&reminder-hour=9&reminder-minute=00&reminder-qualifier=AM&hide-market=true&tracking=false&app-instance=
        // followed by the stored id.
        String page = settings.Page + "?";

        if (Util.get(Data.Reminder, true))
            { page += "reminder=true" + "&"; }
        else
            { page += "reminder=false" + "&"; }

        int reminderHour = Util.get(Data.ReminderHour, 9);
        int reminderMinute = Util.get(Data.ReminderMinute, 0);
        int reminderQualifier = 0;

        // The AM/PM choice must use the 24-hour value before it is rewritten below. 13 gives PM
        // and then 1; converting first would turn 13 into 1 and mark it AM.
        if (reminderHour > 11)
            { reminderQualifier = 1; }

        // Midnight, hour 0, shows as 12 AM. Noon, hour 12, is already PM and stays 12.
        if (reminderHour == 0)
            { reminderHour = 12; }

        if (reminderHour > 12)
            { reminderHour = reminderHour - 12; }

        page += "reminder-hour=" + reminderHour + "&";
        // Minutes are zero-padded, so 5 becomes "05".
        page += "reminder-minute=" + String.format("%02d", reminderMinute) + "&";

        if (reminderQualifier == 0)
            { page += "reminder-qualifier=AM" + "&"; }
        else
            { page += "reminder-qualifier=PM" + "&"; }

        page += "hide-market=true" + "&";

        if (Util.get(Data.Tracking, false))
            { page += "tracking=true" + "&"; }
        else
            { page += "tracking=false" + "&"; }

        // The final parameter has no trailing "&".
        page += "app-instance=" + Util.get(Data.AppInstance, "");

        Util.log(page);

        main.loadUrl(page);
        }

    public void show_tracksplash()
        {
        clear_views();
        add_main();

        main.loadUrl("file:///android_asset/track-splash.html");

        // The check runs when the timer fires, after 3000 ms: if track_back was cleared in the
        // meantime, the track screen is not shown.
        new Handler().postDelayed(new Runnable() { public void run() { if (Master.this.track_back) { show_track(); } } }, 3000);
        }

    public void show_track()
        {
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(track.TopClient);
        main.setWebViewClient(track.Client);

        top.loadUrl(track.TopPage);
        main.loadUrl(track.Page);
        }

    public void show_graph()
        {
        // Util.master is this same instance, set in the constructor.
        Util.master.graph_back = true;

        clear_views();

        add_top();
        add_main();
        // Three panes: top sized to its content, main weighted to fill the middle, bottom fixed in
        // height.
        add_bottom();

        top.setWebViewClient(graph.TopClient);
        bottom.setWebViewClient(graph.BottomClient);

        main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Bottom gets a fixed height of 42, converted by Util.pixels_to_device_pixels.
        bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42)));

        main.setWebViewClient(graph.Client);

        top.loadUrl(graph.TopPage);
        main.loadUrl(graph.Page);
        bottom.loadUrl(graph.BottomPage);
        }

    public void show_challenge()
        {
        // Logs the event, then hands the link to an outside app; the screen and the back flags do
        // not change.
        Network.log_time_data("CHALLENGE_VIDEO_VIEW");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fast.wistia.com/embed/channel/h8u80b5u6w"));
        Util.activity.startActivity(intent);
        }

    public void show_sos()
        {
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(sos.TopClient);
        main.setWebViewClient(sos.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(sos.TopPage);
        main.loadUrl(sos.Page);
        }

    public void show_craving()
        {
        // Photos are refreshed and show_craving(15) is called before the layout is shown, so it
        // appears already updated.
        craving.photos.update();
        craving.show_craving(15);

        clear_views();

        if (craving.layout.getParent() != null)
            {
            frameLayout.bringChildToFront(craving.layout);

            frameLayout.requestLayout();
            frameLayout.invalidate();
            }
        else
            { frameLayout.addView(craving.layout); }

        // Runs after the craving layout is in front.
        craving.show_alerts();
        }

    public void show_searcher()
        {
        searcher_back = true;
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(searcher.TopClient);
        main.setWebViewClient(searcher.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(searcher.TopPage);
        main.loadUrl(searcher.Page);
        }

    public void show_results()
        {
        // searcher_back is cleared because back() checks it before results_back; leaving it set
        // would send back presses to the searcher instead of the results.
        searcher_back = false;
        results_back = true;
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(results.TopClient);
        main.setWebViewClient(results.Client);

        main.setBackgroundColor(Color.WHITE);

        top.loadUrl(results.TopPage);
        main.loadUrl(results.Page);
        }

    public void show_favorites()
        {
        favorites_back = true;
        clear_views();
        add_top();
        add_main();

        top.setWebViewClient(favorites.TopClient);
        top.loadUrl(favorites.TopPage);
        main.setWebViewClient(favorites.Client);

        main.setBackgroundColor(Color.WHITE);
        main.loadUrl(favorites.Page);
        }

    public void show_calendar()
        {
        calendar_back = true;

        clear_views();

        if (calendar.layout.getParent() != null)
            {
            frameLayout.bringChildToFront(calendar.layout);

            frameLayout.requestLayout();
            frameLayout.invalidate();
            }
        else
            { frameLayout.addView(calendar.layout); }
        }

    public boolean back()
        {
        // The order of the checks sets priority: the first flag set wins and only that screen's
        // back() runs. search_back and font_back close pager overlays before pager_back is
        // reached.
        if (info_back) { info.back(); return true; }
        if (register_back) { register.back(); return true; }

        if (step_back) { steps.back(); return true; }

        if (craving_back) { craving.back(); return true; }
        if (sos_back) { sos.back(); return true; }
        // While challenge_back is set, the press is consumed and nothing else happens.
        if (challenge_back) { return true; }

        if (graph_back) { graph.back(); return true; }

        if (track_back) { track.back(); return true; }

        if (settings_back) { settings.back(); return true; }

        if (meeting_back) { meeting.back(); return true; }

        if (relapse_back) { relapse.back(); return true; }

        if (search_back) { pager.hide_searchText(); return true; }
        if (font_back) { pager.hide_overlay(); return true; }
        if (searcher_back) { searcher.back(); return true; }
        if (results_back) { results.back(); return true; }
        if (favorites_back) { favorites.back(); return true; }
        if (calendar_back) { calendar.back(); return true; }

        if (pager_back) { pager.back(); return true; }

        // False means no screen claimed the press, for example on home after show_home cleared
        // every flag.
        return false;
        }
    }

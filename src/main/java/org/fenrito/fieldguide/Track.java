/*
 * Handles Track My Day. The top bar's save link runs the page's track_save script, and a
 * track_data link from the page carries the chosen powerups and obstacles as URL parameters.
 * track_data adds one to the tally of each matching name and raises Data.TrackSaves; the tallies
 * are kept as JSON text under Data.PowerupResults and Data.ObstacleResults. The graph screen is
 * shown afterwards. Tallies are keyed by the names in the two fixed arrays.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;

public class Track {
    public String Page = "file:///android_asset/track.html";
    public String TopPage = "file:///android_asset/track-top.html";

    public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
                String action = url.replace("file:///android_asset/", "");
                Util.log(action);
                if (action.equals("back")) {
                    back();
                }
                if (action.equals("home")) {
                    Util.master.show_home();
                }
                if (action.equals("save")) {
                    Network.log_time_data("TRACK_MY_DAY_SAVE");
                    // Runs the page's track_save function in the main WebView.
                    Util.master.main.loadUrl("javascript: track_save ();");
                }
            }

            return true;
        }
    };

    public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
                // After stripping, an asset link named "track_data?..." also matches the
                // track_data check below.
                url = url.replace("file:///android_asset/", "");
                String action = url;
                Util.log(action);
                if (action.equals("relapse1")) {
                }
            }

            if (url.startsWith("track_data")) {
                Map<String, String> params = Util.url_params(url);
                // show_graph follows whether or not track_data stored anything.
                track_data(params);
                Util.master.show_graph();
            }

            if (url.startsWith("http") || url.startsWith("market")) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(marketIntent);

            }

            return true;
        }
    };

    public void back() {
        Util.master.track_back = false;
        Util.master.show_home();
    }

    /**
     * Adds one for each selected name found in the fixed lists; unknown names are ignored, and a
     * name sent twice counts twice. Example: powerups "Exercise%2CHonesty" decode to
     * "Exercise,Honesty" and raise both tallies by one.
     */
    static public void track_data (Map<String, String> data) {
        String []powerups = get_powerups();
        String []obstacles = get_obstacles();

        JSONObject powerups_results = get_powerup_results();
        JSONObject obstacles_results = get_obstacle_results();

        // Decoding comes before splitting because names such as "Family & Friends" arrive
        // URL-encoded; an encoded comma then acts as a separator.
        String []turned_on_powerups = Uri.decode(data.get("powerups")).split(",");
        String []turned_on_obstacles = Uri.decode(data.get("obstacles")).split(",");

        // A value made only of commas splits to an empty array; this early return needs both lists
        // to be empty.
        if ((turned_on_powerups.length == 0) && (turned_on_obstacles.length == 0)) {
            Util.log ("non-save");
            return;
        }

        // An empty value splits to [""], so two selections that are each empty or only commas
        // mean nothing was chosen and nothing is stored.
        if ((turned_on_powerups.length <= 1) && (turned_on_obstacles.length <= 1)) {
            if (Util.array_join(turned_on_powerups, "").equals("") && Util.array_join(turned_on_obstacles, "").equals("")) {
                Util.log ("other non-save");
                return;
            }
        }

        Util.log ("real-save " + turned_on_powerups.length + " " + turned_on_obstacles.length);

        // The save counter rises once per stored save, however many names were selected.
        int count = Util.get (Data.TrackSaves, 0);
        count++;

        try {
            for (int pi = 0; pi < powerups.length; pi++) {
                for (int i = 0; i < turned_on_powerups.length; i++) {
                    if (turned_on_powerups[i].equals(powerups[pi])) {
                        // getInt finds the key because get_powerup_results gives every known name
                        // a value of at least 0.
                        int value = powerups_results.getInt(turned_on_powerups[i]);
                        powerups_results.put (turned_on_powerups[i], value+1);
                    }
                }
            }

            for (int oi = 0; oi < obstacles.length; oi++) {
                for (int i = 0; i < turned_on_obstacles.length; i++) {
                    if (turned_on_obstacles[i].equals(obstacles[oi])) {
                        int value = obstacles_results.getInt(turned_on_obstacles[i]);
                        obstacles_results.put (turned_on_obstacles[i], value+1);
                    }
                }
            }

        } catch (Exception e) {
            // An exception stops the loops, but the counter and the tallies reached so far are
            // still stored below.
            Util.log ("track_results problem");
        }

        Util.set(Data.TrackSaves, count);
        Util.set(Data.PowerupResults, powerups_results.toString());
        Util.set(Data.ObstacleResults, obstacles_results.toString());
    }

    /**
     * Parses the stored tallies, starting from "{}" when none are stored. Any known name that is
     * missing or not an int is set to 0, and other stored keys are kept. Returns null if the
     * stored text is not valid JSON.
     */
    static public JSONObject get_powerup_results() {
        String []powerups = get_powerups();

        try {
            JSONObject results;

            results = new JSONObject(Util.get(Data.PowerupResults, "{}"));

            for (int pi = 0; pi < powerups.length; pi++){
                try {
                    results.getInt(powerups[pi]);
                } catch (Exception e3) {
                    results.put (powerups[pi], 0);
                }
            }

            return results;

        } catch (Exception e2) {
            Util.log ("get_powerups explosion");
        }

        return null;
    }

    /**
     * Does for the obstacle names what get_powerup_results does for the powerups.
     */
    static public JSONObject get_obstacle_results() {
        String []obstacles = get_obstacles();

        try {
            JSONObject results;

            results = new JSONObject(Util.get(Data.ObstacleResults, "{}"));

            for (int oi = 0; oi < obstacles.length; oi++){
                try {
                    results.getInt(obstacles[oi]);
                } catch (Exception e3) {
                    results.put (obstacles[oi], 0);
                }
            }

            return results;

        } catch (Exception e2) {
            Util.log ("get_powerups explosion");
        }

        return null;
    }

    /**
     * Fixed names that track_data matches exactly, including case and spacing; each call returns a
     * new array.
     */
    static public String [] get_powerups() {

        return new String[] {
                "Confidence",
                "Motivation",
                "Exercise",
                "Honesty",
                "Meditation",
                "Meetings",
                "Spirituality",
                "Sponsor",
                "Working the Steps",
                "Acceptance / Serenity",
                "Family & Friends"};
                }

    static public String [] get_obstacles() {

        return new String[] {
                "Fear",
                "Shame",
                "Anger",
                "Anxiety",
                "Family Conflict",
                "Stress",
                "Using Friends",
                "High-Risk Situations",
                "Self-Will / Control",
                "Blame / Resentment",
                "Isolation"};
    }
}

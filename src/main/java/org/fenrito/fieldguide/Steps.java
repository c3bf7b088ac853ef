/*
 * Handles the steps screen: the main page lists twelve step links, and each loads that step's
 * asset page into the main WebView. The deep flag records whether a single step page is open, and
 * back uses it to return to the list first and only then to home. Each step view is logged through
 * Network.log_time_data.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Steps {
    /**
     * True while a single step page is showing instead of the list.
     */
    public boolean deep;

    public String Page = "file:///android_asset/steps.html";
    public String TopPage = "file:///android_asset/steps/step-top.html";

    public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/steps/")) {
                String action = url.replace("file:///android_asset/steps/", "");
                Util.log(action);
                if (action.equals("back")) {
                    back();
                }
                if (action.equals("home")) {
                    // home also clears deep, so the next back from the list goes home instead of
                    // reloading the list.
                    deep = false;
                    Util.master.show_home();
                }
            }

            return true;
        }
    };

    public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.TouchTimestamp();

            // Actions are matched by whole-string equality, so "step1" never also matches
            // "step10".
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                String action = url;
                Util.log(action);
                // Each step link logs its view, sets deep, then loads steps/step-N.html through
                // set_step.
                if (action.equals("step1")) {
                    Network.log_time_data("STEP_1_VIEW");
                    deep = true;
                    set_step("steps/step-1.html");
                }
                if (action.equals("step2")) {
                    Network.log_time_data("STEP_2_VIEW");
                    deep = true;
                    set_step("steps/step-2.html");
                }
                if (action.equals("step3")) {
                    Network.log_time_data("STEP_3_VIEW");
                    deep = true;
                    set_step("steps/step-3.html");
                }
                if (action.equals("step4")) {
                    Network.log_time_data("STEP_4_VIEW");
                    deep = true;
                    set_step("steps/step-4.html");
                }
                if (action.equals("step5")) {
                    Network.log_time_data("STEP_5_VIEW");
                    deep = true;
                    set_step("steps/step-5.html");
                }
                if (action.equals("step6")) {
                    Network.log_time_data("STEP_6_VIEW");
                    deep = true;
                    set_step("steps/step-6.html");
                }
                if (action.equals("step7")) {
                    Network.log_time_data("STEP_7_VIEW");
                    deep = true;
                    set_step("steps/step-7.html");
                }
                if (action.equals("step8")) {
                    Network.log_time_data("STEP_8_VIEW");
                    deep = true;
                    set_step("steps/step-8.html");
                }
                if (action.equals("step9")) {
                    Network.log_time_data("STEP_9_VIEW");
                    deep = true;
                    set_step("steps/step-9.html");
                }
                if (action.equals("step10")) {
                    Network.log_time_data("STEP_10_VIEW");
                    deep = true;
                    set_step("steps/step-10.html");
                }
                if (action.equals("step11")) {
                    Network.log_time_data("STEP_11_VIEW");
                    deep = true;
                    set_step("steps/step-11.html");
                }
                if (action.equals("step12")) {
                    Network.log_time_data("STEP_12_VIEW");
                    deep = true;
                    set_step("steps/step-12.html");
                }
            }

            if (url.startsWith("http") || url.startsWith("market")) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(marketIntent);

            }

            // Returning true keeps the WebView from loading any link itself; unmatched asset links
            // do nothing.
            return true;
        }
    };

    /**
     * From a step page, back clears deep and reloads the list. From the list, it clears step_back
     * and shows home.
     */
    public void back() {
        if (deep == false) {
            Util.master.step_back = false;
            Util.master.show_home();
        } else {
            deep = false;
            set_step("steps.html");
        }
    }

    public void set_step(String step) {
        // Always loads into Util.master.main, not the WebView that raised the event; step is a
        // path relative to the asset root.
        Util.master.main.loadUrl("file:///android_asset/" + step);
    }
}

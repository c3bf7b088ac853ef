/*
 * Serves one message picked from the search list. Its top bar's back link returns to the search
 * list and its home link to the home screen, while its body hands web and market links to another
 * app.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One message opened from the search list; Search sets Page before Master.show_results.
 */
public class SearchResults {

    public String TopPage = "file:///android_asset/search-top.html";

    public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                String command = url.replace("file:///android_asset/", "");
                Util.log(command);
                if (command.equals("back")) back();
                if (command.equals("home")) Util.master.show_home();
            }
            return true;
        }
    };

    public String Page = "";

    public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("http") || url.startsWith("market")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(intent);
            }
            // Returning true on every link keeps the message page itself from navigating.
            return true;
        }
    };

    public void back() {
        // Back leads to the search list, not the pager, with results_back cleared first.
        Util.master.results_back = false;
        Util.master.show_searcher();
    }
}

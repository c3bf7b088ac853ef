/*
 * Searches the 365 daily messages for Word and lists the hits as buttons. Once menu.html finishes
 * loading, show reads each message file in lower case and passes the titles of matches to the
 * page's set_buttons. The top page shows Word as its header. A tapped button sends back its day
 * number, which points results at that message and shows it.
 */
package org.fenrito.fieldguide;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Lists the daily messages whose text holds Word, case aside, by their titles. A hit opens on the
 * results screen.
 */
public class Search {

    public String Word = "";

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

        @Override
        public void onPageFinished(WebView view, String url) {
            // Backslashes are doubled before quotes are escaped, so the backslash added before a
            // quote is not doubled again; a'b becomes a\'b inside the quoted argument.
            view.loadUrl("javascript: set_header('" + Word.replace("\\", "\\\\").replace("'", "\\'") + "');");
        }
    };

    public String Page = "file:///android_asset/menu.html";

    public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                String command = url.replace("file:///android_asset/", "");
                Util.log(command);
                // The command is the day number of a hit.
                Util.master.results.Page = String.format("file:///android_asset/messages/%d.html", Integer.parseInt(command));
                Util.master.show_results();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            show();
        }
    };

    public void back() {
        Util.master.searcher_back = false;
        Util.master.show_pager();
    }

    /**
     * Builds a set_buttons call with one entry per day whose message holds Word. A blank word
     * finds nothing.
     */
    public void show() {
        String word = Word.trim().toLowerCase();
        String code = "javascript: set_buttons ([";
        // The blank check sits in the loop condition, so an empty word reads no file and the page
        // gets set_buttons ([]).
        for (int day = 1; day <= 365 && !word.equals(""); day++) {
            String message = Util.file_as_string(String.format("messages/%d.html", day));
            // A day whose file comes back null is skipped.
            if (message != null && message.toLowerCase().contains(word)) {
                // The name is that day's first Chapter_Title paragraph, with quotes escaped and
                // newlines turned to spaces so it stays inside one single-quoted string.
                code += String.format("{name:'%s', link:'%d'},", Util.master.favorites.first_p(day, "Chapter_Title").replace("'", "\\'").replace("\n", " "), day);
            }
        }
        code += "]);";
        Util.master.main.loadUrl(code);
    }
}

/*
 * Drives the favorites screen through two WebView clients. The header client's back link returns
 * to the pager. The main client fills the menu page with one button per favorited day and opens
 * that day when a button is tapped. Day titles come from the messages/titles text, one per line,
 * and each day's favorite flag is stored under the key favorite-<day>.
 */
package org.fenrito.fieldguide;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Favorites {

    /**
     * Read once per instance when the object is constructed.
     */
    String[] titles = Util.file_as_string("messages/titles").split("\n");
    public String TopPage = "file:///android_asset/favorites-top.html";

    public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                String command = url.replace("file:///android_asset/", "");
                Util.log(command);
                if (command.equals("back")) back();
            }
            return true;

        }
    };

    public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                String command = url.replace("file:///android_asset/", "");
                Util.log(command);
                if (command.equals("update")) {
                    show();
                    // Setting scrollTop to 1 and then 0 forces the rebuilt list back to the top.
                    Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
                }
                else {
                    Util.master.favorites_back = false;
                    // Any command other than update is parsed as a day number; a non-numeric one
                    // throws NumberFormatException.
                    int day = Integer.parseInt(command);
                    Util.master.show_pager();
                    Util.master.pager.setDay(day);
                    Util.master.pager.set_favorite();
                }
            }
            return true;

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            show();
        }
    };

    public String Page = "file:///android_asset/menu.html";


    public void back() {
        Util.master.favorites_back = false;
        Util.master.show_pager();
    }

    public String first_p(int day, String title) {
        // Days are 1-based, so day 1 reads titles[0].
        return titles[day -1];
    }

    /**
     * Builds one JavaScript call listing every favorited day from 1 to 365. Single quotes are
     * escaped and newlines flattened so each title fits inside a single-quoted JS string. For
     * example, day 3 titled Don't becomes {name:'Don\'t', link:'3'},.
     */
    public void show() {
        String code = "javascript: set_buttons ([";
        for (int day = 1; day <= 365; day++) {
            if (Util.get(String.format("favorite-%d", day), false)) {
                code += String.format("{name:'%s', link:'%d'},", first_p(day, "Chapter_Title").replace("'", "\\'").replace("\n"," "), day);
            }
        }
        code += "]);";
        Util.master.main.loadUrl(code);
    }

}

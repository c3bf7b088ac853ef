/*
 * Handles the meetings screen's two WebViews. Each client treats an asset-URL link as a command:
 * the name after the asset prefix picks back, home, or one of three outside meeting finders, each
 * logged as an event before it opens. Other web or market links are opened outside the app. Every
 * link is intercepted, so neither WebView navigates on its own.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Meeting
    {
    public String TopPage = "file:///android_asset/meetings-top.html";

    public WebViewClient TopClient = new WebViewClient()
        {
        @Override public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
            // Each tap records activity through Util.TouchTimestamp before it is handled.
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
                {
                // Stripping the prefix leaves the bare command, for example "back" from the asset
                // URL of back.
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.equals("back"))
                    { back(); }

                if (url.equals("home"))
                    { Util.master.show_home(); }
                }

            // Returning true blocks every navigation, including asset links that match no command.
            return true;
            }
        };

    public String Page = "file:///android_asset/meetings.html";

    public WebViewClient Client = new WebViewClient()
        {
        @Override public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
                {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.equals("aa"))
                    {
                    Network.log_time_data("MEETING_AA");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aa.org/meeting-guide-app"));
                    Util.activity.startActivity(intent);
                    }

                if (url.equals("ala"))
                    {
                    Network.log_time_data("MEETING_ALA_ALT");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://al-anon.org/find-a-meeting"));
                    Util.activity.startActivity(intent);
                    }

                if (url.equals("na"))
                    {
                    Network.log_time_data("MEETING_NA");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.na.org"));
                    Util.activity.startActivity(intent);
                    }
                }

            // Runs on the url as it is after stripping. A command such as "aa" no longer starts
            // with "http", so it is not opened a second time.
            if (url.startsWith("http") || url.startsWith("market"))
                {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(intent);
                }
            return true;
            }
        };

    public void back()
        {
        // Clears the flag before showing home, so back() no longer routes presses to this screen.
        Util.master.meeting_back = false;
        Util.master.show_home();
        }
    }

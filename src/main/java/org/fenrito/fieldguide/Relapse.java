/*
 * Runs the relapse screen's two WebViews. The top bar's back and home links lead to the home
 * screen, and the body opens web and market links in another app through an ACTION_VIEW intent.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Relapse screen. Both clients return true on every link, so the WebViews never navigate by
 * themselves.
 */
public class Relapse
    {
    public String TopPage = "file:///android_asset/relapse-top.html";

    public WebViewClient TopClient = new WebViewClient()
        {
        @Override public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
                {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.equals("back"))
                    { back(); }

                if (url.equals("home"))
                    { Util.master.show_home(); }
                }

            return true;
            }
        };

    public String Page = "file:///android_asset/relapse.html";

    public WebViewClient Client = new WebViewClient()
        {
        @Override public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
            Util.TouchTimestamp();

            // Links starting with http or market go to whatever app handles them. Every other
            // link, asset pages included, is swallowed by the true returned below.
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
        // relapse_back is cleared before show_home, the same order the SOS and search screens use
        // in their back methods.
        Util.master.relapse_back = false;
        Util.master.show_home();
        }
    }

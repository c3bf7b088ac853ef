package org.fenrito.fieldguide;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class Challenge {

    public void back() {
        Util.master.challenge_back=false;
        // Blanking the content before going home drops the remote page, so it is not left loaded
        // behind the home screen.
        challenge.loadUrl("about:blank");
        Util.master.show_home();
    }

    public void Load () {
        String url="https://www.youtube.com/playlist?list=PLqpbAhPXOxQ9I7zhm3NVmEBIYEjqw9e6L";

        challenge.loadUrl(url);
    }

    public LinearLayout layout;
    WebView top;
    WebView challenge;

    public Challenge() {
        layout = new LinearLayout(Util.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        top = new WebView(Util.activity);
        challenge = new WebView(Util.activity);

        top.setBackgroundColor(Color.BLACK);
        top.getSettings().setJavaScriptEnabled(true);
        top.loadUrl("file:///android_asset/challenge-top.html");
        top.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();

                if (url.startsWith("file:///android_asset/")) {
                    String page_name = url.replace("file:///android_asset/", "");
                    Util.log(page_name);

                    if (page_name.equals("back"))
                        back();

                    // home goes straight to the home screen without clearing challenge_back or
                    // blanking the content view, unlike back.
                    if (page_name.equals("home"))
                        Util.master.show_home();
                }

                return true;
            }
        });
        top.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,Util.pixels_to_device_pixels(42)));
        layout.addView(top);

        challenge.setBackgroundColor(Color.WHITE);
        challenge.getSettings().setJavaScriptEnabled(true);
        challenge.getSettings().setDefaultTextEncodingName("utf-8");
        challenge.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();

                if (url.startsWith("file:///android_asset/")) {
                    String page_name = url.replace("file:///android_asset/", "");
                    Util.log(page_name);

                    if (page_name.equals("relapse1")) {
                    }
                }

                // Returning false lets the content WebView follow every link itself, asset URLs
                // included, unlike the header, which blocks all navigation.
                return false;
            }
        });
        challenge.loadUrl("about:blank");
        challenge.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(challenge);

    }

}

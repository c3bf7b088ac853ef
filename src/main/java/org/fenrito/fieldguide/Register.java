package org.fenrito.fieldguide;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Registration page shown until the registration server accepts a code. Only an accepting answer
 * sets Data.ProRegistered.
 */
public class Register
    {
    public String Page = "file:///android_asset/register.html";

    public Register()
        { Util.master.register_back = true; }

    public WebViewClient Client = new WebViewClient()
        {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
                {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.startsWith("register"))
                    {
                    String code = Util.url_params(url).get("code");
                    code = (code == null) ? "" : Uri.decode(code).trim();

                    if (code.equals(""))
                        { message("Please enter your registration code."); }
                    else
                        { send(code); }
                    }
                }

            return true;
            }
        };

    /**
     * The code goes to the server on a thread of its own; its answer comes back to the UI thread.
     */
    public void send(final String code)
        {
        message("Checking your code...");

        new Thread(new Runnable() { public void run()
            {
            String answer = null;
            try
                {
                JSONObject body = new JSONObject();
                body.put("code", code);
                body.put("app_instance_id", Util.get(Data.AppInstance, ""));
                answer = Network.post("/register", body.toString());
                }
            catch (Exception x)
                { Util.log("register: " + x); }

            final String accepted = answer;
            Util.activity.runOnUiThread(new Runnable() { public void run() { answer(accepted); } });
            } }).start();
        }

    /**
     * answer is the accepting server's text, a JSON object that may name the volume key, or null
     * when the code was refused or no answer came.
     */
    public void answer(String answer)
        {
        if (answer == null)
            {
            message("This code was not accepted. Please check it and try again.");
            return;
            }

        try
            {
            String volume = new JSONObject(answer).optString("volume", "");
            if (volume.startsWith("volume-"))
                { Util.set(volume, true); }
            }
        catch (Exception x)
            { Util.log("register answer: " + x); }

        Util.set(Data.ProRegistered, true);
        Util.master.register_back = false;
        Util.master.load_views(true);
        }

    public void message(String text)
        { Util.master.main.loadUrl("javascript: show_message('" + text.replace("'", "\\'") + "');"); }

    public void back()
        {
        Util.master.register_back = false;
        Util.activity.finish();
        }
    }

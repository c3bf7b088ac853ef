package org.fenrito.fieldguide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * SOS screen: up to three contacts, each with an e-mail address and a phone number picked from the
 * contacts app, who get the SOS message by text or by e-mail.
 */
public class SOS
    {
    public static final String MESSAGE = "I'm having a hard time right now and could use your support. Please call or text me.";

    /**
     * The request code (3-8) waiting for the contacts permission.
     */
    public int permission_num;

    public String TopPage = "file:///android_asset/sos-top.html";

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

    public String Page = "file:///android_asset/sos.html";

    public WebViewClient Client = new WebViewClient()
        {
        @Override public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
                {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                // email1-3 pick with request codes 3-5, phone1-3 with 6-8, as onActivityResult
                // reads them.
                for (int n = 1; n <= 3; n++)
                    {
                    if (url.equals("email" + n))
                        { set_sos_contact(n + 2); }
                    if (url.equals("phone" + n))
                        { set_sos_contact(n + 5); }
                    }

                if (url.equals("send_text"))
                    {
                    Network.log_time_data("SOS_TEXT");
                    Util.send_sms(MESSAGE, stored("phone"));
                    }

                if (url.equals("send_email"))
                    {
                    Network.log_time_data("SOS_EMAIL");
                    Util.send_mail(MESSAGE, stored("email"));
                    }
                }

            if (url.startsWith("http") || url.startsWith("market"))
                {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(intent);
                }
            return true;
            }

        @Override public void onPageFinished(WebView view, String url)
            { view.loadUrl("javascript: " + get_sos_contact_js()); }
        };

    public void back()
        {
        Util.master.sos_back = false;
        Util.master.show_home();
        }

    /**
     * Opens the contacts picker for e-mail addresses (3-5) or phone numbers (6-8); the pick comes
     * back to fieldguide.onActivityResult under num. Without the contacts permission it is asked
     * for first.
     */
    public void set_sos_contact(int num)
        {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Util.activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            {
            permission_num = num;
            Util.activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Master.SOS_CONTACTS_PERMISSION);
            return;
            }

        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        if (num > 5)
            { uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; }

        Util.activity.startActivityForResult(new Intent(Intent.ACTION_PICK, uri), num);
        }

    /**
     * The stored values of one type ("email" or "phone") that are not empty.
     */
    public String[] stored(String type)
        {
        ArrayList<String> found = new ArrayList<String>();
        for (int n = 1; n <= 3; n++)
            {
            String value = Util.get("sos-" + type + "-" + n, "");
            if (!value.equals(""))
                { found.add(value); }
            }
        return found.toArray(new String[0]);
        }

    /**
     * e.g. set_contacts ([{name:'Ann', email:'ann@example.org', phone:''},...]);
     */
    public String get_sos_contact_js()
        {
        String code = "set_contacts ([";
        for (int n = 1; n <= 3; n++)
            {
            code += String.format("{name:'%s', email:'%s', phone:'%s'},", quote("sos-name-" + n), quote("sos-email-" + n), quote("sos-phone-" + n));
            }
        return code + "]);";
        }

    String quote(String key)
        { return Util.get(key, "").replace("'", "\\'").replace("\n", " "); }
    }

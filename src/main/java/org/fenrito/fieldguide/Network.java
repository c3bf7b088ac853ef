package org.fenrito.fieldguide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

/**
 * Usage data: events are kept in the preferences while the user has opted in, and sent to the
 * data server (Data.Server) as one JSON POST when the app starts.
 */
public class Network
    {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8087";

    public static void ensure_app_instance_id()
        {
        if (Util.get(Data.AppInstance, "").equals(""))
            { Util.set(Data.AppInstance, UUID.randomUUID().toString()); }
        }

    public static void log_time_data(String event)
        { log_string_data(null, event); }

    public static synchronized void log_string_data(String value, String event)
        {
        // Nothing is kept while the user has not opted in.
        if (!Util.get(Data.Tracking, false))
            { return; }

        try
            {
            JSONObject item = new JSONObject();
            item.put("event", event);
            item.put("time", System.currentTimeMillis());
            if (value != null)
                { item.put("value", value); }

            JSONArray events = new JSONArray(Util.get(Data.Events, "[]"));
            events.put(item);
            Util.set(Data.Events, events.toString());
            }
        catch (Exception x)
            { Util.log("log_string_data: " + x); }
        }

    /**
     * The kept events go out on a thread of their own. What the server accepted (2xx) is dropped;
     * events logged in the meantime stay for the next start.
     */
    public static void send_data()
        {
        if (!Util.get(Data.Tracking, false))
            { return; }

        final String kept = Util.get(Data.Events, "[]");
        if (kept.equals("[]"))
            { return; }

        new Thread(new Runnable() { public void run()
            {
            try
                {
                JSONArray events = new JSONArray(kept);
                JSONObject body = new JSONObject();
                body.put("app_instance_id", Util.get(Data.AppInstance, ""));
                body.put("events", events);

                if (post("/data", body.toString()) != null)
                    { drop_sent(events.length()); }
                }
            catch (Exception x)
                { Util.log("send_data: " + x); }
            } }).start();
        }

    static synchronized void drop_sent(int count) throws Exception
        {
        JSONArray events = new JSONArray(Util.get(Data.Events, "[]"));
        JSONArray left = new JSONArray();
        for (int i = count; i < events.length(); i++)
            { left.put(events.get(i)); }
        Util.set(Data.Events, left.toString());
        }

    /**
     * POSTs a JSON body to path on the server that Data.Server names. Returns the answer's text
     * when the server accepted it (2xx), else null.
     */
    public static String post(String path, String json) throws Exception
        {
        URL url = new URL(Util.get(Data.Server, DEFAULT_SERVER) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        OutputStream stream = connection.getOutputStream();
        stream.write(json.getBytes("UTF-8"));
        stream.close();

        String answer = null;
        if (connection.getResponseCode() / 100 == 2)
            {
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            answer = scanner.hasNext() ? scanner.next() : "";
            }
        connection.disconnect();
        return answer;
        }

    static AlertDialog.Builder builder()
        {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            { return new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert); }
        return new AlertDialog.Builder(Util.activity);
        }

    /**
     * First-time prompt for anonymous usage data; its answer sets Data.Tracking.
     */
    public static void show_alerts()
        { ask_once(Data.DataOptin, Data.Tracking, "Share Usage Data?", "May we collect anonymous usage data to improve the app?"); }

    /**
     * First-time prompt for messages; its answer sets Data.Marketing.
     */
    public static void show_marketing_message()
        { ask_once(Data.MarketOptin, Data.Marketing, "Receive Messages?", "Would you like to receive occasional messages about recovery resources?"); }

    static void ask_once(String seen, final String key, String title, String message)
        {
        if (Util.get(seen, false))
            { return; }
        Util.set(seen, true);

        builder().setTitle(title).setMessage(message)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { Util.set(key, true); } })
            .setNegativeButton("No", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { Util.set(key, false); } })
            .create().show();
        }
    }

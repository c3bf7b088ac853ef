/*
 * Runs the track-results screen, which is a top bar, a bottom bar and a main page, all WebViews
 * loaded from app assets. Each page's WebViewClient turns a link into an action: back, home,
 * share, reset or update. Update reads the stored powerup and obstacle counts and the save count,
 * then injects them into the main page as JavaScript calls. The counts are stored as JSON strings
 * keyed by the label lists at the end of the class. Reset and share both work on that stored data
 * or on the page that shows it.
 */
package org.fenrito.fieldguide;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class Graph {

	// --------------
	// TRACK

	public String Page = "file:///android_asset/track-results.html";

	// --------------
	// TRACK RESULTS

	public String TopPage = "file:///android_asset/graph-top.html";
	/**
	 * Top-bar links arrive as asset URLs, and the prefix is stripped so the bare name can be
	 * matched against back, home and share. Every URL returns true, so the WebView never navigates
	 * by itself and an unknown name does nothing.
	 */
	public WebViewClient TopClient = new WebViewClient () {
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Util.TouchTimestamp ();
			if (url.startsWith ("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/", "");
				Util.log (url);
				if (url.equals ("back")) back ();
				if (url.equals ("home")) Util.master.show_home ();
				if (url.equals ("share")) track_share ();
			}
			return (true);
		}
	};

	public String BottomPage = "file:///android_asset/graph-bottom.html";
	/**
	 * Works the same way as TopClient, but for the bottom bar, with reset in place of home and
	 * share.
	 */
	public WebViewClient BottomClient = new WebViewClient () {
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Util.TouchTimestamp ();
			if (url.startsWith ("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/", "");
				Util.log (url);
				if (url.equals ("back")) back ();
				if (url.equals ("reset")) track_reset ();
			}
			return (true);
		}
	};

	/**
	 * Handles links from the main page: update redraws the results. The http and market links are
	 * handed to an outside ACTION_VIEW activity, because returning true keeps them out of this
	 * WebView.
	 */
	public WebViewClient Client = new WebViewClient () {
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Util.TouchTimestamp ();
			if (url.startsWith ("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/", "");
				Util.log (url);
				if (url.equals ("update")) {
					Util.log ("update");
					Update ();
				}
			}
			if (url.startsWith ("http") || url.startsWith ("market")) {
				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
				Util.activity.startActivity (intent);
			}
			return (true);
		}
	};
		
	/**
	 * Clears graph_back before going back to the track screen.
	 */
	public void back () {
		Util.master.graph_back = false;
		Util.master.show_track ();
	}
	
	/**
	 * Builds one script from both label lists in their array order. For example, with counts
	 * Confidence 3 and Fear 1 and 5 saves, it yields "powerups ({'Confidence':3,...}, 5);obstacles
	 * ({...'Fear':1,...}, 5);". Each entry keeps a trailing comma before the closing brace.
	 */
	public void Update () {
		String[] powerups;
		String[] obstacles;
		int saves;
		JSONObject powerup_results;
		JSONObject obstacle_results;
		String what;
		powerups = get_powerups ();
		obstacles = get_obstacles ();
		powerup_results = get_powerup_results ();
		obstacle_results = get_obstacle_results ();
		// The save count defaults to 0 when nothing has been stored, and both calls receive the
		// same value.
		saves = Util.get (Data.TrackSaves, 0);
		what = "powerups ({";
		try {
			for (String item : powerups) {
				what += String.format ("'%s':%d,", item, powerup_results.getInt (item));
			}
			what += String.format ("}, %d);", saves);
		} catch (Exception e) {
			Util.log ("track results problem 2");
		}
		what += "obstacles ({";
		try {
			for (String item : obstacles) {
				what += String.format ("'%s':%d,", item, obstacle_results.getInt (item));
			}
			what += String.format ("}, %d);", saves);
		} catch (Exception e) {
			Util.log ("track results problem 3");
		}
		Util.master.main.loadUrl ("javascript: " + what);
		// Nudges the page scroll to 1 and then back to 0, so it ends scrolled to the top.
		Util.master.main.loadUrl ("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
	}
	
	/**
	 * Parses the stored JSON, defaulting to "{}", and makes sure every label has a count. As a
	 * result, a first run or a reset yields every powerup at 0.
	 */
	public static JSONObject get_powerup_results () {		
		JSONObject retval;
		String[] powerups;
		
		powerups = get_powerups ();
		try {
			retval = new JSONObject (Util.get (Data.PowerupResults, "{}"));
			for (String powerup : powerups) {
				// getInt throws when a key is missing or its value isn't a number, and in either
				// case the key is set to 0.
				try {retval.getInt (powerup);} catch (Exception e) {retval.put (powerup, 0);}
			}
		} catch (Exception e) {
			Util.log ("get_powerups explosion");
			// Stored text that is not valid JSON gives null instead of an object.
			return (null);
		}
		return (retval);
	}
	
	/**
	 * Does the same as get_powerup_results, but for the obstacle labels and the ObstacleResults
	 * key.
	 */
	public static JSONObject get_obstacle_results () {
		JSONObject retval;
		String[] obstacles;
		
		obstacles = get_obstacles ();
		try {
			retval = new JSONObject (Util.get (Data.ObstacleResults, "{}"));
			for (String obstacle : obstacles) {
				try {retval.getInt (obstacle);} catch (Exception e) {retval.put (obstacle, 0);}
			}
		} catch (Exception e) {
			Util.log ("get_powerups explosion");
			return (null);
		}
		return (retval);
	}

	public void track_share () {
		// share the currently displayed graph
		// saves it in our photo album

		String result;
		Bitmap bm;
		Uri bmpUri;
		Intent it;

		// Versions below M grant storage at install, so they go straight on to sharing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// do nothing
		}
		else if (Util.activity.checkSelfPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Util.activity.shouldShowRequestPermissionRationale (Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// When permission is missing, only the request is made and this call ends without
			// sharing. The request code marks it in the activity's permission result.
			Util.activity.requestPermissions (new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Master.TRACK_PHOTO_SHARE);
			return;
		}

		// Snapshots whatever the main WebView shows, so the shared image matches the graph on
		// screen.
		bm = Util.webview_as_bitmap (Util.master.main);
		// Saves the bitmap to the device's image store. The content URI string it returns becomes
		// the attachment stream.
		result = MediaStore.Images.Media.insertImage (Util.activity.getContentResolver (), bm, "Track-My-Day", null);
		bmpUri = Uri.parse (result);
		it = new Intent (Intent.ACTION_SEND);
		it.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra (Intent.EXTRA_STREAM, bmpUri);
		it.putExtra (Intent.EXTRA_SUBJECT, "Track My Day from Field Guide to Life");
		it.putExtra (Intent.EXTRA_TEXT, Html.fromHtml ("<p>From <a href='https://play.google.com/store/apps/details?id=org.example.fieldguide'>Field Guide to Life</a> by Brightwater.</p><p>Find this and more recovery resources at <a href='https://www.brightwater.example/'>Brightwater</a>.</p>"));
		it.setType ("image/png");
		Util.activity.startActivity (Intent.createChooser (it, "Email:"));
	}
	
	public void track_reset () {	
		AlertDialog.Builder builder;
		// Lollipop and later get the Material alert theme; older versions use the default dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder (Util.activity, android.R.style.Theme_Material_Dialog_Alert);
		}
		else {
			builder = new AlertDialog.Builder (Util.activity);
		}
		builder.setTitle ("Reset");
		builder.setMessage ("Are you sure?");
		builder.setPositiveButton ("Reset", new DialogInterface.OnClickListener () {
		    public void onClick (DialogInterface dialog, int which) {
		    	// Zeroes the saves and empties both JSON maps. The redraw then shows every label
		    	// as 0, because the get_*_results methods fill in the gaps.
		    	Util.set (Data.TrackSaves, 0);
		    	Util.set (Data.PowerupResults, "{}");
		    	Util.set (Data.ObstacleResults, "{}");
		    	Update ();
		    }
		});
		builder.setNegativeButton ("Cancel", new DialogInterface.OnClickListener () {
		    public void onClick (DialogInterface dialog, int which) {
		    	// do nothing
		    }
		});
		builder.create ().show ();	
	}
	
	/**
	 * These labels are the JSON keys for the stored counts. Renaming one makes its old count
	 * unreachable, and the new name starts at 0.
	 */
	public static String[] get_obstacles () {
		String[] labels;
		labels = new String[]{
			"Fear",
			"Shame",
			"Anger",
			"Anxiety",
			"Family Conflict",
			"Stress",
			"Using Friends",
			"High-Risk Situations",
			"Self-Will / Control",
			"Blame / Resentment",
			"Isolation",
		};
		return (labels);
	}

	public static String[] get_powerups () {
		String[] labels;
		labels = new String[]{
			"Confidence",
			"Motivation",
			"Exercise",
			"Honesty",
			"Meditation",
			"Meetings",
			"Spirituality",
			"Sponsor",
			"Working the Steps",
			"Acceptance / Serenity",
			"Family & Friends",
		};		
		return (labels);
	}

}

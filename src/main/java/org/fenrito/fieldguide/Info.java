/*
 * Drives the information section. A top-bar WebView shows a header set through JavaScript, and the
 * main WebView shows asset pages. The deep flag records whether a sub-page is open. With a
 * sub-page open, back returns to the information index; otherwise it leaves for the pager or home,
 * depending on info_from_pager. show_settings reuses the same header and page path to open the
 * settings page, passing the stored preferences in its query string.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class Info {

	/**
	 * Set whenever a sub-page or the settings page is shown. back clears it.
	 */
	public boolean deep;
	
	public String TopPage = "file:///android_asset/information-top.html";
	public WebViewClient TopClient = new WebViewClient () {
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Util.TouchTimestamp ();
			if (url.startsWith ("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/", "");
				Util.log (url);
				if (url.equals ("back")) back ();
			}
			return (true);
		}
	};
	/**
	 * Fixes the top bar at 42 units, converted through Util.pixels_to_device_pixels.
	 */
	public LinearLayout.LayoutParams TopLayout = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42));
	
	public String Page = "file:///android_asset/information.html";
	/**
	 * Each known link name sets deep, changes the header and loads the asset page of the same name
	 * into the main WebView. The pages are loaded through Util.master.main rather than the view
	 * argument.
	 */
	public WebViewClient Client = new WebViewClient () {
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			Util.TouchTimestamp ();
			if (url.startsWith ("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/", "");
				Util.log (url);
				if (url.equals ("about")) {
					deep = true;
					set_top ("About");
					set_info ("about.html");
				}
				if (url.equals ("tips")) {
					deep = true;
					set_top ("Helpful Tips");
					set_info ("tips.html");
				}
				if (url.equals ("aboutfg")) {
					deep = true;
					set_top ("About Field Guide to Life");
					set_info ("aboutfg.html");
				}
				if (url.equals ("introduction")) {
					deep = true;
					set_top ("Introduction");
					set_info ("introduction.html");
				}
				if (url.equals ("preface")) {
					deep = true;
					set_top ("Preface");
					set_info ("preface.html");
				}
				if (url.equals ("steps-aa")) {
					deep = true;
					set_top ("The 12 Steps of AA");
					set_info ("steps-aa.html");
				}
				if (url.equals ("steps-al-anon")) {
					deep = true;
					set_top ("The 12 Steps of Al-Anon");
					set_info ("steps-al-anon.html");
				}
				if (url.equals ("copyright")) {
					deep = true;
					set_top ("Copyright");
					set_info ("copyright.html");
				}
				if (url.equals ("terms")) {
					deep = true;
					set_top ("Terms of Service");
					set_info ("terms.html");
				}
				if (url.equals ("twelve-steps")) {
					deep = true;
					set_top ("The Twelve Steps of Alcoholics Anonymous");
					set_info ("twelve-steps.html");
				}
				if (url.equals ("twelve-traditions")) {
					deep = true;
					set_top ("The Twelve Traditions of Alcoholics Anonymous");
					set_info ("twelve-traditions.html");
				}
				if (url.equals ("technical")) {
					deep = true;
					set_top ("Technical Support");
					set_info ("technical.html");
				}
			}
			// http and market links open outside the app. Returning true means the WebView never
			// navigates itself.
			if (url.startsWith ("http") || url.startsWith ("market")) {
				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
				Util.activity.startActivity (intent);
			}
			return (true);
		}
	};
	
	public void back () {
		// When already at the index, back clears info_back and returns to wherever the section was
		// entered from. info_from_pager is reset so that it applies only once.
		if (! deep) {
			Util.master.info_back = false;
			if (Util.master.info_from_pager) {
				Util.master.info_from_pager = false;
				Util.master.show_pager ();
			}
			else {
				Util.master.show_home ();
			}
		}
		else {
			// From a sub-page, back only restores the index header and page and stays in the
			// section.
			deep = false;
			set_top ("Information");
			set_info ("information.html");
		}
	}

	public void set_top (String title) {
		// The title is placed inside single quotes as a JavaScript string literal for the top
		// page's set_header.
		Util.master.top.loadUrl ("javascript: set_header('" + title + "');");
	}
	
	public void set_info (String page) {
		Util.master.main.loadUrl ("file:///android_asset/" + page);
	}
	
	/**
	 * Encodes the reminder hour on a 12-hour clock. Hour 14 and minute 5 give reminder-hour=2,
	 * reminder-minute=05 and reminder-qualifier=PM. Hour 12 stays 12 with PM, and the defaults of
	 * 9:00 give 9, 00 and AM.
	 */
	public void show_settings () {
		deep = true;
		set_top ("Settings");
		// Marketing defaults to off and the reminder defaults to on when nothing has been stored.
		String prefix = "settings.html?" + (Util.get (Data.Marketing, false) ? "marketing=true&" : "marketing=false&") + (Util.get (Data.Reminder, true) ? "reminder=true&" : "reminder=false&");
		int hour = Util.get (Data.ReminderHour, 9);
		int minute = Util.get (Data.ReminderMinute, 0);
		// The qualifier is chosen before hour 0 is rewritten, so midnight still reads AM.
		String qualifier = (hour > 11) ? "PM" : "AM";
		// midnight shows as 12 AM
		if (hour == 0) hour = 12;
		set_info (prefix
			+ "reminder-hour=" + ((hour > 12) ? hour - 12 : hour) + "&reminder-minute=" + String.format ("%02d", minute) + "&reminder-qualifier=" + qualifier);
	}
	
}

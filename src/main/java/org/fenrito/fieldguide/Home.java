/*
 * Builds the home screen: a FrameLayout holding a background ImageView under a transparent,
 * JavaScript-enabled WebView that loads the home page. The background is the bundled landscape
 * asset, or the user's chosen photo when Settings names one, scaled to 512 pixels wide. The
 * WebViewClient turns page links into Master navigation, and it sets the matching *_back flag
 * before each show call. The "update" link pushes the elapsed sober time into the page.
 */
package org.fenrito.fieldguide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class Home {
	
	public FrameLayout layout;
	WebView main;
	public String Page = "file:///android_asset/home.html";
	public WebViewClient Client;
	public ImageView Background;
	
	public Home () {

		main = new WebView (Util.activity);
		// A transparent WebView lets the background image show through the HTML.
		main.setBackgroundColor (Color.TRANSPARENT);
		main.getSettings ().setJavaScriptEnabled (true);
		main.getSettings ().setDefaultTextEncodingName ("utf-8");
		main.setLayoutParams (new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1));
		
		Background = new ImageView (Util.activity);
		Background.setLayoutParams (new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1));
		// CENTER_CROP fills the screen from the 512-wide bitmap and crops whatever overflows.
		Background.setScaleType (ImageView.ScaleType.CENTER_CROP);
			
		String photo = Settings.get_background_photo ();
		
		// A null photo means no custom background is chosen, so the bundled asset is used.
		if (photo == null) {
			Bitmap bm;
			try {
				InputStream stream = Util.activity.getAssets ().open ("home-landscape.jpg");
				bm = BitmapFactory.decodeStream (stream);
				stream.close ();
				double h = bm.getHeight ();
				double w = bm.getWidth ();
				// Keeps the aspect ratio at a width of 512. For example, 2048x1536 gives h = 1536
				// × 512 / 2048 = 384, so the result is 512x384.
				h = (h * (512.0 / w));			
				w = 512;
				int h2 = (int) h;
				int w2 = (int) w;		
				bm = Bitmap.createScaledBitmap (bm, w2, h2, true);
				Background.setImageBitmap (bm);
			} catch (IOException e) {
				// When the asset fails to open, no image is set and the black frame background
				// shows instead.
				Util.log ("Bitmap problem.");
			}		
		}
		else {
			Bitmap bm = BitmapFactory.decodeFile (Util.join_paths (Settings.get_background_path (), photo));
			// decodeFile returns null for a missing or unreadable file, and then no background is
			// set.
			if (bm != null) {
				double h = bm.getHeight ();
				double w = bm.getWidth ();
				h = (h * (512.0 / w));			
				w = 512;
				int h2 = (int) h;
				int w2 = (int) w;		
				bm = Bitmap.createScaledBitmap (bm, w2, h2, true);
				Background.setImageBitmap (bm);
			}
		}
		Client = new WebViewClient () {
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				Util.TouchTimestamp ();
				// Links may come from pages under the background folder as well as from assets, so
				// both prefixes are accepted and stripped down to the bare name.
				String path = "file://" + Settings.get_background_path () + "/";
				if (url.startsWith ("file:///android_asset/") || url.startsWith (path)) {
					url = url.replace ("file:///android_asset/", "");
					url = url.replace (path, "");
					Util.log (url);
					if (url.equals ("update")) {
						// Splits the milliseconds since the sober date into days, hours, minutes
						// and seconds. For example, 90061 seconds gives s=1, then 1501 minutes
						// gives m=1, then 25 hours gives h=1, and finally d=1.
						long total = (System.currentTimeMillis () - Settings.get_sober ()) / 1000;
						int s = (int) (total % 60);
						total /= 60;
						int m = (int) (total % 60);
						total /= 60;
						int h = (int) (total % 24);
						total /= 24;
						int d = (int) total;
						String what = String.format ("javascript: start(%d, %d, %d, %d);", d, h, m, s);
						main.loadUrl (what);
						what = "javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;";
						main.loadUrl (what);
					}
					if (url.equals ("information")) {
						Util.master.info_back = true;
						Util.master.show_info ();
					}
					if (url.equals ("settings")) {
						Util.master.settings_back = true;
						Util.master.show_settings ();
					}
					if (url.equals ("meditation")) {
						Network.log_time_data ("DAILY_MESSAGE_VIEW");
						Util.master.show_pager ();
					}
					if (url.equals ("track-splash")) {
						// Locks the screen to portrait before the track splash opens.
						Util.activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						Util.master.track_back = true;
						Util.master.show_tracksplash ();
					}
					if (url.equals ("challenge")) {
						Util.master.show_challenge ();
					}
					if (url.equals ("steps")) {
						Util.master.step_back = true;
						Util.master.show_steps ();		
					}
					if (url.equals ("relapse")) {
						Util.master.relapse_back = true;
						Util.master.show_relapse ();
					}
					if (url.equals ("meeting")) {
						Network.log_time_data ("MEETING_FINDER_VIEW");
			        	Util.master.meeting_back = true;
						Util.master.show_meeting ();
					}
					if (url.equals ("craving")) {
						Network.log_time_data ("CRAVING_VIEW");
						Util.master.craving_back = true;
						Util.master.show_craving ();
					}
					if (url.equals ("sos")) {
						Util.master.sos_back = true;
						Util.master.show_sos ();
					}
	    		}
				// External http and market links open in an outside ACTION_VIEW activity. The
				// return of true means the WebView itself loads nothing.
				if (url.startsWith("http") || url.startsWith("market")) {
					Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
					Util.activity.startActivity (intent);
				}			
				return (true);
			}
		};
		main.setWebViewClient (Client);
		main.loadUrl (Page);	
		layout = new FrameLayout (Util.activity);
		layout.setBackgroundColor (Color.BLACK);
		// The image is added first so that the WebView draws above it.
		layout.addView (Background);
		layout.addView (main);
		layout.setLayoutParams	(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

	}
	
}

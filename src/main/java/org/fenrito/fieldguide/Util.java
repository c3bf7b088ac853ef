package org.fenrito.fieldguide;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Static holders shared by the whole app. fieldguide.onCreate assigns context and activity to the
 * same activity instance, and every helper below that touches them needs that done first.
 */
public class Util
{
	//
	// Context.
	//

	public static Context context;

	//
	// Master.
	//

	public static Master master;
	public static Activity activity;
	public static ViewPager viewPager;

	//
	// Log.
	//
	
	public static void log (String message)
	{
		Log.d ("bookmobile", message);
	}

	//
	// TouchTimestamp - call to update the timestamp, so we know when the user is active.
	//

	public static void TouchTimestamp ()
	{
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();

		// Stored with the long overload because StaleTimestamp reads it back with getLong.
		// SharedPreferences throws ClassCastException if a key is read as a different type than it
		// was written.
		set (Data.Timestamp, time);
	}

	//
	// StaleTimestamp - returns 'true' if this launch is a 'refresh' vs. a 'resume' (determined by timestamp).
	//

	public static boolean StaleTimestamp ()
	{
		// Get timestamp.
		long timestamp = get (Data.Timestamp, 0L);

		// No timestamp => first launch.
		if (timestamp == 0)
			return true;

		// If the last activity is longer ago than the resume timeout, this is a refresh.
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		long delta = time - timestamp;
		// 5 * 60 * 1000 = 300000 ms. A gap of exactly 300000 still counts as a resume. A clock set
		// backwards gives a negative delta, which also counts as a resume.
		boolean yes = delta > 5 * 60 * 1000; // 5 minutes.

		// Return.
		return yes;
	}

	//
	// file_as_string - return the entire contents of a file as a single string.
	//

	public static String file_as_string (String file_path)
	{
		// With the single-argument form the path is always looked up in the app's assets, not on
		// the file system.
		return file_as_string (file_path, true);
	}

	public static String file_as_string (String file_path, boolean asset)
	{
		// Declare.
		InputStream stream;

		// Try.
		try
		{
			// Open the file.
			if (asset)
				stream = context.getAssets ().open (file_path);
			else
				stream = new FileInputStream (file_path);

			// Read the file lines into a string.
			BufferedReader reader = new BufferedReader (new InputStreamReader (stream));
			// Each line gets "\n" appended, including the last. A file without a trailing newline
			// comes back with one, "\r\n" endings become "\n", and an empty file returns "".
			String here = "", line = "";

			while (true)
			{
				line = reader.readLine ();
				if (line == null)
					break;

				here += line + "\n";
			}

			// Close the file.
			reader.close();

			// Return the string.
			return here;
		}
		catch (IOException exception)
		{
			String error = "error loading path: " + file_path + "; message: " + exception.toString ();
			// Any IOException is only logged, so callers must handle a null return.
			log (error);
		}

		// Return null on error (by now, probably a bad file path).
		return null;
	}

	//
	// url_path - return the url up to, but not including, the # or ? leading params.
	//

	public static String url_path (String url)
	{
		// Get # position.
		int where = url.indexOf ("#");

		// If # found, remove it and all subsequent text.
		if (where > 0)
			url = url.substring (0, where);

		// Get ? position.
		where = url.indexOf ("?");

		// If ? found, remove it and all subsequent text.
		if (where > 0)
			url = url.substring (0, where);

		// Return.
		return url;
	}

	//
	// url_params - return a dictionary containing the parameter keys & values from an url.
	//

	public static Map <String, String> url_params (String url)
	{
		// Declare.
		Map <String, String> dict = new HashMap <String, String> ();
		// Example: "p.html?a=1&flag&b=x=y#top" gives {a: "1", flag: "true", b: "x=y"}. Values are
		// not URL-decoded, and a repeated key keeps its last value.
		int where;

		// Get # position.
		where = url.indexOf ("#");

		// If # found, remove it and all subsequent text.
		if (where > 0)
			url = url.substring (0, where);

		// Get ? position.
		where = url.indexOf ("?");

		// If ? not found, done.
		if (where < 0)
			return dict;

		// Remove ? and all preceding text.
		url = url.substring (where + 1);

		// Break into parameters.
		String [] values = url.split ("&");
		for (String value : values)
		{
			// If this parameter is joined by an =, we have a key & a value; otherwise just a key.
			where = value.indexOf ("=");
			String left = value, right = "true";

			// Splits only at the first '='. An item starting with '=' keeps the whole text as its
			// key, with the value "true".
			if (where > 0)
			{
				left = value.substring (0, where);
				right = value.substring (where + 1);
			}

			// Add the pair to the dictionary.
			dict.put (left, right);
		}

		// Return the dictionary.
		return dict;
	}


	//
	// pixels_to_device_pixels() - converts pixel coords to device-based density-ones.
	//

	public static int pixels_to_device_pixels (int pixels)
	{
		// The input is treated as dp and scaled by the screen density, then truncated. For
		// example, 10 at density 2.75 gives 27.5, which becomes 27. activity must already be set.
		int dps = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, pixels, activity.getResources ().getDisplayMetrics ());

		return dps;
	}

	//
	// set () - set preferences
	//

	public static void set (String key, boolean value)
	{
		// Every preference overload shares the private file "pro". commit() writes synchronously,
		// so the caller waits until the write is on disk.
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();

		editor.putBoolean (key, value);
		editor.commit ();
	}

	//
	// get () - get preferences
	//

	public static boolean get (String key, boolean default_value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		boolean value = prefs.getBoolean (key, default_value);

		return value;
	}

	//
	// set () - set preferences
	//

	public static void set (String key, int value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();

		editor.putInt (key, value);
		editor.commit ();
	}

	//
	// get () - get preferences
	//

	public static int get (String key, int default_value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		int value = prefs.getInt (key, default_value);

		return value;
	}

	//
	// set () - set preferences
	//

	public static void set (String key, long value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();

		editor.putLong (key, value);
		editor.commit ();
	}

	//
	// get () - get preferences
	//

	public static long get (String key, long default_value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		long value = prefs.getLong (key, default_value);

		return value;
	}

	//
	// set () - set preferences
	//

	public static void set (String key, String value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit ();

		editor.putString (key, value);
		editor.commit ();
	}

	//
	// get () - get preferences
	//

	public static String get (String key, String default_value)
	{
		SharedPreferences prefs = context.getSharedPreferences ("pro", Context.MODE_PRIVATE);
		String value = prefs.getString (key, default_value);

		return value;
	}
	
	//
	// array_join () - join array items with another string.
	//

	public static String array_join (String [] items, String separator)
	{
		String here = "";

		for (String item : items)
		{
			// A separator is added only once here is non-empty. Leading empty items therefore
			// vanish: ["", "a", "b"] joined by "," gives "a,b", but ["a", "", "b"] gives "a,,b".
			if (! here.equals (""))
				here += separator;
			here += item;
		}

		return here;
	}

	//
	// join (separator, strings) - joins array of strings with separator.
	//

	public static String join (String separator, String... strings)
	{
		// Handle trivial cases

		if (strings.length == 0)
			return "";

		// Convert the separator to char.
		
		char [] separator_characters = separator.toCharArray ();

		// Calculate the total characters to allocate later on.

		int total_bytes = separator_characters.length * (strings.length - 1);

		for (int i = 0; i < strings.length; i++)
		{
			// When an array is passed as the varargs, its null entries are replaced with "" in the
			// caller's own array.
			if (strings [i] == null)
				strings [i] = "";
			total_bytes += strings [i].length ();
		}

		// Copy each string and join character with the next

		int start_at = 0;

		// The buffer is sized exactly. For example, join("; ", "1", "22") needs 2 * 1 + 1 + 2 = 5
		// chars, which gives "1; 22".
		char body [] = new char [total_bytes];

		for (int i = 0; i < strings.length - 1; i++)
		{
			System.arraycopy (strings[i].toCharArray (), 0, body, start_at, strings[i].length());
			start_at += strings [i].length ();
			System.arraycopy (separator_characters, 0, body, start_at, separator_characters.length);
			start_at += separator_characters.length;
		}

		// Copy the last string

		System.arraycopy (strings [strings.length - 1].toCharArray (), 0, body, start_at, strings [strings.length - 1].length ());

		// Return the string.

		return new String (body);
	}

	//
	// can_send_text () - return 'true' if the device supports text-messages.
	//

	public static boolean can_send_text ()
	{
		PackageManager manager = activity.getPackageManager ();
		// This checks only that the device reports telephony; it does not check that an SMS app is
		// installed.
		boolean supported = manager.hasSystemFeature (PackageManager.FEATURE_TELEPHONY);

		return supported;
	}

	//
	// join_paths () - join two paths.
	//

	public static String join_paths (String base_path, String extra_path)
	{
		File file = new File (base_path, extra_path);
		String joined_path = file.getPath ();
		return joined_path;
	}

	//
	// delete_path () - delete file or directory tree.
	//

	public static void delete_path (String path)
	{
		File file = new File (path);

		// Children are deleted first because File.delete cannot remove a non-empty directory.
		// Delete failures are not reported.
		if (file.isDirectory ())
		{
			File [] files = file.listFiles ();

			for (File kid : files)
			{
				String kid_path = kid.getPath ();

				delete_path (kid_path);
			}
		}

		file.delete ();
	}

	//
	// copy_path () - copy a (file?) path to a new location.
	//

	public static void copy_path (String source_path, String destination_path)
	{
		int buffer_size = 1000000;

		// Creates or truncates the destination. On any error the partial copy is left in place,
		// both streams are closed and the error is only logged.
		try (InputStream input_stream = new FileInputStream (source_path);
			OutputStream output_stream = new FileOutputStream (destination_path))
		{
			byte [] buffer = new byte [buffer_size];
			int length;

			while ((length = input_stream.read (buffer, 0, buffer_size)) > 0)
			{
				output_stream.write (buffer, 0, length);
			}
		}
		catch (Exception error)
		{
			String message = "Error copying '" + source_path + "' to '" + destination_path + "'.";

			log (message);
			log (error.toString ());
		}
	}

	//
	// copy_uri () - copy what a content or file uri holds to another uri.
	//

	public static void copy_uri (Uri source_uri, Uri destination_uri)
	{
		try (InputStream input_stream = activity.getContentResolver ().openInputStream (source_uri);
			OutputStream output_stream = activity.getContentResolver ().openOutputStream (destination_uri))
		{
			byte [] buffer = new byte [1024];
			int length;

			while ((length = input_stream.read (buffer)) > 0)
				output_stream.write (buffer, 0, length);
		}
		catch (Exception error)
		{
			log ("Error copying '" + source_uri + "' to '" + destination_uri + "'.");
		}
	}

	//
	// string_to_file () -- save a string to a (file?) path.
	//

	public static void string_to_file (String string, String path)
	{
		try
		{
			// PrintWriter creates or truncates the file, so an empty string still leaves an empty
			// file at path.
			PrintWriter writer = new PrintWriter (path);

			if (! string.equals (""))
				writer.print (string);

			writer.close ();
		}
		catch (Exception error)
		{
			String message = "Error saving string '" + string + "' to path '" + path + "'";
			log (message);
		}
	}

	//
	// copy_asset (asset_path, destination_directory) -- copy an asset resource to a destination path.
	//

	public static void copy_asset (String asset_path, String destination_directory)
	{
		// Try to copy the asset to the destination.

		try
		{
			// Open the asset & the output file (named after the asset's file name).

			InputStream stream_in = activity.getAssets ().open (asset_path);

			// Only the last path segment names the output: "a/b/c.png" is written as "c.png"
			// inside destination_directory. A lone leading slash (slash_at == 0) is kept.
			int slash_at = asset_path.lastIndexOf ("/");

			if (slash_at > 0)
				asset_path = asset_path.substring (slash_at + 1);

			FileOutputStream stream_out = new FileOutputStream (join_paths (destination_directory, asset_path));

			// Copy the asset bytes to the output file.

			byte [] buffer = new byte [1024];
			int length;

			while ((length = stream_in.read (buffer)) > 0)
			{
				stream_out.write (buffer, 0, length);
			}

			stream_in.close ();
			stream_out.close ();
		}
		catch (IOException exception)
		{
			log ("copy_asset error!");
		}
	}

	//
	// send_mail () -- send html mail with a subject.
	//

	public static void send_mail (String body, String html)
	{
		Intent intent = new Intent (Intent.ACTION_SEND);
		intent.setType ("text/html");
		// The first argument goes into the subject, not the body. The html text is converted to
		// styled text for EXTRA_TEXT.
		intent.putExtra (Intent.EXTRA_SUBJECT, body);
		intent.putExtra (Intent.EXTRA_TEXT, Html.fromHtml (html));
		activity.startActivity (Intent.createChooser (intent, "Email:"));
	}

	//
	// send_mail () -- send mail with a body and an array of recipients
	//

	public static void send_mail (String body, String [] recipients)
	{
		Intent intent = new Intent (Intent.ACTION_SEND);
		intent.setType ("text/plain");
		intent.putExtra (Intent.EXTRA_TEXT, body);
		intent.putExtra (Intent.EXTRA_EMAIL, recipients);
		activity.startActivity (Intent.createChooser (intent, "Email:"));
	}

	//
	// send_sms () -- send sms with no recipients.
	//

	public static void send_sms (String body)
	{
		// Create an SMS intent, with the body.

		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse ("sms:"));
		// A bare "sms:" uri carries no recipient, so the messaging app lets the user choose one.
		intent.putExtra ("sms_body", body);

		// Launch the intent.

		activity.startActivity (intent);
	}

	//
	// send_sms () -- send sms with an array of phone numbers as recipients.
	//

	public static void send_sms (String body, String [] numbers)
	{
		// Find the right separator for the phone list.  Samsung wants a comma instead of a semicolon.

		String separator = "; ";

		// For example, numbers {"a", "b"} give "sms:a; b", or "sms:a, b" on Samsung devices.
		if (Build.MANUFACTURER.equalsIgnoreCase ("Samsung"))
			separator = ", ";

		// Create an SMS intent, with the body and a separated list of numbers.

		String joined = join (separator, numbers);

		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse ("sms:" + joined));
		intent.putExtra ("sms_body", body);

		// Launch the intent.

		activity.startActivity (intent);
	}

	//
	// view_as_bitmap () - no frills conversion of a view to screengrab-like bitmap.
	//

	public static Bitmap view_as_bitmap (WebView view)
	{
		// Create the bitmap.
		// The content height is in CSS pixels; the density turns it into the view's pixels.
		int height = (int) (view.getContentHeight () * view.getResources ().getDisplayMetrics ().density);
		Bitmap bitmap = Bitmap.createBitmap (view.getWidth (), height, Bitmap.Config.ARGB_8888);

		// Initialize a new Canvas instance.
		Canvas canvas = new Canvas (bitmap);

		// Draw the view on the canvas (using the layout dimensions vs. the actual object's).
		view.layout (0, 0, view.getLayoutParams ().width, view.getLayoutParams ().height);
		// Calling layout() first resizes the view to its layout-param size, so the drawing uses
		// those bounds rather than its current on-screen ones.
		view.draw (canvas);

		// Return.

		return bitmap;
	}

	//
	// webview_as_bitmap () - render the captured web view picture into a bitmap.
	//

	public static Bitmap webview_as_bitmap (final WebView webView)
	{
	    Picture picture = webView.capturePicture ();

	    PictureDrawable pictureDrawable = new PictureDrawable (picture);

	    // The bitmap is sized to the whole captured content, not just the visible part of the
	    // view.
	    Bitmap bitmap = Bitmap.createBitmap (
	        pictureDrawable.getIntrinsicWidth (),
	        pictureDrawable.getIntrinsicHeight (),
	        Bitmap.Config.ARGB_8888
	    );

	    Canvas canvas = new Canvas (bitmap);
	    canvas.drawPicture (pictureDrawable.getPicture ());

	    return bitmap;
	}

	//
	// crop_and_save () - call Cropping utility; if not available, straight copy.
	//

	public static void crop_and_save (Uri source_uri, Uri output_uri, String origin, int request_code)
	{
		// Three paths by API level. 29+ grants uri permissions to the cropper, 24 to 28 relaxes
		// the StrictMode file-uri check, and older levels just launch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			try
			{
				log("Cropping -- source: " + source_uri);
				log("Cropping -- output: " + output_uri);
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(source_uri, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				java.util.List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				// Grants read and write on output_uri to every activity that can handle the crop
				// intent, because the intent flags above apply only to the data uri (source_uri).
				for (ResolveInfo resolveInfo : resInfoList)
				{
					String packageName = resolveInfo.activityInfo.packageName;
					context.grantUriPermission(packageName, output_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output_uri);
				activity.startActivityForResult(intent, request_code);
			}
			catch (ActivityNotFoundException x)
			{
				log("no image crop utility");
				// Without a cropper the uncropped image is copied as is. Only the "craving" origin
				// refreshes its view afterwards.
				copy_uri(source_uri, output_uri);

				if (origin.equals ("craving"))
					master.show_craving ();
			}
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			// Allow passing file:// uris to the cropper.
			try
			{
				Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				method.invoke(null);
			}
			catch (Exception x)
			{
				x.printStackTrace();
			}
			try
			{
				log("Cropping -- source: " + source_uri);
				log("Cropping -- output: " + output_uri.getPath());
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(source_uri, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output_uri);
				// The result returns to fieldguide.onActivityResult under request_code. There, 9
				// and 10 handle the cropped image.
				activity.startActivityForResult(intent, request_code);
			}
			catch (ActivityNotFoundException x)
			{
				log("no image crop utility");
				copy_uri(source_uri, output_uri);

				if (origin.equals ("craving"))
					master.show_craving ();
			}
		}
		else
		{
			try
			{
				log("Cropping -- source: " + source_uri);
				log("Cropping -- output: " + output_uri.getPath());
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(source_uri, "image/*");
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, output_uri);
				activity.startActivityForResult(intent, request_code);
			}
			catch (ActivityNotFoundException x)
			{
				log("no image crop utility");
				copy_uri(source_uri, output_uri);

				if (origin.equals ("craving"))
					master.show_craving ();
			}
		}
	}
}

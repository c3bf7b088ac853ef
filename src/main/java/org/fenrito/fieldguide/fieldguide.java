package org.fenrito.fieldguide;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class fieldguide extends FragmentActivity
{
	//
	// onCreate () -- create the app view.
	//

    @Override
    public void onCreate (Bundle icicle)
    {
        // Passing null instead of icicle means no saved fragment state is restored, so the view is
        // always built fresh.
        super.onCreate (null);

	    // Enable hardware acceleration on KIT-KAT (19) or later.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	    {
		    getWindow ().setFlags
		    (
		        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
		        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
		    );
	    }

        // Set resources.
        Util.context = this;
	    // Util helpers read these statics, so they are set before anything below runs.
	    Util.activity = this;

		// Get the deeplink (if any).
		String text = getIntent().getStringExtra("text");

		//
		// Create the master view.

		Master master = new Master (text == null);

		// Layout activity.

        setContentView (master.frameLayout);
    }

	//
	// onResume...
	//

	@Override
	public void onResume()
	{
		super.onResume();
		// Rescheduled on every resume, so the alarm follows the current day.
		Alarm.schedule(Pager.get_today());
	}

	//
	// onRestart...
	//

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	//
	// onStart () - log usage time, send analytics, and prompt pro users to rate.
	//

	@Override
	public void onStart()
	{
		super.onStart();

		//
		// Time logging: log an open event if the last activity is older than the resume timeout.
		//

		// APPLICATION_OPEN = resume is a 'refresh' event.
		boolean refresh = Util.StaleTimestamp();
		// StaleTimestamp must run before TouchTimestamp. Touching first would make the delta about
		// zero, and APPLICATION_OPEN would never be logged.
		if (refresh)
			Network.log_time_data("APPLICATION_OPEN");

		// Mark the user as active.
		Util.TouchTimestamp();

		// Attempt to send data if possible.
		Network.send_data ();

		//
		// AppRater (Pro users only!)
		//

		// Unregistered user - done.
		boolean pro = Util.get( Data.ProRegistered, false );
		// Only registered pro users reach AppRater.
		if ( ! pro )
			return;

		// Register this app launch.
		AppRater.app_launched();
	}

	//
	// onBackPressed () - let the master go back; if it can't, close the app.
	//

	@Override
	public void onBackPressed ()
	{
		// Mark the timestamp.
		Util.TouchTimestamp ();

		// Try to go back.  If we can't, close the app.
		if (! Util.master.back ())
			super.onBackPressed ();
	}

	//
	// onActivityResult () - called on picker, contact and Cropper return.
	//

	@Override
	protected void onActivityResult (int request_code, int result_code, Intent data)
	{
		super.onActivityResult (request_code, result_code, data);

		// Mark the timestamp.
		Util.TouchTimestamp ();

		switch (request_code)
		{
			case 1:
                //
                // Called on picture chosen for the user background - save its uri.
                //
                if (result_code == RESULT_OK)
                {
                    Uri uri = data.getData();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
						// ImageDecoder needs API 28, so getBitmap returns null below that. A null
						// bitmap or a failed save leaves the previous uri untouched.
						final Bitmap image = getBitmap(uri);
						if (image == null)
							break;
						// Cases 1 and 2 share the same cache file, so a new pick overwrites the
						// previous one.
						final File file = new File(getExternalCacheDir(), "uncrop.jpg");
						if (!saveBitmapToFile(image, file))
							break;
						// Exposed through the FileProvider authority "<package>.provider", which
						// must match the provider declared for the app.
						uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
						Settings.save_user_background_uri(uri);
                    }
                    else
                    {
                        uri = fixUriForCrop(uri);
						Settings.save_user_background_uri(uri);
                    }
                }
                break;
			case 2:
                //
                // Picture chosen from the 'fight craving' form - save its uri.
                //

                if (result_code == RESULT_OK)
                {
                    Uri uri = data.getData();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
						final Bitmap image = getBitmap(uri);
						if (image == null)
							break;
						final File file = new File(getExternalCacheDir(), "uncrop.jpg");
						if (!saveBitmapToFile(image, file))
							break;
						uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
						Util.master.craving.save_craving_uri(uri);
                    }
                    else
                    {
                        uri = fixUriForCrop(uri);

    					Util.master.craving.save_craving_uri(uri);
                    }
                }
                break;
			case 3:
			case 4:
			case 5: // (<= 5) is 'email', (> 5) is 'phone'
			case 6:
			case 7:
			case 8:
				//
				// Handle contact picks: save email / phone number and name.
				//
				if (result_code == RESULT_OK)
				{
					String type = "email";

					// Request codes 3, 4 and 5 map to email slots 1 to 3, and 6, 7 and 8 map to
					// phone slots 1 to 3. For example, 7 saves under "sos-phone-2".
					int index = request_code - 2;

					if (request_code > 5)
					{
						index = request_code - 5;
						type = "phone";
					}

					// Recover email / phone number from url.
					Uri path = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
					String key = ContactsContract.CommonDataKinds.Email._ID;

					if (type.equals ("phone"))
					{
						path = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
						key = ContactsContract.CommonDataKinds.Phone._ID;
					}

					key += " = ?";

					Uri uri = data.getData();
					// The last path segment of the picked uri is used as the data row _ID.
					String row_id = uri.getLastPathSegment ();

					Cursor cursor = getContentResolver().query (path, null, key, new String[] { row_id }, null);
					if (cursor != null)
					{
						cursor.moveToNext();

						// "data1" column: email address or phone number.
						String data_name = ContactsContract.CommonDataKinds.Email.DATA;

						if (type.equals ("phone"))
						{
							data_name = ContactsContract.CommonDataKinds.Phone.DATA;
						}

						int column_index = cursor.getColumnIndex (data_name);
						String email_or_phone = cursor.getString (column_index);

						if (email_or_phone != null)
						{
							// Saved only when the picked row has an address or number.
							String this_key = String.format("sos-%s-%d", type, index);
							Util.set(this_key, email_or_phone);
						}
						cursor.close();
					}

					//
					// Save display name.
					//

					cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null)
					{
						cursor.moveToNext();

						int column_index = cursor.getColumnIndex (ContactsContract.Contacts.DISPLAY_NAME);
						String display_name = cursor.getString(column_index);
						if (display_name != null)
						{
							// Save.
							String this_key = String.format("sos-name-%d", index);
							Util.set(this_key, display_name);

							// Load JS to display the contact.
							String js = Util.master.sos.get_sos_contact_js();
							Util.master.main.loadUrl("javascript: " + js);
						}
						cursor.close();
					}
				}
				break;
			case 9:
                // Background picture Cropper return - copy the cropped image ('crop.jpg' on Android 10+,
                // 'temp.jpg' before) to 'background.jpg'.
                if (result_code == RESULT_OK)
                {
                    String cropped_path = "";

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        cropped_path = Util.join_paths(Util.activity.getExternalCacheDir().getPath(), "crop.jpg");
                    else
						cropped_path = Util.join_paths (Util.context.getExternalCacheDir().getPath(), "temp.jpg");

					String background_path = Util.join_paths(Settings.get_background_path (), "background.jpg");

					Util.copy_path (cropped_path, background_path);
					// Home is rebuilt instead of reused before being shown again.
					Util.master.home = new Home ();
					Util.master.show_home ();
                }
				break;
			case 10:
                // Fight Craving picture Cropper return - copy the cropped image ('crop.jpg' on Android 10+,
                // 'temp.jpg' before) to the craving directory, named by the current time.
                if (result_code == RESULT_OK)
                {
                    String cropped_path = "";

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        cropped_path = Util.join_paths(Util.activity.getExternalCacheDir().getPath(), "crop.jpg");
                    else
						cropped_path = Util.join_paths (Util.context.getExternalCacheDir().getPath(), "temp.jpg");

                    // The file name has one-second resolution and contains spaces and colons. Two
                    // crops within the same second overwrite each other.
                    String name = (new Date ()).toString();

                    String craving_path = Util.join_paths (Util.master.craving.get_craving_directory(), name + ".jpg");

					Util.copy_path (cropped_path, craving_path);
					Util.master.craving.save_craving_html(false);
                }
                break;
        }
	}

    //
	// getBitmap () - get bitmap from URI
    //

    public Bitmap getBitmap(Uri uri)
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), uri);
			Bitmap image = null;
			try
			{
				image = ImageDecoder.decodeBitmap(source);
			}
			catch (IOException x)
			{
				Util.log("Error creating bitmap from uri:");
				Util.log(x.toString());
				return null;
			}
			return image;
		}
		else
			// Return (no way).
			return null;
	}

    //
	// saveBitmapToFile () - Save a bitmap to a file
    //

    public boolean saveBitmapToFile(Bitmap image, File file)
	{
		try (FileOutputStream stream = new FileOutputStream(file))
		{
			// JPEG at quality 85. Any exception, including on close, returns false; the stream is
			// closed either way.
			image.compress(Bitmap.CompressFormat.JPEG, 85, stream);
			stream.flush();
		}
		catch (Exception x)
		{
			Util.log("Error creating bitmap from uri:");
			Util.log(x.toString());
			return false;
		}
		return true;
	}

	//
	// getPath () - return the file path stored for a content uri.
    //

	public String getPath(Uri uri)
	{
		String path = null;
		String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		if(cursor != null)
		{
			// Throws if the cursor has no DATA column. A null cursor returns null.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}

		return path;
	}

    //
    // fixUriForCrop () - turn a document uri into a file uri for the cropper.
    //

    public Uri fixUriForCrop(Uri input)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Input must be a document uri, or getDocumentId throws. An id such as "image:42"
            // becomes "42" and is looked up by MediaStore _ID.
            String id = DocumentsContract.getDocumentId(input);
            // Split at colon, use second item in the array
            id = id.split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String selector = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = Util.activity.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, selector, new String[]{ id }, null);

			String filePath = "";
            int columnIndex = cursor.getColumnIndex(column[0]);
            // If no row matches, the original uri is returned unchanged.
            if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
				File file = new File(filePath);
				input = Uri.fromFile(file);
            }
            cursor.close();
        }
        return input;
    }

	//
	// onRequestPermissionsResult.
	//

	@Override
	public void onRequestPermissionsResult (int request_code, String [] permissions, int [] grantResults)
	{
		// Only the first grant result is checked. These codes are separate from the
		// onActivityResult codes, so reusing 5 to 8 does not clash.
		if ((grantResults.length > 0) && (grantResults [0] == PackageManager.PERMISSION_GRANTED))
		{
			// Resume the action that needed the permission.
			if (request_code == Master.HOME_BACKGROUND_PERMISSION)
				Util.master.settings.set_user_background ();
			if (request_code == Master.SOS_CONTACTS_PERMISSION)
				Util.master.sos.set_sos_contact (Util.master.sos.permission_num);
			if (request_code == Master.CRAVING_PHOTO_PERMISSION)
				Util.master.craving.add_craving_image ();
			if (request_code == Master.TRACK_PHOTO_SHARE)
				Util.master.graph.track_share ();
		}
	}
}

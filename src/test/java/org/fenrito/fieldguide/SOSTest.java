/*
 * Covers the SOS screen: picking a contact's phone through the contacts permission and picker,
 * with Outside serving the contacts provider, and sending the SOS message to the stored phones and
 * emails. Contacts are kept per slot under sos-phone-N and sos-email-N preferences.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class SOSTest extends AppTest {
    void open() {
        home();
        click(Util.master.home.main, "sos");
        assertEquals(ASSET + "sos-top.html", page(Util.master.top));
        assertEquals(ASSET + "sos.html", page(Util.master.main));
    }

    @Test
    public void aPickedPhoneIsStoredAndShown() {
        Outside.serve("com.android.contacts");
        open();
        click(Util.master.main, "phone2");
        // The first click only asks for READ_CONTACTS; the picker starts once the grant comes back
        // through onRequestPermissionsResult.
        assertEquals(Master.SOS_CONTACTS_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(Master.SOS_CONTACTS_PERMISSION, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, pick.requestCode);
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());

        // The contacts app answers with the picked data row.
        Uri picked = Uri.parse("content://com.android.contacts/data/5");
        // Two rows answer two queries. The picked uri gives the display name, and the Phone table,
        // queried with an _id selection of 5, gives the number, because Outside appends args[0] to
        // the uri.
        Outside.rows.put(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 5), new String[][]{{"data1"}, {"555-0102"}});
        Outside.rows.put(picked, new String[][]{{"display_name"}, {"Ann O'Neil"}});
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("555-0102", prefs().getString("sos-phone-2", ""));
        // Slot 2 is filled while slots 1 and 3 stay empty, and the apostrophe is escaped as \'
        // inside the javascript string.
        assertEquals("javascript: set_contacts ([{name:'', email:'', phone:''},{name:'Ann O\\'Neil', email:'', phone:'555-0102'},{name:'', email:'', phone:''},]);",
                page(Util.master.main));

        click(Util.master.main, "email3");
        // Email picks use request code 5, where phone picks use 7.
        assertEquals(5, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theMessageGoesByTextOrEmailToTheStoredContacts() {
        prefs().edit().putString("sos-phone-1", "555-0101").putString("sos-phone-3", "555-0103")
                .putString("sos-email-2", "b@example.org").commit();
        open();
        click(Util.master.main, "send_text");
        Intent text = started();
        // Stored phones 1 and 3 are joined with '; ', and the empty slot 2 is skipped.
        assertEquals(Uri.parse("sms:555-0101; 555-0103"), text.getData());
        assertEquals(SOS.MESSAGE, text.getStringExtra("sms_body"));
        click(Util.master.main, "send_email");
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"b@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        back();
        assertEquals(Util.master.home.layout, front());
    }
}

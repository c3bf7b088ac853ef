/*
 * Robolectric tests of the craving screen's photos. A first visit asks for a photo, and the
 * gallery pick runs through a cropper, or is copied as is when none answers. The photo then gets a
 * caption and can be deleted. A sixth photo is refused, and later visits offer another photo until
 * the user opts out. Picked images come from files registered under their content URIs in
 * Outside.files, and SettingsTest.jpeg writes the JPEGs.
 */
package org.fenrito.fieldguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode is used, so bitmaps made from the test JPEGs hold real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CravingTest extends AppTest {
    Craving craving;

    /**
     * Goes home, taps the craving link and checks that the craving layout is in front, which
     * leaves the visit's prompt as the latest dialog.
     */
    void open() {
        home();
        click(Util.master.home.main, "craving");
        craving = Util.master.craving;
        assertEquals(craving.layout, front());
    }

    /**
     * Title of the newest AlertDialog, which is how these tests tell the craving prompts apart.
     */
    static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Names in the craving folder with the given ending. Counts of .jpg, .html and .caption files
     * show what adding and deleting left behind.
     */
    String[] files(String ending) {
        return new File(craving.get_craving_directory()).list((dir, name) -> name.endsWith(ending));
    }

    @Test
    public void aPhotoIsAddedThroughPickerAndCropperCaptionedAndDeleted() throws Exception {
        Outside.serve("gallery");
        open();
        assertEquals("What Keeps You Motivated?", title());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri picked = Uri.parse("content://gallery/images/7");
        Outside.files.put(picked, SettingsTest.jpeg(File.createTempFile("picked", ".jpg")));
        // The pick is returned by hand under the picker's own request code, and the app answers by
        // starting the cropper.
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries no intent, so the cropped image is written to crop.jpg in the
        // external cache beforehand.
        SettingsTest.jpeg(new File(activity.getExternalCacheDir(), "crop.jpg"));
        activity.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        idle();
        // One added photo leaves one .jpg and one .html in the folder.
        assertEquals(1, files(".jpg").length);
        assertEquals(1, files(".html").length);

        // The caption field is the second child of the viewPager's first page. Pressing Done saves
        // its text to a .caption file.
        EditText caption = (EditText) ((ViewGroup) craving.viewPager.getChildAt(0)).getChildAt(1);
        caption.setText("My family");
        caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("My family", Util.file_as_string(new File(craving.get_craving_directory(), files(".caption")[0]).getPath(), false).trim());

        // Confirming the delete removes both the image and its caption, and the bottom bar ends on
        // craving-bottom-single.html.
        click(craving.bottom, "delete_craving_image");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, files(".jpg").length);
        assertEquals(0, files(".caption").length);
        assertEquals(ASSET + "craving-bottom-single.html", page(craving.bottom));
    }

    @Test
    public void withoutACropperThePickedPhotoIsCopiedAsIs() throws Exception {
        Outside.serve("gallery");
        open();
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://gallery/images/8");
        Outside.files.put(picked, SettingsTest.jpeg(File.createTempFile("picked", ".jpg")));
        // checkActivities(true) makes Robolectric refuse intents that no activity answers, so the
        // crop intent finds no cropper.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        File uncropped = new File(activity.getExternalCacheDir(), "uncrop.jpg");
        File copied = new File(activity.getExternalCacheDir(), "crop.jpg");
        // Without a cropper, uncrop.jpg is copied byte for byte to crop.jpg, and the craving
        // screen stays in front.
        assertArrayEquals(Files.readAllBytes(uncropped.toPath()), Files.readAllBytes(copied.toPath()));
        assertEquals(craving.layout, front());
    }

    @Test
    public void aSixthPhotoIsRefused() throws Exception {
        open();
        // Five photos written straight into the folder fill it, so the add link shows the limit
        // dialog and starts nothing.
        for (int i = 1; i <= 5; i++) {
            SettingsTest.jpeg(new File(craving.get_craving_directory(), "photo " + i + ".jpg"));
        }
        click(craving.bottom, "add_craving_image");
        assertEquals("Photo Limit Reached", title());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterVisitsOfferAnotherPhotoUntilToldToStop() {
        open();
        // Leaving and coming back counts as a later visit, which offers another photo under a
        // different title.
        back();
        click(Util.master.home.main, "craving");
        assertEquals("You can upload 5 photos", title());
        press(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        back();
        click(Util.master.home.main, "craving");
        // After the neutral button, a third visit opens no new dialog, so the latest dialog is
        // still the very same object.
        assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());
    }
}

/*
 * Builds one page of the craving photo pager: an image from the private craving directory, picked
 * by index, with a semi-transparent caption bar stacked at the bottom. When no jpg exists, the
 * bundled craving.jpg is shown instead, and the shared photos count is reset to 1; otherwise the
 * count is set to the number of jpgs. Captions come from the caption file at the same index. They
 * are editable, and the text is saved back to that file when Done is pressed; with no caption
 * file, a read-only bar shows fixed text.
 */
package org.fenrito.fieldguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

public class PhotoFragment extends Fragment {
    /**
     * Pager position given by Photos.getItem; it is used only in the view tag "photo <position>".
     */
    public int position;
    /**
     * Wrapped index into the jpg and caption lists, also given by Photos.getItem.
     */
    public int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(Util.activity);
        String path;

        String[] fileList = Util.master.craving.get_craving_jpgs();
        boolean error = false;

        if (fileList == null) {
            // A null list means no jpg exists, so the adapter is told there is exactly one page,
            // the default image.
            Util.master.craving.photos.count = 1; // default
            error = true;
        }
        else {
            Util.master.craving.photos.count = fileList.length;
        }

        if (error) {
            imageView.setTag("photo default");
        try {
            InputStream is = Util.activity.getAssets().open("craving.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // Width is fixed at 512 and height keeps the aspect ratio; for example, a 1024×768
            // image becomes 512×384.
            double aspect_ratio = (double)bitmap.getHeight() / (double)bitmap.getWidth();
            int width = 512;
            int height = (int)(aspect_ratio * width);

            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            Util.log("Bitmap problem.");
        }
        }
        else {
            imageView.setTag("photo " + position);
            path = fileList[index];
            path = Util.join_paths(Util.master.craving.get_craving_directory(), path);
            // decodeFile returns null when the file cannot be decoded; the ImageView is then left
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            if (bitmap!=null) {
                double aspect_ratio = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                int width = 512;
                int height = (int) (aspect_ratio * width);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                imageView.setImageBitmap(bitmap);
            }
        }

        String caption_text;
        boolean no_captions = false;
        String[] captionFiles = Util.master.craving.get_craving_captions();

        // Captions are treated as missing when there are none or this index is past the end of the
        // list.
        if (captionFiles==null || index>=captionFiles.length)
            no_captions = true;

        if (!no_captions) {
            Util.log("Going to load caption.");
            path = Util.join_paths(get_craving_directory(), captionFiles[index]);

            Util.log("Caption: " + path);
            caption_text = Util.file_as_string(path,false);
            Util.log("loaded.");
        }
        else
            caption_text = "I want to have fun with my family again!";

        // An empty or unreadable caption file shows the placeholder prompt instead.
        if (caption_text == null || caption_text.equals(""))
            caption_text = "Tap to add a caption!";

        TextView caption;

        // Without a caption file there is nowhere to save edits, so a plain TextView is used
        // rather than an EditText.
        if (no_captions) {
            caption = new TextView(Util.activity);
            caption.setText(caption_text);
            // Alpha 187 of 255 leaves the image partly visible behind the caption text.
            caption.setBackgroundColor(Color.argb(187,0, 0, 0));
            caption.setTextColor(Color.WHITE);
            caption.setGravity(Gravity.CENTER);
            caption.setSingleLine();
            int padding = Util.pixels_to_device_pixels(10);
            caption.setPadding(0, padding, 0, padding);
        }
        else {
            final EditText text = new EditText(Util.activity);
            caption = text;

            text.setText(caption_text, TextView.BufferType.EDITABLE);
            text.setBackgroundColor(Color.argb(187, 0, 0, 0));
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setImeOptions(EditorInfo.IME_ACTION_DONE);
            text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // On focus, the placeholder is cleared so typing starts on an empty field;
                        // a saved caption that equals the placeholder is cleared too.
                        if (text.getText().toString().equals("Tap to add a caption!"))
                            text.setText("",TextView.BufferType.EDITABLE);
                    }
                }
            });

            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Util.log("Edited caption.");

                        String s = text.getText().toString();

                        // The list is read again, since files may have changed after the view was
                        // built; an index now out of range skips the save.
                        String[] captionFiles = Util.master.craving.get_craving_captions();
                        if (index>=captionFiles.length)
                            return false;

                        String path = Util.join_paths(get_craving_directory(), captionFiles[index]);

                        Util.log("caption:" + s);
                        Util.log("saving caption file: " + path);
                        // The caption file is overwritten with the text; an empty caption saved
                        // here shows the placeholder next time.
                        Util.string_to_file(s, path);
                        Util.log("saved.");

                        InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                        text.clearFocus();
                    }
                    return false;
                }
            });
        }

        caption.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        FrameLayout layout = new FrameLayout(Util.activity);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(imageView);
        layout.addView(caption);
        return layout;
    }

    public String get_craving_directory() {
        // App-private directory named "craving"; Context.getDir creates it if it does not exist.
        return Util.activity.getDir("craving", Context.MODE_PRIVATE).getPath();
    }
}

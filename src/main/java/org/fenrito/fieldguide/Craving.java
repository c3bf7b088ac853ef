/*
 * Builds the motivation-photo screen: a vertical layout with a header WebView, a swipeable
 * ViewPager fed by Photos, and a footer WebView whose asset links act as commands. Photos,
 * captions and per-photo HTML pages sit side by side in the app-private "craving" directory, and
 * they are paired by their position in the sorted file listing. add_craving_image opens an image
 * picker. save_craving_uri and save_craving_image write an empty caption file and start a crop,
 * and save_craving_html writes the page for one photo. Pager positions are offset by 15 from photo
 * indices, and every conversion uses the same modulo step.
 */
package org.fenrito.fieldguide;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

public class Craving {

    public Photos photos;
    public ViewPager viewPager;
    public LinearLayout layout;
    WebView top; //Header
    WebView bottom; //Footer
    /**
     * Pages kept alive on each side of the current one. It is read only in the constructor, so
     * changing it later does not touch an existing pager.
     */
    public int offscreenPageLimit = 2;

    /**
     * Requires Util.activity to be set and to be a FragmentActivity, because the adapter is built
     * on its support FragmentManager.
     */
    public Craving() {
        layout = new LinearLayout(Util.activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        top = new WebView(Util.activity);
        bottom = new WebView(Util.activity);
        top.setBackgroundColor(Color.BLACK);
        top.getSettings().setJavaScriptEnabled(true);
        top.loadUrl("file:///android_asset/craving-top-single.html");
        top.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Util.TouchTimestamp();
                if (url.startsWith("file:///android_asset/")) {
                    String command = url.replace("file:///android_asset/", "");
                    Util.log(command);
                    if (command.equals("back")) back();
                    if (command.equals("home")) Util.master.show_home();
                }
                return true;

            }
        });
        top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(50)));
        layout.addView(top);
        //Swipe pager
        Util.viewPager = viewPager = new ViewPager(Util.activity);
        viewPager.setId(2);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        FragmentManager fragmentManager = ((FragmentActivity) Util.activity).getSupportFragmentManager();
        photos = new Photos(fragmentManager);
        viewPager.setAdapter(photos);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Weight 1 lets the pager take all the height left between the fixed-height header and
        // footer.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(viewPager);
        //Bottom
        String[] pages = get_craving_html();
        bottom.setBackgroundColor(Color.BLACK);
        bottom.getSettings().setJavaScriptEnabled(true);
        if (pages != null && pages.length != 0) bottom.loadUrl("file:///android_asset/craving-bottom.html");
        else bottom.loadUrl("file:///android_asset/craving-bottom-single.html");
        // The footer takes the same command scheme as the header, plus add and delete for the
        // photo under the pager.
        bottom.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Util.TouchTimestamp();
                if (url.startsWith("file:///android_asset/")) {
                    String command = url.replace("file:///android_asset/", "");
                    Util.log(command);
                    if (command.equals("back")) back();
                    if (command.equals("home")) Util.master.show_home();
                    if (command.equals("add_craving_image")) add_craving_image();
                    if (command.equals("delete_craving_image")) delete_craving_image();

                }
                return true;

            }
        });
        bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42)));
        layout.addView(bottom);
    }

    /**
     * Clears the master's craving_back flag before returning home.
     */
    public void back() {
        Util.master.craving_back = false;
        Util.master.show_home();
    }

    /**
     * On the first call ever it shows the intro tip, stores CravingShown and returns, so the
     * reminder never appears in the same call. On later calls it offers to add a photo while fewer
     * than five exist and the user hasn't chosen to stop reminders. On Lollipop and newer the
     * dialog gets the Material alert theme; the two branches are otherwise identical.
     */
    public void show_alerts() {
        if (!Util.get(Data.CravingShown,false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
                alertDialogBuilder.setTitle("What Keeps You Motivated?");
                alertDialogBuilder.setMessage("Use the tools below to add up to five images and captions. What are your goals? Why is it important to stay clean and sober? Remembering these will help you stay motivated in recovery. Revisit them when you feel a craving coming on.");
                alertDialogBuilder.setPositiveButton("Upload My Photos", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        add_craving_image();
                    }
                });
                alertDialogBuilder.setNegativeButton("Dismiss Tip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                     //nothing
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity);
                alertDialogBuilder.setTitle("What Keeps You Motivated?");
                alertDialogBuilder.setMessage("Use the tools below to add up to five images and captions. What are your goals? Why is it important to stay clean and sober? Remembering these will help you stay motivated in recovery. Revisit them when you feel a craving coming on.");
                alertDialogBuilder.setPositiveButton("Upload My Photos", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            add_craving_image();
                    }
                });
                alertDialogBuilder.setNegativeButton("Dismiss Tip", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                     //nothing
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            //set the shown flag
            Util.set(Data.CravingShown, true);
            return;
        }

        // For example, with 3 photos and no stop flag the reminder shows; with 5 photos it does
        // not.
        if ((!Util.get(Data.CravingRemindStop,false)) && get_craving_photos().length < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
                alertDialogBuilder.setTitle("You can upload 5 photos");
                alertDialogBuilder.setMessage("Add another photo?");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        add_craving_image();
                    }
                });
                alertDialogBuilder.setNeutralButton("Don't remind me again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //set the don't show flag
                        Util.set(Data.CravingRemindStop, true);
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity);
                alertDialogBuilder.setTitle("You can upload 5 photos");
                alertDialogBuilder.setMessage("Add another photo?");
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        add_craving_image();
                    }
                });
                alertDialogBuilder.setNeutralButton("Don't remind me again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //set the don't show flag
                        Util.set(Data.CravingRemindStop, true);
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Locks portrait and jumps without animation. Callers pass a photo index plus 15. With a
     * single photo the position is forced to 0.
     */
    public void show_craving(int i) {
        Util.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (photos.count == 1) i = 0;
        viewPager.setCurrentItem(i, false);
    }

    /**
     * getDir creates the directory when it is missing, so the listers below always have a
     * directory to read.
     */
    public String get_craving_directory() {
        File cache = Util.activity.getDir("craving", Context.MODE_PRIVATE);
        return cache.getPath();
    }

    /**
     * Collects the .jpg names by joining them into a comma string and then splitting it. Returns
     * an empty array when there are none, while the three sibling listers return null instead.
     */
    public String[] get_craving_photos() {
        String ccd = get_craving_directory();
        File[] files = new File(ccd).listFiles();
        // File sorting is by path name. This shared order is what lets the i-th photo, caption and
        // page be treated as one entry.
        Arrays.sort(files);
        String found = "";
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".jpg")) {
                if (!found.equals("")) found += ",";
                found += name;
            }
        }
        if (found.equals("")) return new String[0];
        return found.split(",");
    }

    /**
     * Same listing for .caption files. Returns null, not an empty array, when none exist.
     */
    public String[] get_craving_captions() {
        String ccd = get_craving_directory();
        File[] files = new File(ccd).listFiles();
        Arrays.sort(files);
        String found = "";
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".caption")) {
                if (!found.equals("")) found += ",";
                found += name;
            }
        }
        if (found.equals("")) return null;
        return found.split(",");
    }

    /**
     * Same listing for .html photo pages. The constructor uses a null or empty result to choose
     * the single footer.
     */
    public String[] get_craving_html() {
        String ccd = get_craving_directory();
        File[] files = new File(ccd).listFiles();
        Arrays.sort(files);
        String found = "";
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".html")) {
                if (!found.equals("")) found += ",";
                found += name;
            }
        }
        if (found.equals("")) return null;
        return found.split(",");
    }

    /**
     * Same .jpg filter as get_craving_photos, but returns null when none exist.
     */
    public String[] get_craving_jpgs() {
        String ccd = get_craving_directory();
        File[] files = new File(ccd).listFiles();
        Arrays.sort(files);
        String found = "";
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".jpg")) {
                if (!found.equals("")) found += ",";
                found += name;
            }
        }
        if (found.equals("")) return null;
        return found.split(",");
    }

    /**
     * Refuses with a dialog pointing at the trash tool once five or more .jpg files exist.
     * Otherwise it switches the footer to the full variant if no photo page exists yet, then opens
     * an image chooser that depends on the API level. The chosen image comes back to the
     * activity's onActivityResult with request code 2.
     */
    public void add_craving_image() {
        if (get_craving_photos().length >= 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
                alertDialogBuilder.setTitle("Photo Limit Reached");
                alertDialogBuilder.setMessage("You may store no more than five photos within the app. Use the trash tool below to remove old photos and make room for new ones.");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity);
                alertDialogBuilder.setTitle("Photo Limit Reached");
                alertDialogBuilder.setMessage("You may store no more than five photos within the app. Use the trash tool below to remove old photos and make room for new ones.");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            return;
        }

        //check if view needs to be updated
        String[] pages = get_craving_html();
        if (pages == null || pages.length == 0)
            bottom.loadUrl("file:///android_asset/craving-bottom.html");

        Intent intent;

        // From Q on, ACTION_GET_CONTENT is used with no storage permission check, and the method
        // returns here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            Util.activity.startActivityForResult(intent, 2);
            return;
        }

        // From M up to P, a missing READ_EXTERNAL_STORAGE grant leads to a permission request and
        // a return without a picker. The answer arrives in the activity under
        // Master.CRAVING_PHOTO_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = Util.activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Util.activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                Util.activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Master.CRAVING_PHOTO_PERMISSION);
                return;
            }
        }

        // KitKat and newer use an openable ACTION_OPEN_DOCUMENT on the media store. Older versions
        // fall back to ACTION_PICK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Util.activity.startActivityForResult(intent, 2);
        }
        else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            Util.activity.startActivityForResult(intent, 2);
        }

    }

    /**
     * After confirmation, maps the pager position to a photo index and deletes that photo, the
     * caption at the same index and the photo's .html page. It then rebuilds the adapter and shows
     * the same index again. When the count is 1, the footer switches to the single variant first,
     * because this deletion leaves no photos.
     */
    public void delete_craving_image() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
            alertDialogBuilder.setTitle("Delete Image?");
            alertDialogBuilder.setMessage("Are you sure you want to delete this image?");
            alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (photos.count == 1) bottom.loadUrl("file:///android_asset/craving-bottom-single.html");
                    // Java's % keeps the sign of the dividend, so negatives are shifted up. With 3
                    // photos, position 17 gives (17-15)%3 = 2. Position 13 gives -2, which becomes
                    // 3 + (-2) = 1.
                    int offset = ((viewPager.getCurrentItem() - 15) % photos.count);
                    int i = offset;
                    if (i < 0) i = photos.count + offset;
                    Util.log("i:" + offset + " count:" + photos.count + " index:" + i);
                    //Safety
                    String[] cphoto = get_craving_photos();
                    // These checks stop the handler when the pager's count and the files on disk
                    // disagree, so no index runs past either list.
                    if (i >= cphoto.length || i < 0) return;
                    String[] ctext = get_craving_captions();
                    if (i >= ctext.length) return;
                    String dir = get_craving_directory();
                    String photo = Util.join_paths(dir, cphoto[i]);
                    String text = Util.join_paths(dir, ctext[i]);
                    // The page name comes from the photo name, so X.jpg pairs with X.html.
                    String html = Util.join_paths(dir, cphoto[i].replace(".jpg", ".html"));
                    Util.delete_path(photo);
                    Util.delete_path(text);
                    Util.delete_path(html);
                    photos.update();
                    viewPager.setAdapter(photos);
                    show_craving(i + 15);
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nothing
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Util.activity);
            alertDialogBuilder.setTitle("Delete Image?");
            alertDialogBuilder.setMessage("Are you sure you want to delete this image?");
            alertDialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (photos.count == 1) bottom.loadUrl("file:///android_asset/craving-bottom-single.html");
                    int offset = ((viewPager.getCurrentItem() - 15) % photos.count);
                    int i = offset;
                    if (i < 0) i = photos.count + offset;
                    Util.log("i:" + offset + " count:" + photos.count + " index:" + i);
                    //Safety
                    String[] cphoto = get_craving_photos();
                    if (i >= cphoto.length || i < 0) return;
                    String[] ctext = get_craving_captions();
                    if (i >= ctext.length) return;
                    String dir = get_craving_directory();
                    String photo = Util.join_paths(dir, cphoto[i]);
                    String text = Util.join_paths(dir, ctext[i]);
                    String html = Util.join_paths(dir, cphoto[i].replace(".jpg", ".html"));
                    Util.delete_path(photo);
                    Util.delete_path(text);
                    Util.delete_path(html);
                    photos.update();
                    viewPager.setAdapter(photos);
                    show_craving(i + 15);
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nothing
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Opens a single-line editor at the bottom of the layout, prefilled with the caption of the
     * photo under the pager.
     */
    public void set_caption() {
        Util.log("setting caption...");
        int offset = ((viewPager.getCurrentItem() - 15) % photos.count);
        int i = offset;
        if (i < 0) i = photos.count + offset;
        Util.log("i:" + offset + " count:" + photos.count + " index:" + i);
        String[] captions = get_craving_captions();
        String caption = "";
        if (i < captions.length) caption = Util.file_as_string(Util.join_paths(get_craving_directory(), captions[i]));
        // save_craving_html puts this placeholder into pages for blank captions. It is not real
        // caption text, so the editor starts empty instead, as it also does when no text could be
        // read.
        if (caption == null || caption.equals("Tap to add a caption!")) caption = "";
        final EditText text = new EditText(Util.activity);
        text.setText(caption, TextView.BufferType.EDITABLE);
        text.setBackgroundColor(Color.BLACK);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The index is captured now, so Done saves to the caption that was current when editing
        // began, even if the pager has moved.
        final int index = i;
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String caption = text.getText().toString();
                    String[] captions = get_craving_captions();
                    // If the caption file at that index is gone, nothing is saved and the editor
                    // stays open.
                    if (index >= captions.length) return false;
                    String caption_path = Util.join_paths(get_craving_directory(), captions[index]);
                    Util.string_to_file(caption, caption_path);
                    InputMethodManager imm = (InputMethodManager)Util.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                    // Rebuilds the HTML page for the photo under the pager, so the new caption
                    // shows in the pager.
                    save_craving_html(true);
                    layout.removeView(text);
                }
                // Returning false lets the default editor-action handling run as well.
                return false;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        text.setLayoutParams(params);
        layout.addView(text);
        // Posting delays the focus and keyboard request until the view is attached to the window,
        // which showSoftInput relies on.
        text.post(new Runnable() {
            @Override
            public void run() {
                text.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(text, 0);
            }
        });
    }

    /**
     * Takes a plain file path. The caption file is named with Date.toString() at call time and
     * written empty before the crop starts. Util.crop_and_save then gets the file URI, a temp.jpg
     * target in the external cache, the "craving" tag and request code 10.
     */
    public void save_craving_image(String path) {
        Util.log("Saving craving image -- source: "+path);
        File tempFile = new File(Util.context.getExternalCacheDir().getPath(), "temp.jpg");
        Date now = new Date();
        String filename = now.toString();
        String caption = "";
        String caption_path = Util.join_paths(get_craving_directory(), filename + ".caption");
        Util.string_to_file(caption, caption_path);
        int request_code = 10;
        Uri source = Uri.parse("file://" + path);
        Uri destination = Uri.fromFile(tempFile);
        Util.crop_and_save(source, destination, "craving", request_code);
    }

    /**
     * Same flow as save_craving_image, but for a content URI. From Q on, the crop target crop.jpg
     * is exposed through FileProvider with authority "<package name>.provider". Older versions use
     * a plain file URI to temp.jpg.
     */
    public void save_craving_uri(Uri path) {
        Uri destination;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File tempFile = new File(Util.activity.getExternalCacheDir(), "crop.jpg");
            destination = FileProvider.getUriForFile(Util.activity, Util.activity.getApplicationContext().getPackageName() + ".provider", tempFile);
        }
        else destination = Uri.fromFile(new File(Util.context.getExternalCacheDir().getPath(), "temp.jpg"));
        Date now = new Date();
        String filename = now.toString();
        String caption = "";
        String caption_path = Util.join_paths(get_craving_directory(), filename + ".caption");
        Util.string_to_file(caption, caption_path);
        int request_code = 10;
        Util.crop_and_save(path, destination, "craving", request_code);
    }

    /**
     * With force true it writes the page for the photo under the pager; with force false it writes
     * the page for the last photo in sorted order. It fills the craving.html template, replacing
     * PHOTO with the photo's full path and CAPTION with its text. The page is saved next to the
     * photo as <name>.html, and the pager is rebuilt on that photo.
     */
    public void save_craving_html(boolean force) {
        int offset = ((viewPager.getCurrentItem() - 15) % photos.count);
        int i = offset;
        if (i < 0) i = photos.count + offset;
        Util.log("i:" + offset + " count:" + photos.count + " index:" + i);
        String[] cphoto = get_craving_photos();
        String[] ctext = get_craving_captions();
        if (! force) i = cphoto.length - 1;
        Util.log("cphotos.length:" + cphoto.length + " captions.length:" + ctext.length);
        // For example, with 2 photos but only 1 caption, i = 1 fails the check and nothing is
        // written.
        if (i < 0 || i >= cphoto.length || i >= ctext.length) {
            Util.log("leaving html saving early...");
            return;
        }
        String cpp = Util.join_paths(get_craving_directory(), cphoto[i]);
        String caption = Util.file_as_string(Util.join_paths(get_craving_directory(), ctext[i]), false);
        // A blank caption becomes the tap prompt. set_caption recognises this placeholder and
        // strips it again.
        if (caption.trim().length() == 0) caption = "Tap to add a caption!";
        String text = Util.join_paths(get_craving_directory(), cphoto[i].replace(".jpg", ".html"));
        String craving_html = Util.file_as_string("craving.html");
        String html = craving_html.replace("PHOTO", cpp).replace("CAPTION", caption);
        Util.string_to_file(html, text);
        Util.master.craving.photos.update();
        // Index back to pager position, e.g. photo 2 shows at position 17.
        int p = i + 15;
        viewPager.setAdapter(photos);
        Util.master.craving.show_craving(p);
    }

    /**
     * Rebuilds the adapter from the directory and stays on the same photo index, using the same
     * position-to-index mapping as deletion.
     */
    void Refresh() {
        int i = ((viewPager.getCurrentItem() - 15) % photos.count);
        if (i < 0) i = photos.count + i;
        int p = i + 15;
        Util.master.craving.photos.update();
        Util.master.craving.viewPager.setAdapter(photos);
        Util.master.craving.show_craving(p);
    }


}

/*
 * Adapter for the craving photo pager. It offers 30 virtual pages when there is more than one html
 * file and one page otherwise, and maps each page to a photo index that wraps, so swiping past
 * either end cycles through the files. count caches the jpg count and is refreshed by update() and
 * by PhotoFragment.
 */
package org.fenrito.fieldguide;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.io.File;
import java.util.Arrays;

public class Photos extends FragmentStatePagerAdapter {
    /**
     * Number of real jpgs, at least 1; getItem uses it as the modulus.
     */
    public int count = 1;

    public Photos(FragmentManager fm) {
        super(fm);
    }

    /**
     * Re-reads the jpg count and tells the pager its data changed.
     */
    public void update() {
        String[] fileList = Util.master.craving.get_craving_jpgs();
        if (fileList == null)
            count = 1;
        else
            count = fileList.length;
        Util.log("Count: "+count);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Util.TouchTimestamp();
        // going left or right at 0 should take you to end of list
        int i = position-15; // virtual
        // Wraps the virtual position: with count 4, position 13 gives -2 % 4 = -2, so index 4 - 2
        // = 2, while position 15 gives index 0.
        i = i % count;
        int index = i;
        if (i<0) index = count+i; // Java's % can be negative

        Util.log("i:"+i+" count:"+count+" index:"+index);

        PhotoFragment fragment = new PhotoFragment();
        fragment.position = position;
        fragment.index = index;

        return fragment;
    }

    @Override
    public int getCount() {
        String[] fileList = get_craving_html();
        // One html file or none gives a single page; otherwise 30 virtual pages allow wrapping in
        // both directions.
        if (fileList == null || fileList.length == 1)
            return 1;
        else
            return 30;
    }

    public String get_craving_directory() {
        return Util.activity.getDir("craving",Context.MODE_PRIVATE).getPath();
    }

    public String[] get_craving_html() {
        // get a list of all the saved html files
        File children[];
        String s;

        s = "";

        File file = new File(get_craving_directory());
        children = file.listFiles();
        Arrays.sort(children);
        // Names are taken in sorted order, and only those ending in .html are joined with commas;
        // null is returned when none match.
        for (File child : children) {
            String path = child.getName();
            if (path.endsWith(".html")) {
                if (!s.equals("")) s += ",";
                s += path;
            }
        }

        if (s.equals("")) return null;
        return s.split(",");
    }

    public String[] get_craving_jpgs() {
        // get a list of all the saved jpg files
        File children[];
        String s;

        s = "";

        File file = new File(get_craving_directory());
        children = file.listFiles();
        Arrays.sort(children);
        // Same scan as get_craving_html, but keeps names ending in .jpg, so both lists share one
        // order.
        for (File child : children) {
            String path = child.getName();
            if (path.endsWith(".jpg")) {
                if (!s.equals("")) s += ",";
                s += path;
            }
        }

        if (s.equals("")) return null;
        return s.split(",");
    }

}

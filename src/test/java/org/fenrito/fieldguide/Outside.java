package org.fenrito.fieldguide;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Test provider that plays Android's own (media store, contacts, a picked image): query answers
 * the row put for a uri, openFile the file put for it, and insert makes a new file.
 */
public class Outside extends ContentProvider {
    static final Map<Uri, String[][]> rows = new HashMap<>();
    static final Map<Uri, File> files = new HashMap<>();

    static void serve(String... authorities) {
        rows.clear();
        files.clear();
        for (String authority : authorities)
            Robolectric.setupContentProvider(Outside.class, authority);
    }

    @Override public boolean onCreate() { return true; }

    /** The columns and values put for the uri; a selection on _id picks that row's id from the uri. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Uri key = args == null ? uri : ContentUris.withAppendedId(uri, Long.parseLong(args[0]));
        String[][] row = rows.get(key);
        if (row == null) return null;
        MatrixCursor cursor = new MatrixCursor(row[0]);
        cursor.addRow((Object[]) row[1]);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
        try {
            files.put(item, File.createTempFile("inserted", ".jpg"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return item;
    }

    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
}

/*
 * Content provider that serves the media-store authority in tests. insert appends a File to a list
 * and returns EXTERNAL_CONTENT_URI with an id equal to the new list size, and query and openFile
 * find files by that 1-based id. A file lies in the public Pictures folder as mediaN.png unless
 * the inserted values carry _data. update and delete change nothing.
 */
package org.cocos2dx.javascript;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store as a test plays it: rows of _id and _data, their files under external Pictures unless _data names one. */
public class MediaProvider extends ContentProvider {
    /**
     * Index i holds row id i+1; no method removes items, so ids stay stable.
     */
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private File file(Uri uri) {
        // Id 1 maps to index 0; an id with no row throws IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Created here so that openFile with MODE_CREATE can make the file in it.
        dir.mkdirs();
        String data = values == null ? null : values.getAsString(MediaStore.Images.Media.DATA);
        // For example, the third insert without _data gets media3.png and id 3.
        files.add(data != null ? new File(data) : new File(dir, "media" + (files.size() + 1) + ".png"));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        // The collection URI names no id, so 0 matches no row and only a selection argument can
        // pick rows.
        long asked = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? 0 : ContentUris.parseId(uri);
        for (int id = 1; id <= files.size(); id++) {
            // one row by its uri, or the rows whose _data is the one asked for
            if (asked == id || args != null && args[0].equals(files.get(id - 1).getPath())) {
                cursor.addRow(new Object[]{id, files.get(id - 1).getPath()});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // MODE_CREATE is added so a row's file is created on first write, as Device.write does
        // right after insert.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as PNG, whatever its file holds.
        return "image/png";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}

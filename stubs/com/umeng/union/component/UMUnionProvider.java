/*
 * Stand-in for the Umeng union SDK's content provider (no registry here serves the SDK): a plain
 * provider that keeps the rows it is given, per URI path, and answers queries with them. The app's
 * com.android.app.content.umeng.UMUnionProvider forwards to it by name.
 */
package com.umeng.union.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UMUnionProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> rows = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> list = rows.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
        synchronized (list) {
            list.add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(list.size()));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> list = rows.getOrDefault(uri.getPath(), new ArrayList<>());
        synchronized (list) {
            Set<String> columns = new LinkedHashSet<>();
            for (ContentValues v : list) {
                columns.addAll(v.keySet());
            }
            String[] names = projection != null ? projection : columns.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(names);
            for (ContentValues v : list) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = v.get(names[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> list = rows.remove(uri.getPath());
        return list == null ? 0 : list.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

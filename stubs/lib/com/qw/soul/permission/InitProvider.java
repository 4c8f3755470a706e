/*
 * Stand-in for SoulPermission's start-up provider (com.qw.soul, not served): the framework creates
 * it with the application, so the library follows the top activity from the first screen on.
 */
package com.qw.soul.permission;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class InitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        SoulPermission.getInstance();
        return true;
    }

    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues v) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}

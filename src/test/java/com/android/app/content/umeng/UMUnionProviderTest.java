package com.android.app.content.umeng;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's Umeng provider answers through the forwarding proxy (support/proxy). */
@RunWith(RobolectricTestRunner.class)
public class UMUnionProviderTest {

    @Test
    public void rowsGoThroughTheProxyToTheSdkProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.mibelor.na.umeng.union/events");
        ContentValues values = new ContentValues();
        values.put("name", "open");
        // the proxy hands the insert on and answers with the SDK provider's new row
        assertEquals(Uri.withAppendedPath(uri, "1"), resolver.insert(uri, values));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("open", c.getString(c.getColumnIndexOrThrow("name")));
        }
    }
}

package com.galtenor.user.account.util;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    /** Without a context there is no file, and the update info reads back as its defaults. */
    @Test
    public void updateInfoWithoutContextIsTheDefaults() {
        Bundle info = SpUtils.getInstance(null, SpUtils.SP_NEW_VERSION_INFO).getNewVersionInfo();

        assertEquals("", info.getString("apkUrl"));
        assertEquals(0, info.getShort("b64"));
    }
}

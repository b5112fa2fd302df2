package com.galtenor.kxqp.gs.util;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    /** The VIP line choice is kept encrypted and read back as it was written. */
    @Test
    public void encryptedValueIsStoredHiddenAndReadBack() {
        SharedPreferences sp = SpUtils.getInstance(RuntimeEnvironment.getApplication(), "sp_vip_related").getSp();
        SpUtils.setStringSPValueWithAesEncripty(sp, "SP_KEY_VIP_SELECTED_LINE_GRADE_com.game", "3");

        assertNotEquals("3", sp.getString("SP_KEY_VIP_SELECTED_LINE_GRADE_com.game", "3"));
        assertEquals("3", SpUtils.getStringSPValueWithAesDecript(sp, "SP_KEY_VIP_SELECTED_LINE_GRADE_com.game", "0"));
        assertEquals("0", SpUtils.getStringSPValueWithAesDecript(sp, "absent", "0"));
    }
}

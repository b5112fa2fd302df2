package com.galtenor.kxqp.support.oaid;

import android.app.Application;

import com.galtenor.kxqp.info.DataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bisdk.BiSdk;
import app.init2.PushOaidInitTask;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The start-up task gives the MSA library the certificate the server hands out, receives the
 * device's OAID and keeps it for the app and its statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidUtilTest {

    @Test
    public void oaidArrivesOnceTheServerCertificateIsGiven() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();

        new PushOaidInitTask(app).run();

        String oaid = OaidUtil.getOaid(app);
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, DataInfo.getOaid());
        assertEquals(oaid, BiSdk.userProfile.optString("acc_user_oaid"));
    }
}

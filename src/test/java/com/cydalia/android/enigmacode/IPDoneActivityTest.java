/*
 * Opens the server-switch screen from the main menu and checks its two save buttons, which write
 * the address and the default QR number to default shared preferences. An invalid address is
 * dropped without saving and without any toast. A valid one is stored and also copied into
 * QRConstant.QRIPADDRESS.
 */
package com.cydalia.android.enigmacode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.cydalia.TestHost;
import com.cydalia.util.QRConstant;

@RunWith(RobolectricTestRunner.class)
public class IPDoneActivityTest {

	@Test
	public void refusesBadIpAndSavesGoodIpAndQr() throws Exception {
		IPDoneActivity a = (IPDoneActivity) TestHost.startFromMainMenu("服务器切换");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		((EditText) a.findViewById(R.id.ipdone_ip_edit)).setText("300.1.2.3");
		// 300 is above the 0..255 range of an octet, so nothing is stored and no toast appears.
		a.findViewById(R.id.ipdone_btn_saveip).performClick();
		assertEquals("", prefs.getString("ipaddress", ""));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.ipdone_ip_edit)).setText("192.0.2.7");
		a.findViewById(R.id.ipdone_btn_saveip).performClick();
		((EditText) a.findViewById(R.id.ipdone_qr_edit)).setText("2880000002");
		// Only the latest toast is checked, so the success message may come from either save.
		a.findViewById(R.id.ipdone_btn_saveqr).performClick();
		assertEquals("192.0.2.7", prefs.getString("ipaddress", ""));
		assertEquals("192.0.2.7", QRConstant.QRIPADDRESS);
		assertEquals("2880000002", prefs.getString("defaultqr", ""));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests of the payment code screen: the displayed code, screen brightness, the refresh
 * limit and the payment push. The open helper writes gid, school code and secret key into
 * DataStore under plain string keys and builds the activity. The shown digits are compared with
 * ApduCommandHandlerTest.expected for the same inputs, and brightness is checked both while the
 * code is shown and after the activity is destroyed.
 */
package com.mirario.ecampuspay.activity.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirario.yau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import apdu.ApduCommandHandlerTest;
import store.DataStore;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	private ActivityController<QRCodeActivity> open(String secretkey) {
		AppConfig.gid = "g1";
		DataStore store = DataStore.getInstance(RuntimeEnvironment.getApplication());
		// Raw string keys are used here, so they have to match the names that the screen reads.
		store.putString("gid", "g1");
		store.putString("schoolcode", "10086");
		store.putString("secretkey", secretkey);
		return Robolectric.buildActivity(QRCodeActivity.class).setup();
	}

	@Test
	public void showsCodeAtFullBrightnessAndRestoresIt() {
		android.content.ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// The minute is taken before opening, so the code may be made in the following minute; the
		// check below accepts either.
		long minute = System.currentTimeMillis() / 60000;
		ActivityController<QRCodeActivity> c = open("k1");
		QRCodeActivity a = c.get();
		String text = ((TextView) a.findViewById(R.id.qr_code_one_txt)).getText().toString();
		// Expected layout is 4, 4, 4 and 6 digits; the first group is "0086", the school code
		// "10086" without its first digit.
		assertTrue(text, text.matches("0086 \\d{4} \\d{4} \\d{6}"));
		String digits = text.replace(" ", "");
		// Recomputes the code from school code, gid, secret key and minute with the same function
		// the card command tests use.
		assertTrue(digits.equals(ApduCommandHandlerTest.expected("10086", "g1", "k1", minute))
				|| digits.equals(ApduCommandHandlerTest.expected("10086", "g1", "k1", minute + 1)));
		assertNotNull(((ImageView) a.findViewById(R.id.qr_code_img)).getDrawable());
		// While the code is shown the window brightness is at its maximum of 1.
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.001);

		a.findViewById(R.id.qr_hint_bottom).performClick();
		// A second tap within three seconds must be refused with the repeat-refresh toast.
		a.findViewById(R.id.qr_hint_bottom).performClick();
		assertEquals("请不要在3秒钟之内重复刷新!", ShadowToast.getTextOfLatestToast());

		c.pause().stop().destroy();
		// Brightness 100 from the settings is restored as a window fraction, 100 / 255 ≈ 0.392,
		// and the automatic mode stays set.
		assertEquals(100 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}

	@Test
	public void missingSecretKeyShowsErrorAndCloses() {
		// A null secret key must give the user-info error toast and finish the screen.
		QRCodeActivity a = open(null).get();
		assertEquals(a.getString(R.string.qrcodeUserinfoError), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void paymentPushOpensSuccessScreen() {
		QRCodeActivity a = open("k1").get();
		// Message what 1 carries the paid amount as a string in obj.
		QRCodeActivity.handler.obtainMessage(1, "12.50").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		android.content.Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CodePaySuccessActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("12.50", i.getStringExtra("amount"));
		assertTrue(a.isFinishing());
	}
}

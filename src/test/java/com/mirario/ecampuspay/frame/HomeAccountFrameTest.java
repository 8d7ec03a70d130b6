/*
 * Robolectric tests of the home and account tabs of MainActivity against a CampusServer started
 * per test, with u1 logged in under the gid IdGenerator yields. The start helper builds
 * MainActivity once per test and returns the fragment of the asked class, and opened strips the
 * package from the next started activity, so expectations are plain class names. Tests change the
 * server's field map for u1 and then trigger requests through the static AccountFrame handler,
 * lifecycle pause and resume, or a private method called by reflection, polling with Wait.until
 * before they assert.
 */
package com.mirario.ecampuspay.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mirario.ecampuspay.MainActivity;
import com.mirario.yau.R;

import campusserver.CampusServer;
import keys.KeyValueKeys.AppDataKey;
import keys.KeyValueKeys.CardDataKey;
import store.DataStore;
import store.IdGenerator;
import support.Wait;
import util.AppConfig;
import util.AppFiles;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Home and account tabs in MainActivity against the campus server, logged in as u1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAccountFrameTest {

	private CampusServer server;
	private DataStore store;
	private Map<String, String> user;
	private ActivityController<MainActivity> controller;

	@Before
	public void login() throws Exception {
		server = new CampusServer().start();
		AppConfig.serverUrl = server.url();
		user = server.addUser("u1", "pw", "张三").fields;
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.gid = new IdGenerator(app).getGid();
		server.sessions.put(AppConfig.gid, "u1");
		store = DataStore.getInstance(app);
		store.putString(CardDataKey.userid.toString(), "u1");
		// A device token is stored so the expired-login test can check that it is cleared.
		store.putString(AppDataKey.deviceToken.toString(), "token");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Reuses one MainActivity for the whole test unless controller is set back to null, and throws
	 * AssertionError when no fragment has the asked class.
	 */
	private <T> T start(Class<T> frameClass) {
		if (controller == null) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
		}
		for (Object frame : controller.get().getFragmentManager().getFragments()) {
			if (frameClass.isInstance(frame)) {
				return frameClass.cast(frame);
			}
		}
		throw new AssertionError(frameClass);
	}

	private String opened() {
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		// Keeps only the simple class name: "com.mirario.ecampuspay.activity.home.QRCodeActivity"
		// becomes "QRCodeActivity".
		return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void homeStoresAndShowsTopPicture() throws Exception {
		ImageView logo = start(HomeFrame.class).getView().findViewById(R.id.top_logo);
		Wait.until(() -> logo.getDrawable() instanceof BitmapDrawable);
		// The top picture must be saved byte for byte as top_img.png.
		assertArrayEquals(server.topPng, Files.readAllBytes(AppFiles.getFile("top_img.png").toPath()));
	}

	@Test
	public void everyEntryOpensItsScreen() {
		View home = start(HomeFrame.class).getView();
		View account = start(AccountFrame.class).getView();
		// Entries are pairs of view id name and expected screen; the pair "- -" switches the
		// lookup from the home view to the account view.
		String entries = "saoma_lay QRCodeActivity qr_camera_lay QRCameraActivity net_bill_lay NetBillActivity "
				+ "elebill_linear EleBillRechargeActivity pickupcard PickupCardActivity lost_card_lay LostCardActivity "
				+ "recharge_lineay RechargeActivity pay_lay PayActivity account_idcard_lay IdPhotoActivity "
				+ "account_balance_lay AmountActivity attendance_lay ScannerActivity subsidy_lay SubsidyActivity "
				+ "water_fee_lay WaterFeeActivity phone_card_lay PhoneCardActivity - - about_lay AboutActivity "
				+ "account_security_lay AccountSecurity account_userinfor UserInforActivity "
				+ "account_schoolcard_lay SchoolCardActivity account_amount_lay AmountActivity "
				+ "account_msg_set MessageMngActivity account_idcard_lay IdPhotoActivity other_lay WebviewActivity";
		String[] e = entries.split(" ");
		View root = home;
		for (int i = 0; i < e.length; i += 2) {
			if (e[i].equals("-")) {
				root = account;
				continue;
			}
			// Resolves each id by name in the com.mirario.yau package.
			root.findViewById(root.getResources().getIdentifier(e[i], "id", "com.mirario.yau")).performClick();
			// The id name is the assertion message, so a failure names the entry.
			assertEquals(e[i], e[i + 1], opened());
		}
	}

	@Test
	public void homeAccountInfoIsStoredAnd401OpensLogin() throws Exception {
		HomeFrame home = start(HomeFrame.class);
		Wait.until(() -> "张三".equals(store.getString(CardDataKey.username.toString())));
		// loadAccountInfo is private, so it is called by reflection to request the account info
		// again.
		Method load = HomeFrame.class.getDeclaredMethod("loadAccountInfo");
		load.setAccessible(true);
		user.put("schoolcardcnt", "3");
		load.invoke(home);
		Wait.until(() -> "3".equals(store.getString(CardDataKey.schoolcardcnt.toString())));
		assertNull(opened());

		server.sessions.clear();
		load.invoke(home);
		// On an expired login the device token is removed and LoginActivity opens with
		// need_finish_to_back set.
		Wait.until(() -> store.getString(AppDataKey.deviceToken.toString()) == null);
		Intent login = shadowOf(controller.get()).getNextStartedActivity();
		assertTrue(login.getComponent().getClassName().endsWith(".LoginActivity"));
		assertTrue(login.getBooleanExtra("need_finish_to_back", false));
	}

	@Test
	public void accountBankCardRule() {
		AccountFrame account = start(AccountFrame.class);
		// count, flag, accountflag, text, tap opens (Bind... also shows the hint)
		String[][] cases = {{"2", "0", "1", "前去激活", "BindBankCardActivity"},
				{"0", "0", "0", "0张", "MyBankCardActivity"}, {"2", "1", "0", "2张", "MyBankCardActivity"}};
		for (String[] c : cases) {
			// Waits for any running request before changing the server fields, so the next request
			// reads the new values.
			Wait.until(() -> !account.infoRequested);
			user.put("bankcardcnt", c[0]);
			user.put("bankcardflag", c[1]);
			user.put("accountflag", c[2]);
			user.put("balance", c[0] + ".50");
			// Message 1 asks the account frame to request its info again.
			AccountFrame.handler.sendEmptyMessage(1);
			Wait.until(() -> !account.infoRequested);
			assertEquals(c[3], account.bankCardsText.getText().toString());
			assertEquals(c[0] + ".50", account.balanceText.getText().toString());
			assertEquals(c[4].startsWith("Bind") ? View.VISIBLE : View.GONE, account.bankCardHint.getVisibility());
			assertEquals(c[2].equals("1") ? View.VISIBLE : View.GONE, account.accountHint.getVisibility());
			assertEquals(c[1], store.getString(CardDataKey.bankcardflag.toString()));
			account.getView().findViewById(R.id.account_bankcard_lay).performClick();
			assertEquals(c[4], opened());
		}
	}

	@Test
	public void accountFlagWithoutCardCountOpensCardList() {
		// With an empty card count the hint stays hidden and the card list opens.
		user.put("bankcardcnt", "");
		AccountFrame account = start(AccountFrame.class);
		Wait.until(() -> "".equals(store.getString(CardDataKey.bankcardcnt.toString())));
		controller.pause().resume();
		assertEquals(View.GONE, account.bankCardHint.getVisibility());
		account.getView().findViewById(R.id.account_bankcard_lay).performClick();
		assertEquals("MyBankCardActivity", opened());
	}

	@Test
	public void accountWithoutStoredGidOrStore() {
		// With no stored gid, resuming must not request the account info.
		store.putString(CardDataKey.gid.toString(), null);
		AccountFrame account = start(AccountFrame.class);
		controller.pause().resume();
		assertFalse(account.infoRequested);

		// An empty gid in IdGenerator makes a freshly built MainActivity open LoginActivity.
		new IdGenerator(RuntimeEnvironment.getApplication()).setGid("");
		controller = null;
		start(AccountFrame.class);
		assertEquals("LoginActivity", opened());
	}

	@Test
	public void accountAsksAgainOnResumeOnlyAfter30Seconds() throws Exception {
		AccountFrame account = start(AccountFrame.class);
		Wait.until(() -> !account.infoRequested);
		assertEquals("0.00", account.balanceText.getText().toString());
		user.put("balance", "8.00");
		controller.pause().resume();
		assertFalse(account.infoRequested);
		// Sleeps and idles so that a late update would show; the balance must still read "0.00".
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.00", account.balanceText.getText().toString());

		Field last = AccountFrame.class.getDeclaredField("lastRequestTime");
		last.setAccessible(true);
		// Moves the last request time 31 seconds back, past the 30-second limit, so the next
		// resume requests again.
		last.setLong(account, last.getLong(account) - 31000);
		controller.pause().resume();
		Wait.until(() -> "8.00".equals(account.balanceText.getText().toString()));
	}

	@Test
	public void accountShowsNewVersionHintByNumber() {
		Application app = RuntimeEnvironment.getApplication();
		// Local "1.9" against stored remote "1.10" must show the hint, which requires comparing
		// version parts as numbers.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		store.putString(AppDataKey.remoteVersion.toString(), "1.10");
		View hint = start(AccountFrame.class).getView().findViewById(R.id.new_version_hint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		store.putString(AppDataKey.remoteVersion.toString(), "1.9");
		controller.pause().resume();
		assertEquals(View.GONE, hint.getVisibility());
	}
}

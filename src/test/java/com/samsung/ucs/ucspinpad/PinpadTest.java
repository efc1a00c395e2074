/*
 * Drives the PIN pad end to end under Robolectric. Each test registers UcsServiceStandIn under the
 * UCS service name, starts a pinpad through UcsPinpadService's authenticatePin transaction, then
 * clicks its digit, delete and OK views and checks toasts, labels, broadcasts and the PUK screen
 * it launches. The storage registered before each test lives for that whole test, so wrong PINs
 * typed into one pinpad count against later pinpads in the same test. PukConfirmTest reuses the
 * static helpers pinpad, enter and unlockBroadcast.
 */
package com.samsung.ucs.ucspinpad;

import static com.samsung.ucs.ucspinpad.UcsPinpadServiceTest.call;
import static com.samsung.ucs.ucspinpad.UcsPinpadServiceTest.open;
import static com.samsung.ucs.ucspinpad.UcsPinpadServiceTest.pinPack;
import static com.samsung.ucs.ucspinpad.UcsPinpadServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.samsung.ucm.ucmpinpad.IUcmPinpadService;
import com.sec.enterprise.knox.ucm.core.IUcmService;
import com.sec.enterprise.knox.ucm.core.UcsServiceStandIn;
import com.sec.enterprise.knox.ucm.core.UniversalCredentialUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinpadTest {

	@Before
	public void registerUcsService() {
		// The key getUri("card", "") matches the csName "card" that pinpad sends. The storage has
		// PIN 1234, PUK 12345678, three PIN attempts and five PUK attempts.
		ShadowServiceManager.addBinderService("com.samsung.ucs.ucsservice", IUcmService.class,
				new UcsServiceStandIn().addStorage(UniversalCredentialUtil.getUri("card", ""),
						"1234", "12345678", 3, 5));
	}

	/**
	 * state takes the service's codes (132 locked, 133 blocked). cancellableMode 1 picks the
	 * cancellable activity classes and 0 picks the plain ones.
	 */
	static Activity pinpad(int state, int remainCnt, int cancellableMode) throws Exception {
		return open(call(IUcmPinpadService.TRANSACTION_authenticatePin,
				pinPack("card", state, remainCnt, cancellableMode)));
	}

	static void keys(Activity pinpad, String pin) {
		for (char c : pin.toCharArray()) {
			// Digit buttons are found by resource name, so '1' clicks the view with id num1.
			pinpad.findViewById(pinpad.getResources().getIdentifier("num" + c, "id",
					pinpad.getPackageName())).performClick();
		}
	}

	static void enter(Activity pinpad, String pin) {
		keys(pinpad, pin);
		pinpad.findViewById(R.id.numOK).performClick();
	}

	static boolean unlockBroadcast() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.samsung.ucs.PIN_UNLOCKED".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void keysEditThePin() throws Exception {
		Activity pinpad = pinpad(132, 3, 0);
		EditText entry = pinpad.findViewById(R.id.pin_entry);
		assertFalse(pinpad.findViewById(R.id.btn_pin_delete).isEnabled());
		keys(pinpad, "190");
		assertEquals("190", entry.getText().toString());
		assertTrue(pinpad.findViewById(R.id.btn_pin_delete).isEnabled());
		pinpad.findViewById(R.id.btn_pin_delete).performClick();
		assertEquals("19", entry.getText().toString());
		// A long click on delete clears the whole entry, while a click drops only the last digit.
		pinpad.findViewById(R.id.btn_pin_delete).performLongClick();
		assertEquals("", entry.getText().toString());
	}

	@Test
	public void pinIsCheckedWithTheUcsService() throws Exception {
		Activity pinpad = pinpad(132, 3, 0);
		enter(pinpad, "123");
		// "123" is under the minimum length 4 from pinPack, so it is refused before the service is
		// asked.
		assertEquals("Enter 4 to 8-digit PIN", ShadowToast.getTextOfLatestToast());

		enter(pinpad, "1111");
		// A wrong PIN takes the storage's count from 3 to 2, and the pinpad stays open showing it.
		assertEquals("Smartcard Locked : 2", ShadowToast.getTextOfLatestToast());
		assertEquals("Remain count : 2", text(pinpad, R.id.tv_remainCnt));
		assertFalse(pinpad.isFinishing());

		// the Enter key sends what the keys typed, as OK does
		keys(pinpad, "1234");
		pinpad.findViewById(R.id.pin_entry).dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The right PIN resets the storage's count to 3, and the pinpad finishes after
		// broadcasting the unlock.
		assertEquals("Smartcard Unlocked", ShadowToast.getTextOfLatestToast());
		assertTrue(unlockBroadcast());
		assertTrue(pinpad.isFinishing());
	}

	@Test
	public void lastWrongPinOpensThePukScreen() throws Exception {
		Activity pinpad = pinpad(132, 3, 0);
		enter(pinpad, "1111");
		enter(pinpad, "1111");
		// Two wrong PINs take the count 3, 2, 1, so no PUK screen opens yet. The third brings the
		// count to 0 and the service answers blocked.
		assertNull(shadowOf(pinpad).getNextStartedActivityForResult());
		enter(pinpad, "1111");
		assertEquals("Smartcard Blocked", ShadowToast.getTextOfLatestToast());
		IntentForResult puk = shadowOf(pinpad).getNextStartedActivityForResult();
		assertEquals(PukConfirmActivity.class.getName(), puk.intent.getComponent().getClassName());
		// A blocked answer carries the PUK count, so the PUK screen gets 5 rather than a PIN
		// count.
		assertEquals(5, puk.intent.getIntExtra("remainCnt", -1));
		assertEquals(8, puk.intent.getIntExtra("minPukLength", -1));
		assertEquals(4, puk.intent.getIntExtra("minPinLength", -1));

		// the storage is blocked now: even the right PIN goes to the PUK screen
		pinpad = pinpad(132, 3, 1);
		enter(pinpad, "1234");
		assertEquals(CancellablePukConfirmActivity.class.getName(), shadowOf(pinpad)
				.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void pinpadStartedBlockedGoesToThePukScreenOrCloses() throws Exception {
		// Started blocked with a count of 2, the pinpad opens the PUK screen before any key is
		// pressed.
		Activity pinpad = pinpad(133, 2, 0);
		assertEquals(PukConfirmActivity.class.getName(), shadowOf(pinpad)
				.getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Blocked with zero left there is nothing to try, so the pinpad closes with a toast
		// instead.
		pinpad = pinpad(133, 0, 0);
		assertEquals("Storage blocked and remain count is 0", ShadowToast.getTextOfLatestToast());
		assertTrue(pinpad.isFinishing());
		assertNull(shadowOf(pinpad).getNextStartedActivityForResult());
	}

	@Test
	public void backClosesOnlyTheCancellablePinpad() throws Exception {
		Activity pinpad = pinpad(132, 3, 0);
		// Mode 0 ignores back, so the pinpad can't be left without the PIN.
		pinpad.onBackPressed();
		assertFalse(pinpad.isFinishing());

		pinpad = pinpad(132, 3, 1);
		pinpad.onBackPressed();
		assertTrue(pinpad.isFinishing());
	}
}

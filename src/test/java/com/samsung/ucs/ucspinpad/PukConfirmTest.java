/*
 * Tests the PUK screen that a blocked pinpad opens. blockTheStorage registers a storage with one
 * PIN attempt and two PUK attempts, and one wrong PIN blocks it at once. It keeps the pinpad and
 * the intent it started for a result. Each test opens that intent, fills the three fields with
 * type, and checks OK's enabled state, toasts, the count and the result. Results reach the pinpad
 * only through receiveResult.
 */
package com.samsung.ucs.ucspinpad;

import static com.samsung.ucs.ucspinpad.PinpadTest.enter;
import static com.samsung.ucs.ucspinpad.PinpadTest.pinpad;
import static com.samsung.ucs.ucspinpad.PinpadTest.unlockBroadcast;
import static com.samsung.ucs.ucspinpad.UcsPinpadServiceTest.open;
import static com.samsung.ucs.ucspinpad.UcsPinpadServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sec.enterprise.knox.ucm.core.IUcmService;
import com.sec.enterprise.knox.ucm.core.UcsServiceStandIn;
import com.sec.enterprise.knox.ucm.core.UniversalCredentialUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PukConfirmTest {
	private Activity pinpad;
	private IntentForResult pukStart;

	/** A storage with one PIN attempt and two PUK attempts, blocked through the pinpad. */
	@Before
	public void blockTheStorage() throws Exception {
		ShadowServiceManager.addBinderService("com.samsung.ucs.ucsservice", IUcmService.class,
				new UcsServiceStandIn().addStorage(UniversalCredentialUtil.getUri("card", ""),
						"1234", "12345678", 1, 2));
		pinpad = pinpad(132, 1, 0);
		// With one attempt, this wrong PIN takes the count from 1 to 0, so the service answers
		// blocked and the PUK screen is started.
		enter(pinpad, "1111");
		pukStart = shadowOf(pinpad).getNextStartedActivityForResult();
	}

	/**
	 * Writes the fields directly without digit buttons, so any characters, spaces included, can be
	 * entered.
	 */
	private static void type(Activity puk, String pukCode, String pin, String pinConfirm) {
		((EditText) puk.findViewById(R.id.puk_entry_1)).setText(pukCode);
		((EditText) puk.findViewById(R.id.pin_entry_1)).setText(pin);
		((EditText) puk.findViewById(R.id.pinconfirm_entry_1)).setText(pinConfirm);
	}

	@Test
	public void okIsEnabledOnlyForValidFields() throws Exception {
		Activity puk = open(pukStart.intent);
		assertEquals("PUK minimum Length : 8", text(puk, R.id.tv_pukMinLength));
		assertEquals("Remain count : 2", text(puk, R.id.tv_remainCnt));
		// Each call replaces all three fields. First the confirmation differs from the new PIN,
		// then the PUK has 7 digits against the minimum of 8; only the third set passes both
		// checks.
		type(puk, "12345678", "5678", "5679");
		assertFalse(puk.findViewById(R.id.btn_ok).isEnabled());
		type(puk, "1234567", "5678", "5678");
		assertFalse(puk.findViewById(R.id.btn_ok).isEnabled());
		type(puk, "12345678", "5678", "5678");
		assertTrue(puk.findViewById(R.id.btn_ok).isEnabled());
	}

	@Test
	public void rightPukUnblocksAndThePinpadCloses() throws Exception {
		Activity puk = open(pukStart.intent);
		type(puk, "87654321", "5678", "5678");
		puk.findViewById(R.id.btn_ok).performClick();
		// The wrong PUK takes the PUK count from 2 to 1. The service still answers blocked, and
		// the screen stays open showing the new count.
		assertTrue(ShadowToast.showedToast("PUK verfication failed : BLOCKED"));
		assertEquals("PUK NOT CORRECT", ShadowToast.getTextOfLatestToast());
		assertEquals("Remain count : 1", text(puk, R.id.tv_remainCnt));
		assertFalse(puk.isFinishing());

		type(puk, "12345678", "5678", "5678");
		puk.findViewById(R.id.btn_ok).performClick();
		assertTrue(puk.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(puk).getResultCode());
		Intent result = shadowOf(puk).getResultIntent();
		// The right PUK stores 5678 as the PIN and resets both counts. The result therefore
		// carries unlocked (131) and the PIN count 1, the storage's maximum.
		assertEquals(131, result.getIntExtra("state", -1));
		assertEquals(1, result.getIntExtra("remainCnt", -1));

		// An unlocked state handed back makes the pinpad broadcast the unlock and finish.
		shadowOf(pinpad).receiveResult(pukStart.intent, shadowOf(puk).getResultCode(), result);
		assertTrue(unlockBroadcast());
		assertTrue(pinpad.isFinishing());
		// the new PIN is the storage's PIN now
		pinpad = pinpad(132, 1, 0);
		enter(pinpad, "5678");
		assertEquals("Smartcard Unlocked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pinpadStaysWhenThePukScreenReturnsLocked() throws Exception {
		// A locked result (132) with count 2 makes the pinpad stay open and show that count rather
		// than finishing.
		shadowOf(pinpad).receiveResult(pukStart.intent, Activity.RESULT_OK,
				new Intent().putExtra("state", 132).putExtra("remainCnt", 2));
		assertFalse(pinpad.isFinishing());
		assertEquals("Remain count : 2", text(pinpad, R.id.tv_remainCnt));
	}

	@Test
	public void lastWrongPukSaysTheCountIsZero() throws Exception {
		Activity puk = open(pukStart.intent);
		type(puk, "87654321", "5678", "5678");
		puk.findViewById(R.id.btn_ok).performClick();
		// The same wrong PUK clicked twice takes the count 2, 1, 0, and the last failure's toast
		// names the zero count.
		puk.findViewById(R.id.btn_ok).performClick();
		assertTrue(ShadowToast.showedToast(
				"PUK verfication failed : BLOCKED and PUK Remain count is 0"));
		assertEquals("Remain count : 0", text(puk, R.id.tv_remainCnt));
	}

	@Test
	public void verifyPukErrorsShowTheirToasts() throws Exception {
		Activity puk = open(pukStart.intent);
		// Spaces meet the length limits of 8 and 4 but are still refused.
		type(puk, "        ", "    ", "    ");
		puk.findViewById(R.id.btn_ok).performClick();
		assertEquals("Invalid INPUT", ShadowToast.getTextOfLatestToast());

		ShadowServiceManager.setServiceAvailability("com.samsung.ucs.ucsservice", false);
		type(puk, "12345678", "5678", "5678");
		puk.findViewById(R.id.btn_ok).performClick();
		assertEquals("Failed to get UCS service", ShadowToast.getTextOfLatestToast());
		assertFalse(puk.isFinishing());
	}

	@Test
	public void backClosesOnlyTheCancellablePukScreen() throws Exception {
		Activity puk = open(pukStart.intent);
		puk.onBackPressed();
		assertFalse(puk.isFinishing());

		pinpad = pinpad(132, 1, 1);
		// The storage is already blocked, so any PIN sends this cancellable pinpad to the
		// cancellable PUK screen. On that screen, back cancels with no result intent.
		enter(pinpad, "1111");
		puk = open(shadowOf(pinpad).getNextStartedActivityForResult().intent);
		puk.onBackPressed();
		assertTrue(puk.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(puk).getResultCode());
		assertNull(shadowOf(puk).getResultIntent());
	}
}

/*
 * Plays the host process for UcsPinpadService. bind runs the service and takes the binder from
 * onBind. call writes an IUcmPinpadService transaction into a Parcel by hand, sends it with
 * transact and returns the intent of the activity the service started. pinPack builds the Bundle
 * the transactions carry, while open and text launch and read the started activity. PinpadTest and
 * PukConfirmTest are built on these helpers.
 */
package com.samsung.ucs.ucspinpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.TextView;

import com.samsung.ucm.ucmpinpad.IUcmPinpadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The Android host's side: binds UcsPinpadService and calls it as another process would. */
@RunWith(RobolectricTestRunner.class)
public class UcsPinpadServiceTest {
	static final String ACTION = "com.samsung.ucs.ucspinpad.BIND_UCS_PINPAD_SERVICE";

	static IBinder bind(Intent intent) {
		// Each call sets up a fresh service instance.
		return Robolectric.setupService(UcsPinpadService.class).onBind(intent);
	}

	/** Sends a transaction through the bound binder and gives the activity it started. */
	static Intent call(int code, Bundle pinPack) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeInterfaceToken("com.samsung.ucm.ucmpinpad.IUcmPinpadService");
		// A non-null Bundle follows a 1 marker, the layout AIDL-generated stubs read for a present
		// parcelable. For null, nothing follows the token.
		if (pinPack != null) {
			data.writeInt(1);
			pinPack.writeToParcel(data, 0);
		}
		assertTrue(bind(new Intent(ACTION)).transact(code, data, reply, 0));
		// readException rethrows any exception the service wrote into the reply, so a failing
		// service fails the test here.
		reply.readException();
		assertEquals(0, reply.readInt());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent started = app.getNextStartedActivity();
		// Clearing the queue keeps a later call from returning an intent that this call started.
		app.clearNextStartedActivities();
		return started;
	}

	static Bundle pinPack(String csName, int state, int remainCnt, int cancellableMode) {
		Bundle b = new Bundle();
		b.putString("csName", csName);
		b.putInt("state", state);
		b.putInt("remainCnt", remainCnt);
		// The limits are fixed at 4 to 8 digits for the PIN and exactly 8 for the PUK. The tests'
		// length checks and label texts rely on them.
		b.putInt("minPinLength", 4);
		b.putInt("maxPinLength", 8);
		b.putInt("minPukLength", 8);
		b.putInt("maxPukLength", 8);
		b.putInt("cancellableMode", cancellableMode);
		return b;
	}

	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, so checks made while the activity is created, such
		// as opening the PUK screen, have run when this returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void onBindGivesTheBinderOnlyForItsAction() {
		assertTrue(bind(new Intent(ACTION)) instanceof IUcmPinpadService);
		// Another action, or no intent at all, gets no binder.
		assertNull(bind(new Intent("some.other.ACTION")));
		assertNull(bind(null));
	}

	@Test
	public void authenticatePinOpensThePinpadWithTheBundle() throws Exception {
		Intent i = call(IUcmPinpadService.TRANSACTION_authenticatePin, pinPack("card", 132, 3, 0));
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("verify", i.getStringExtra("Usage"));
		Activity pinpad = open(i);
		assertEquals("card", text(pinpad, R.id.tv_csName));
		assertEquals("PIN minimum Length : 4", text(pinpad, R.id.tv_minLength));
		assertEquals("PIN maximum Length : 8", text(pinpad, R.id.tv_maxLength));
		assertEquals("Remain count : 3", text(pinpad, R.id.tv_remainCnt));

		i = call(IUcmPinpadService.TRANSACTION_authenticatePin, pinPack("card", 132, 3, 1));
		assertEquals(CancellablePinpadActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void configureUcsPinOpensThePinpadToConfigure() throws Exception {
		// configureUcsPin takes no Bundle, so only the token is written. Opening the intent checks
		// that the activity starts without one.
		Intent i = call(IUcmPinpadService.TRANSACTION_configureUcsPin, null);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("configure", i.getStringExtra("Usage"));
		open(i);
	}
}

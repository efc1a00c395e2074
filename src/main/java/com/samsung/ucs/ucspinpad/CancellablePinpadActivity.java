/*
 * Pinpad variant whose back key keeps the inherited behaviour, which finishes the activity.
 */
package com.samsung.ucs.ucspinpad;

public class CancellablePinpadActivity extends PinpadBaseActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

package com.samsung.ucs.ucspinpad;

public class MainActivity extends PinpadBaseActivity {

	@Override
	public void onBackPressed() {
		// back key is ignored: this pinpad cannot be cancelled
	}
}

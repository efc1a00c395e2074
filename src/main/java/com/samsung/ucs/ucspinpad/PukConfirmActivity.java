package com.samsung.ucs.ucspinpad;

public class PukConfirmActivity extends PukConfirmBaseActivity {
	@Override
	public void onBackPressed() {
		// back key is ignored: this PUK screen cannot be cancelled
	}
}

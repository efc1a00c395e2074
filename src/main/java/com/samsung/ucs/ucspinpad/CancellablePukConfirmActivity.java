/*
 * PUK confirmation variant whose back key keeps the inherited handling.
 */
package com.samsung.ucs.ucspinpad;

public class CancellablePukConfirmActivity extends PukConfirmBaseActivity {
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

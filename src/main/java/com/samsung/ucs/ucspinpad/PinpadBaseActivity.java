/*
 * Shows a numeric keypad for entering a credential-storage PIN and checks it through IUcmService.
 * onCreate reads length limits, state and remaining tries from the launching Intent and builds the
 * UI; if the storage is already blocked, it opens a PUK screen at once. Digits from the on-screen
 * keys build up pin_entry, and OK or Enter passes the text to verifyPassword, which checks the
 * length range, calls verifyPin and acts on the returned state. An unlock broadcasts and finishes;
 * a block with tries left opens the PUK screen, whose result comes back through onActivityResult
 * under request code 99.
 */
package com.samsung.ucs.ucspinpad;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.enterprise.knox.ucm.core.IUcmService;
import com.sec.enterprise.knox.ucm.core.UniversalCredentialUtil;

public class PinpadBaseActivity extends Activity implements OnClickListener,
		OnKeyListener, OnTouchListener {
	/**
	 * Set in onCreate from the Usage extra; it is static, so one value is shared by every instance
	 * of this class and its subclasses.
	 */
	private static boolean pinPadType = false;

	private TextView tv_csName = null;
	private TextView tv_pinMin = null;
	private TextView tv_pinMax = null;
	private TextView tv_remainCnt = null;
	private ImageButton mBtnDelete = null;
	private ImageButton mNumOK = null;
	/**
	 * Becomes true once pin_entry holds text (see refreshInputState); hardware Enter submits only
	 * while it is true, and each submission clears it.
	 */
	private boolean mOnInput = false;
	private RelativeLayout[] mNumKey = null;
	private EditText pin_entry;
	private InputMethodManager imm;
	private Context mContext;

	/**
	 * The values below come from the launch extras; -1 means the extra was absent, and setupUi
	 * leaves any length or count that is still -1 off the screen.
	 */
	private String csName = null;
	private int state = -1;
	private int remainCnt = -1;
	private int authMaxCount = -1;
	private int pinMinLength = -1;
	private int pinMaxLength = -1;
	private int authMode = -1;
	private int pukMinLength = -1;
	private int pukMaxLength = -1;
	/**
	 * 1 selects the cancellable PUK activity; any other value selects the one that ignores back.
	 */
	private int iscancellablemod = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		Bundle extra = getIntent().getExtras();
		// Without extras nothing is read and setupUi is never called, so no views or listeners are
		// set up.
		if (extra != null) {

			if (extra.getString("Usage").equals("configure")) {
				pinPadType = false; // configuration
			} else if (extra.getString("Usage").equals("verify")) {
				pinPadType = true; // verification only
			}

			csName = extra.getString("csName", "");
			state = extra.getInt("state", -1);
			remainCnt = extra.getInt("remainCnt", -1);
			pinMinLength = extra.getInt("minPinLength", -1);
			pinMaxLength = extra.getInt("maxPinLength", -1);
			authMaxCount = extra.getInt("maxAuthCnt", -1);
			authMode = extra.getInt("authMode", -1);
			pukMinLength = extra.getInt("minPukLength", -1);
			pukMaxLength = extra.getInt("maxPukLength", -1);
			iscancellablemod = extra.getInt("cancellableMode", 0);
			Log.d("UcsPinpad", "csName : " + csName);
			Log.d("UcsPinpad", "state : " + state);
			Log.d("UcsPinpad", "remainCnt : " + remainCnt);
			Log.d("UcsPinpad", "authMaxCount : " + authMaxCount);
			Log.d("UcsPinpad", "authMode : " + authMode);
			Log.d("UcsPinpad", "pukMinLength : " + pukMinLength);
			Log.d("UcsPinpad", "pukMaxLength : " + pukMaxLength);
			Log.d("UcsPinpad", "pinMinLength : " + pinMinLength);
			Log.d("UcsPinpad", "pinMaxLength : " + pinMaxLength);
			Log.d("UcsPinpad", "iscancellablemod : " + iscancellablemod);

			// mContext must be set before setupUi, which uses it to resolve the digit-key ids, and
			// before any toast is shown.
			mContext = getApplicationContext();
			setupUi();

			// Same blocked-state handling as in verifyPassword: with no tries left the screen
			// closes, otherwise the PUK screen opens over it and reports back through
			// onActivityResult.
			if (state == 133) { // storage is blocked
				if (remainCnt == 0) { // If remain count is 0, Activity should
										// be finished
					makeToast("Storage blocked and remain count is 0");
					finish();
					return;
				}
				Intent i = null;
				if (iscancellablemod == 1) {
					i = new Intent(mContext,
							CancellablePukConfirmActivity.class);
				} else {
					i = new Intent(mContext, PukConfirmActivity.class);
				}
				// The PUK screen receives the PIN and PUK limits and the counters, but not the
				// auth mode or the maximum auth count.
				Bundle pukBundle = new Bundle();
				pukBundle.putString("csName", csName);
				pukBundle.putInt("state", state);
				pukBundle.putInt("minPinLength", pinMinLength);
				pukBundle.putInt("maxPinLength", pinMaxLength);
				pukBundle.putInt("minPukLength", pukMinLength);
				pukBundle.putInt("maxPukLength", pukMaxLength);
				pukBundle.putInt("remainCnt", remainCnt);
				i.putExtras(pukBundle);
				// 99 is the request code that onActivityResult matches.
				startActivityForResult(i, 99);
			}
		}
	}

	private void setupUi() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		tv_csName = (TextView) findViewById(R.id.tv_csName);
		tv_pinMin = (TextView) findViewById(R.id.tv_minLength);
		tv_pinMax = (TextView) findViewById(R.id.tv_maxLength);
		tv_remainCnt = (TextView) findViewById(R.id.tv_remainCnt);
		// A null csName throws NullPointerException on equals; it is caught here, so the name view
		// keeps its layout text.
		try {
			if (!csName.equals("")) {
				tv_csName.setText(csName);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (pinMinLength != -1) {
			tv_pinMin.setText("PIN minimum Length : " + pinMinLength);

		}
		if (pinMaxLength != -1) {
			tv_pinMax.setText("PIN maximum Length : " + pinMaxLength);
		}
		if (remainCnt != -1) {
			tv_remainCnt.setText("Remain count : " + remainCnt);
		}

		pin_entry = (EditText) findViewById(R.id.pin_entry);
		pin_entry.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mBtnDelete = (ImageButton) findViewById(R.id.btn_pin_delete);
		mBtnDelete.setOnClickListener(this);
		mBtnDelete.setOnTouchListener(this);
		mBtnDelete.setFocusable(true);
		mBtnDelete.setOnKeyListener(this);
		pin_entry.setFocusable(true);

		// The field only displays input: touching it hides the soft keyboard and consumes the
		// event, so text comes from the keypad keys or hardware keys.
		pin_entry.setClickable(false);
		pin_entry.setCursorVisible(false);

		pin_entry.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(pin_entry.getWindowToken(), 0);
				return true;
			}
		});

		pin_entry.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// The field is cleared before verification, so the entered PIN does not
						// stay on screen while the service is called.
						if (mOnInput) {
							mOnInput = false;
							String pw = pin_entry.getText().toString();
							pin_entry.setText("");
							verifyPassword(pw);
						}
						return true;
					}
				}
				return false;
			}
		});

		// Digit views are found by the names num0 to num9 through getIdentifier, so the layout
		// must define each of those ids; otherwise findViewById returns null and the setFocusable
		// call throws.
		mNumKey = new RelativeLayout[10];
		for (int i = 0; i < 10; i++) {
			int id = mContext.getResources().getIdentifier("num" + i, "id",
					mContext.getPackageName());
			mNumKey[i] = (RelativeLayout) findViewById(id);
			mNumKey[i].setFocusable(true);
			mNumKey[i].setOnClickListener(this);
			mNumKey[i].setOnTouchListener(this);
			mNumKey[i].setOnKeyListener(this);
		}

		mNumOK = (ImageButton) findViewById(R.id.numOK);
		mNumOK.setOnClickListener(this);
		mNumOK.setOnTouchListener(this);
		mNumOK.setFocusable(true);
		mNumOK.setOnKeyListener(this);

		// A long press on delete empties the whole entry.
		mBtnDelete.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (pin_entry != null) {
					pin_entry.setText("");
					return true;
				}
				return false;
			}
		});

		// Returning true consumes the long press, so the EditText's own long-press handling does
		// not run.
		pin_entry.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// The field starts empty, so the delete button starts with no icon and disabled.
		if (pin_entry.getText().toString().length() == 0) {
			mBtnDelete.setImageResource(0);
			mBtnDelete.setEnabled(false);
		}
	}

	/**
	 * Shared click handler: a digit key appends one character, delete removes the last one and OK
	 * submits. Afterwards the delete button's icon and enabled state follow whether any text is
	 * left, and mOnInput is refreshed.
	 */
	private void handleOnNumpadClick(View v) {
		// current PIN text, used by the delete key
		String pin;
		int len;

		switch (v.getId()) {
		case R.id.pin_entry:
			imm.hideSoftInputFromWindow(pin_entry.getWindowToken(), 0);
			break;
		case R.id.num0:
			pin_entry.append("0");
			break;
		case R.id.num1:
			pin_entry.append("1");
			break;
		case R.id.num2:
			pin_entry.append("2");
			break;
		case R.id.num3:
			pin_entry.append("3");
			break;
		case R.id.num4:
			pin_entry.append("4");
			break;
		case R.id.num5:
			pin_entry.append("5");
			break;
		case R.id.num6:
			pin_entry.append("6");
			break;
		case R.id.num7:
			pin_entry.append("7");
			break;
		case R.id.num8:
			pin_entry.append("8");
			break;
		case R.id.num9:
			pin_entry.append("9");
			break;
		case R.id.btn_pin_delete:
			pin = pin_entry.getText().toString();
			len = pin.length();
			// Skips an empty field; for example "123" becomes "12".
			if (len >= 1) {
				pin_entry.setText(pin.substring(0, len - 1));
			}
			break;
		case R.id.numOK:
			// OK on an empty field does nothing.
			if (pin_entry.length() > 0) {
				mOnInput = false;
				String pw = pin_entry.getText().toString();
				pin_entry.setText("");
				verifyPassword(pw);
			}
			break;
		default:
			break;
		}

		if (pin_entry.getText().toString().length() == 0) {
			mBtnDelete.setImageResource(0);
			mBtnDelete.setEnabled(false);
		} else {
			mBtnDelete.setImageResource(R.drawable.pin_icon_delete);
			mBtnDelete.setEnabled(true);
		}
		refreshInputState();
	}

	/**
	 * Only ever sets mOnInput to true; it is cleared only when input is submitted.
	 */
	private void refreshInputState() {
		if (pin_entry.getText().toString().length() > 0) {
			mOnInput = true;
		}
	}

	private void verifyPassword(String pw) {
		// Inclusive range check: with min 4 and max 8, a 3-digit PIN shows the toast "Enter 4 to
		// 8-digit PIN" and no service call is made. If the max is still -1, the first test fails
		// for any non-empty PIN.
		if (pinMaxLength >= pw.length() && pinMinLength <= pw.length()) {
			IUcmService ucsService = IUcmService.Stub
					.asInterface(ServiceManager.getService("com.samsung.ucs.ucsservice"));
			if (ucsService == null) {
				Log.d("UcsPinpad", "failed to get UCS service");
			} else {
				Bundle bundle = null;
				try {
					// The storage name is converted to a URI through UniversalCredentialUtil; the
					// literal name boot_test is passed through unchanged instead.
					String uri = UniversalCredentialUtil.getUri(csName, "");
					if("boot_test".equals(csName)) {
						uri = csName;
					}
					bundle = ucsService.verifyPin(uri, pw);
					if (bundle == null) {
						makeToast("verifyPIN return null bundle");
					} else {
						// Written back to the fields so that the displayed count and any later PUK
						// extras use the service's latest values.
						state = bundle.getInt("state", -1);
						remainCnt = bundle.getInt("remainCnt", -1);
						Log.d("UcsPinpad", "state : " + state);
						Log.d("UcsPinpad", "remainCnt : " + remainCnt);
						if (state == 131) { // verify PIN and storage is unlocked
							makeToast("Smartcard Unlocked");
							sendBroadCastToKeyguard();
						} else if (state == 132) { // verify PIN but still locked
							makeToast("Smartcard Locked" + " : " + remainCnt);
							tv_remainCnt.setText("Remain count : " + remainCnt);
						} else if (state == 133) { // storage is blocked
							makeToast("Smartcard Blocked");
							// The display is forced to zero, but the returned remainCnt still
							// decides below whether the PUK screen opens, and it is passed to that
							// screen.
							tv_remainCnt.setText("Remain count : " + 0);
							if (remainCnt > 0) {
								Intent i = null;
								if (iscancellablemod == 1) {
									i = new Intent(mContext,
											CancellablePukConfirmActivity.class);
								} else {
									i = new Intent(mContext,
											PukConfirmActivity.class);
								}
								Bundle pukBundle = new Bundle();
								pukBundle.putString("csName", csName);
								pukBundle.putInt("state", state);
								pukBundle.putInt("minPinLength", pinMinLength);
								pukBundle.putInt("maxPinLength", pinMaxLength);
								pukBundle.putInt("minPukLength", pukMinLength);
								pukBundle.putInt("maxPukLength", pukMaxLength);
								pukBundle.putInt("remainCnt", remainCnt);
								i.putExtras(pukBundle);
								startActivityForResult(i, 99);
							}
						} else {
							makeToast("Unknown error occurs when verifyPIN");
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					makeToast("Unknown error occurs when verifyPIN");
				}
			}
		} else {
			makeToast("Enter " + pinMinLength + " to " + pinMaxLength
					+ "-digit PIN");
		}
	}

	/**
	 * Broadcasts the unlock action with no extras and then closes the pinpad; both the verify path
	 * and the PUK result path reach this on state 131.
	 */
	private void sendBroadCastToKeyguard() {
		Intent i = new Intent("com.samsung.ucs.PIN_UNLOCKED");
		getApplicationContext().sendBroadcast(i);
		finish();
	}

	/**
	 * Uses the application context held in mContext, so it only works after onCreate has set it.
	 */
	private void makeToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		handleOnNumpadClick(v);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The home item is routed through onBackPressed, so each subclass's back handling applies
		// to it as well.
		if (android.R.id.home == item.getItemId()) {
			onBackPressed();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A key press removes the highlight and a key release sets it, so the key-focused view
		// ends up highlighted; returning false leaves normal key and click handling in place.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			clearButtonSelection(v);
			break;
		case KeyEvent.ACTION_UP:
			setButtonSelection(v);
			break;
		case KeyEvent.ACTION_MULTIPLE:
			break;
		default:
			break;
		}
		return false;
	}

	private void clearButtonSelection(View v) {
		if (v.getId() == R.id.btn_pin_delete) {
			mBtnDelete.setBackground(null);
		} else {
			v.setBackground(null);
		}
	}

	private void setButtonSelection(View v) {
		// Any existing background is dropped before the highlight colour is applied.
		clearButtonSelection(v);
		if (v.getId() == R.id.btn_pin_delete) {
			mBtnDelete.setBackgroundColor(0x50509DAE);
		} else {
			v.setBackgroundColor(0x50509DAE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// The highlight shows while a finger is down and goes on lift; returning false lets the
		// view still handle the touch, so onClick keeps firing.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setButtonSelection(v);
			break;
		case MotionEvent.ACTION_UP:
			clearButtonSelection(v);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the PUK screen's result is handled; a return without data, without extras or not
		// RESULT_OK leaves the state, the count and the display unchanged.
		if (requestCode == 99 && data != null) {
			Bundle extra = data.getExtras();
			if (extra != null && resultCode == RESULT_OK) {
				state = extra.getInt("state", -1);
				remainCnt = extra.getInt("remainCnt", -1);
				if (state == 132) { // PUK unblocked and PIN locked
					Log.d("UcsPinpad", "PUK unblocked, PIN locked : nothing to do");
				} else if (state == 131) { // PUK unblocked and then PIN
											// unlocked, the storage became
											// unlocked state and the Activity
											// should be finished
					Log.d("UcsPinpad",
							"PUK unblocked, PIN unlocked : finish pinpad");
					sendBroadCastToKeyguard();
				} else { // return to Pinpad from puk verification, but there is
							// unknown error
					Log.d("UcsPinpad",
							"unknown error return to pinpad from puk verification");
				}
				// Runs for every RESULT_OK return, including state 131, where the activity is
				// already finishing.
				tv_remainCnt.setText("Remain count : " + remainCnt);
			}
		}
	}
}

/*
 * Collects a PUK plus a new PIN typed twice, and keeps OK disabled until all three fields fit the
 * length limits passed in the launching intent and the two PIN fields match. It then asks the
 * system UCS service to verify the PUK for csName. onCreate reads the limits into fields, and
 * setupUi labels the screen and wires the listeners. The OK button and the Enter key in the
 * confirm field both call verifyPUK. On an accepted state the activity returns RESULT_OK with the
 * state and remaining count and finishes; otherwise it stays open.
 */
package com.samsung.ucs.ucspinpad;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ServiceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.enterprise.knox.ucm.core.IUcmService;
import com.sec.enterprise.knox.ucm.core.UniversalCredentialUtil;

public class PukConfirmBaseActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;
	private Button mBtnCancel = null;
	private Button mBtnOK = null;
	private EditText pin_entry;
	private EditText puk_entry;
	private EditText pinconfirm_entry;

	private TextView tv_csName;
	private TextView tv_pinMinLength;
	private TextView tv_pinMaxLength;
	private TextView tv_pukMinLength;
	private TextView tv_pukMaxLength;
	private TextView tv_remainCnt;

	/**
	 * A value of -1 marks an extra the intent did not supply: setupUi leaves that label as laid
	 * out, while the length checks still compare against -1 as is.
	 */
	private String csName = null;
	private int pinMinLength = -1;
	private int pinMaxLength = -1;
	private int pukMinLength = -1;
	private int pukMaxLength = -1;
	private int remainCnt = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puk_confirm_view);
		// Lets the screen appear over the lock screen and keeps the display on while it is up.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Without any extras, every limit stays -1 and csName stays null rather than empty.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			csName = extra.getString("csName", "");
			pinMinLength = extra.getInt("minPinLength", -1);
			pinMaxLength = extra.getInt("maxPinLength", -1);
			pukMinLength = extra.getInt("minPukLength", -1);
			pukMaxLength = extra.getInt("maxPukLength", -1);
			remainCnt = extra.getInt("remainCnt", -1);
		}

		mContext = getApplicationContext();
		// setupUi must run after setContentView and after the extras are read, because it looks up
		// views and labels them with these values.
		setupUi();
	}

	private void setupUi() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		puk_entry = (EditText) findViewById(R.id.puk_entry_1);
		puk_entry.setOnClickListener(this);
		pin_entry = (EditText) findViewById(R.id.pin_entry_1);
		pin_entry.setOnClickListener(this);
		pinconfirm_entry = (EditText) findViewById(R.id.pinconfirm_entry_1);
		pinconfirm_entry.setOnClickListener(this);

		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);

		tv_csName = (TextView)findViewById(R.id.tv_csName);
		tv_pukMinLength = (TextView)findViewById(R.id.tv_pukMinLength);
		tv_pukMaxLength = (TextView)findViewById(R.id.tv_pukMaxLength);
		tv_pinMinLength = (TextView)findViewById(R.id.tv_pinMinLength);
		tv_pinMaxLength = (TextView)findViewById(R.id.tv_pinMaxLength);
		tv_remainCnt = (TextView)findViewById(R.id.tv_remainCnt);

		// csName is null when the intent had no extras; the catch covers that case and leaves the
		// label as laid out.
		try {
			if (csName.equals("") == false) {
				tv_csName.setText(csName);
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (pukMinLength != -1) {
			tv_pukMinLength.setText("PUK minimum Length : " + pukMinLength);
		}
		if (pukMaxLength != -1) {
			tv_pukMaxLength.setText("PUK maximum Length : " + pukMaxLength);
		}

		if (pinMinLength != -1) {
			tv_pinMinLength.setText("PIN minimum Length : " + pinMinLength);
		}
		if (pinMaxLength != -1) {
			tv_pinMaxLength.setText("PIN maximum Length : " + pinMaxLength);
		}

		if (remainCnt != -1) {
			tv_remainCnt.setText("Remain count : " + remainCnt);
		}

		// The anonymous listeners set below replace these, since a view keeps only its last click
		// listener.
		mBtnOK.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		if (mBtnCancel != null) {
			// Cancel only logs; it neither sets a result nor finishes the activity.
			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("PukConfirmActivity", "CANCEL button clicked");
				}
			});
		} else {
			Log.d("PukConfirmActivity", "CANCEL button could not be found");
		}

		if (mBtnOK != null) {
			mBtnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("PukConfirmActivity", "OK button clicked");
					// verifyPUK itself finishes the activity on success, so this listener only
					// turns failure codes into toasts.
					int result = verifyPUK(puk_entry.getText().toString(),
							pin_entry.getText().toString(), pinconfirm_entry
									.getText().toString());
					// Codes come from verifyPUK: -1 means a null bundle or an exception, -2 PIN
					// mismatch, -3 no service, -4 a blank field, -5 a failure state from the service.
					String errorMessage = null;
					if (result == -1) {
						errorMessage = "Default error";
					} else if (result == -2) {
						errorMessage = "Please check confirm pin";
					} else if (result == -3) {
						errorMessage = "Failed to get UCS service";
					} else if (result == -4) {
						errorMessage = "Invalid INPUT";
					} else if (result == -5) {
						errorMessage = "PUK NOT CORRECT";
					}
					// 0 is success: it has no message, and a toast with no text can't be shown
					if (errorMessage != null) {
						makeToast(errorMessage);
					}
				}
			});
		} else {
			Log.d("PukConfirmActivity", "CANCEL button could not be found");
		}

		puk_entry.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("PukConfirmActivity",
						"puk_entry keycode : " + event.getKeyCode()
								+ "   keyaction : " + event.getAction());
				// The Enter branch is empty here and in the PIN field, and returning false lets
				// every key reach the field's default handling.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

				}
				return false;
			}
		});

		pin_entry.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("PukConfirmActivity",
						"pin_entry keycode : " + event.getKeyCode()
								+ "   keyaction : " + event.getAction());
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

				}
				return false;
			}
		});

		pinconfirm_entry.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.d("PukConfirmActivity",
						" pinconfirm_entry keycode : " + event.getKeyCode()
								+ "   keyaction : " + event.getAction());
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Enter submits only when isOkAvailable passes, and the return code is
					// dropped, so only the toasts verifyPUK raises itself appear on this path.
					if (isOkAvailable()) {
						verifyPUK(puk_entry.getText().toString(), pin_entry
								.getText().toString(), pinconfirm_entry
								.getText().toString());
					}

				}
				return false;
			}
		});

		puk_entry.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Each watcher checks only its own field's length, then defers to isOkAvailable
				// for all three fields and the PIN match. With pukMinLength 8 and pukMaxLength 8,
				// seven characters disable OK and eight enable it if the rest pass. When a limit
				// was not supplied the max is -1, so any length exceeds it and OK stays disabled.
				if (s.toString().length() > pukMaxLength
						|| s.toString().length() < pukMinLength) {
					okButtnEnable(false);
				} else if (s.toString().length() == 0) {
					okButtnEnable(false);
				} else if (isOkAvailable()) {
					okButtnEnable(true);
				} else {
					okButtnEnable(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		pin_entry.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > pinMaxLength
						|| s.toString().length() < pinMinLength) {
					okButtnEnable(false);
				} else if (s.toString().length() == 0) {
					okButtnEnable(false);
				} else if (isOkAvailable()) {
					okButtnEnable(true);
				} else {
					okButtnEnable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		pinconfirm_entry.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > pinMaxLength
						|| s.toString().length() < pinMinLength) {
					okButtnEnable(false);
				} else if (s.toString().length() == 0) {
					okButtnEnable(false);
				} else if (isOkAvailable()) {
					okButtnEnable(true);
				} else {
					okButtnEnable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		puk_entry.setFocusable(true);
		puk_entry.setClickable(true);
		puk_entry.setCursorVisible(true);
		pin_entry.setFocusable(true);
		pin_entry.setClickable(true);
		pin_entry.setCursorVisible(true);
		pinconfirm_entry.setFocusable(true);
		pinconfirm_entry.setClickable(true);
		pinconfirm_entry.setCursorVisible(true);

		// OK starts disabled and only the text watchers turn it on, so it stays off until a field
		// is edited.
		mBtnOK.setEnabled(false);

	}

	/**
	 * Checks the input locally before calling the service and returns the first failure in this
	 * order: a blank field (-4), a PIN mismatch (-2), no service (-3). ret stays -1 when the
	 * service returns a null bundle or the call throws.
	 */
	private int verifyPUK(String puk, String pin, String pinconfirm) {
		Log.d("PukConfirmActivity", "verifyPUK enterd");
		int ret = -1;
		String tempPUK = this.getValidStr(puk);
		String tempPIN = this.getValidStr(pin);
		String tempPINConfirm = this.getValidStr(pinconfirm);

		if ((tempPUK == null) || (tempPIN == null) || (tempPINConfirm == null)) {
			ret = -4;
			return ret;
		} else {
			if (!tempPIN.equals(tempPINConfirm)) {
				ret = -2;
				return ret;
			} else {
				// The service is looked up by name on every call rather than kept in a field.
				IUcmService ucsService = IUcmService.Stub
						.asInterface(ServiceManager
								.getService("com.samsung.ucs.ucsservice"));
				if (ucsService == null) {
					Log.d("PukConfirmActivity", "failed to get UCS service");
					ret = -3;
					return ret;
				}
				try {
					// The URI is built from csName with an empty second part, and it is sent
					// together with the PUK and the new PIN.
					String uri = UniversalCredentialUtil.getUri(csName, "");
					Bundle bundle = ucsService.verifyPuk(uri, puk, pin);
					if (bundle == null) {
						Log.d("PukConfirmActivity",
								"verifyPuk return null bundle");
					} else {
						int state = bundle.getInt("state", -1);
						int pukRemainCnt = bundle.getInt("remainCnt", -1);
						Log.d("PukConfirmActivity", "state : " + state);
						Log.d("PukConfirmActivity", "remainCnt : "
								+ pukRemainCnt);
						// Both accepted states hand the state and remaining count back to the
						// caller with RESULT_OK and close this screen; ret 0 then makes the OK
						// listener add no toast.
						if (state == 132) {
							makeToast("PUK verfication succeed : LOCKED");

							Intent i = new Intent();
							Bundle pinBundle = new Bundle();
							pinBundle.putInt("state", state);
							pinBundle.putInt("remainCnt", pukRemainCnt);
							i.putExtras(pinBundle);
							ret = 0;
							setResult(RESULT_OK, i);
							finish();

						} else if (state == 131) {
							makeToast("PUK verfication succeed : UNLOCKED");

							Intent i = new Intent();
							Bundle pinBundle = new Bundle();
							pinBundle.putInt("state", state);
							pinBundle.putInt("remainCnt", pukRemainCnt);
							i.putExtras(pinBundle);
							ret = 0;
							setResult(RESULT_OK, i);
							finish();

						} else {
							// Any other state keeps the screen open and shows the remaining count
							// reported by the service. A count of 0 adds one more toast.
							ret = -5;
							tv_remainCnt.setText("Remain count : " + pukRemainCnt);

							makeToast("PUK verfication failed : BLOCKED");

							if(pukRemainCnt == 0)
							{
								makeToast("PUK verfication failed : BLOCKED and PUK Remain count is 0");
							}


						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the trimmed value, or null when the value is null or only whitespace. For example, "
	 * 1234 " gives "1234" and "   " gives null, which verifyPUK treats as a blank field.
	 */
	private String getValidStr(String value) {
		String validStr = null;
		try {
			if (value != null) {
				String trimmed = value.trim();
				if (trimmed.length() > 0) {
					validStr = trimmed;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validStr;
	}

	/**
	 * Uses LENGTH_LONG, so several calls in a row, as in the blocked case, show one after another.
	 */
	private void makeToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Registered on the three entries in setupUi but does nothing, so tapping them only gives the
	 * normal focus and cursor behaviour.
	 */
	public void onClick(View view) {
	}

	private void okButtnEnable(boolean flag) {
		mBtnOK.setEnabled(flag);
	}

	/**
	 * Recomputes from all three fields on each call. The PIN and confirm text must match exactly
	 * without trimming, and each length must lie in its inclusive min to max range. With PIN
	 * limits 4 to 8, "1234" typed twice passes, while "123" fails.
	 */
	private boolean isOkAvailable() {
		boolean ret = false;
		if ((pin_entry.getText().equals(null))
				|| (pinconfirm_entry.getText().equals(null))
				|| (puk_entry.getText().equals(null))) {
			return false;
		}

		String puk = puk_entry.getText().toString();
		String pin = pin_entry.getText().toString();
		String pinconfirm = pinconfirm_entry.getText().toString();

		if (pin.equals(pinconfirm) == false) {
			return false;
		}

		int pukLength = puk.length();
		int pinLength = pin.length();
		int pinconfirmLength = pinconfirm.length();

		if ((pukLength > pukMaxLength) || (pukLength < pukMinLength)
				|| (pinLength > pinMaxLength) || (pinLength < pinMinLength)
				|| (pinconfirmLength > pinMaxLength)
				|| (pinconfirmLength < pinMinLength)) {
			return false;
		} else {
			ret = true;
		}

		return ret;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

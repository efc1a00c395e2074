/*
 * Exposes the pinpad binder to UCS clients and turns each request into the launch of a pinpad
 * activity. onBind hands out the binder only for the BIND_UCS_PINPAD_SERVICE action. It also
 * stores the application context that both binder methods use to build intents, so binding must
 * come before either method is called. Each request returns 0 as soon as the activity is started,
 * and the user's entry is not returned through these calls.
 */
package com.samsung.ucs.ucspinpad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.ucm.ucmpinpad.IUcmPinpadService;

public class UcsPinpadService extends Service {

	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("UcsPinpadService", "onBind");
		if (intent == null) {
			Log.d("UcsPinpadService", "intent is null");
		} else {
			String action = intent.getAction();
			if (action != null
					&& action.equals("com.samsung.ucs.ucspinpad.BIND_UCS_PINPAD_SERVICE")) {
				mContext = this.getApplicationContext();
				return mBinder;
			}
		}
		return null;
	}

	/**
	 * authenticatePin copies the request bundle into intent extras with Usage set to verify;
	 * missing ints arrive as -1, and cancellableMode defaults to 0.
	 */
	private IUcmPinpadService.Stub mBinder = new IUcmPinpadService.Stub() {

		@Override
		public int authenticatePin(Bundle bundle) throws RemoteException {

			String csName = bundle.getString("csName", "");
			Log.d("UcsPinpadService",
					"verifyUcsPin called in UCS pinpad, csName : " + csName);
			int state = bundle.getInt("state", -1);
			int remainCnt = bundle.getInt("remainCnt", -1);
			int maxCnt = bundle.getInt("maxAuthCnt", -1);
			int maxPinLength = bundle.getInt("maxPinLength", -1);
			int minPinLength = bundle.getInt("minPinLength", -1);
			int mode = bundle.getInt("authMode", -1);
			int minPukLength = bundle.getInt("minPukLength", -1);
			int maxPukLength = bundle.getInt("maxPukLength", -1);
			int iscancellablemode = bundle.getInt("cancellableMode", 0);

			Log.d("UcsPinpadService", "state : " + state);
			Log.d("UcsPinpadService", "remainCnt : " + remainCnt);
			Log.d("UcsPinpadService", "maxCnt : " + maxCnt);
			Log.d("UcsPinpadService", "maxPinLength : " + maxPinLength);
			Log.d("UcsPinpadService", "minPinLength : " + minPinLength);
			Log.d("UcsPinpadService", "mode : " + mode);
			Log.d("UcsPinpadService", "minPukLength : " + minPukLength);
			Log.d("UcsPinpadService", "maxPukLength : " + maxPukLength);
			Log.d("UcsPinpadService", "iscancellablemode : "+ iscancellablemode);

			Intent i = new Intent();
			// cancellableMode 1 opens CancellablePinpadActivity; 0, a missing value or any other
			// value opens MainActivity.
			if (iscancellablemode == 1) {
				i.setClass(mContext, CancellablePinpadActivity.class);
			} else {
				i.setClass(mContext, MainActivity.class);
			}

			// NEW_TASK is required because the activity is started from a service context rather
			// than from an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("Usage", "verify");
			i.putExtra("csName", csName);
			i.putExtra("state", state);
			i.putExtra("remainCnt", remainCnt);
			i.putExtra("maxAuthCnt", maxCnt);
			i.putExtra("maxPinLength", maxPinLength);
			i.putExtra("minPinLength", minPinLength);
			i.putExtra("authMode", mode);
			i.putExtra("minPukLength", minPukLength);
			i.putExtra("maxPukLength", maxPukLength);
			i.putExtra("cancellableMode", iscancellablemode);

			startActivity(i);
			return 0;
		}

		@Override
		public int configureUcsPin() throws RemoteException {
			Log.d("UcsPinpadService", "configureUcsPin called in UCS pinpad");

			Intent i = new Intent();
			i.setClass(mContext, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Configure requests carry only the Usage extra, with no csName or limits.
			i.putExtra("Usage", "configure");
			startActivity(i);

			return 0;
		}
	};

}

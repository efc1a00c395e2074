/*
 * Stand-in for the API of the device's UCS service, which can't be had here: only the members
 * that the pinpad calls. The service itself is UcsServiceStandIn beside this file.
 */
package com.sec.enterprise.knox.ucm.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUcmService extends IInterface {

	public static abstract class Stub extends Binder implements IUcmService {
		private static final String DESCRIPTOR = "com.sec.enterprise.knox.ucm.core.IUcmService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/** The service in this process behind the binder, or null when there is none. */
		public static IUcmService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IUcmService) {
				return (IUcmService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** Returns "state" (131 unlocked, 132 locked, 133 blocked) and "remainCnt". */
	public Bundle verifyPin(String uri, String pin) throws RemoteException;

	/** Returns "state" and "remainCnt", as verifyPin. */
	public Bundle verifyPuk(String uri, String puk, String newPin) throws RemoteException;
}

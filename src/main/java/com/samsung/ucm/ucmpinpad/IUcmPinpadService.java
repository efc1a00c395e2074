/*
 * Declares a Binder interface with two calls, plus the abstract Stub that turns incoming
 * transactions into calls on a subclass. A remote caller's Parcel reaches onTransact. It checks
 * the interface token, reads any arguments and calls authenticatePin or configureUcsPin. It then
 * writes a no-exception marker followed by the int result into the reply.
 */
package com.samsung.ucm.ucmpinpad;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUcmPinpadService extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements
			IUcmPinpadService {
		/**
		 * Interface token: onTransact checks each incoming Parcel against it and returns it for
		 * INTERFACE_TRANSACTION, so the calling proxy must write this same string.
		 */
		private static final String DESCRIPTOR = "com.samsung.ucm.ucmpinpad.IUcmPinpadService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_authenticatePin: {
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0;
				// A leading int says whether a Bundle follows; zero means the caller passed null,
				// and authenticatePin then receives null.
				if ((0 != data.readInt())) {
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int _result = this.authenticatePin(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_configureUcsPin: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.configureUcsPin();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Codes not listed above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	static final int TRANSACTION_authenticatePin = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_configureUcsPin = (IBinder.FIRST_CALL_TRANSACTION + 1);

	public int authenticatePin(Bundle pinPack) throws RemoteException;

	public int configureUcsPin() throws RemoteException;

}

/*
 * Binder-side stub for the Market billing service d: a subclass supplies a(Bundle), and onTransact
 * unpacks each incoming sendBillingRequest, runs it and writes the answer into the reply. The
 * static a(IBinder) gives callers either the in-process object or a proxy over the binder.
 */
package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder side of d, the Market billing service.
 */
public abstract class e extends Binder implements d {
	static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	static final int TRANSACTION_sendBillingRequest = 1; // (IBinder.FIRST_CALL_TRANSACTION).

	public e() {
		// Registering under DESCRIPTOR lets queryLocalInterface in a(IBinder) hand back this same
		// object in-process.
		attachInterface(this, DESCRIPTOR);
	}

	/** asInterface. */
	public static d a(IBinder iBinder) {
		d service;

		if (iBinder == null) {
			service = null;
		} else {
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			// A binder with no local d behind it gets wrapped in MarketBillingServiceProxy
			// instead.
			if (iInterface == null || !(iInterface instanceof d)) {
				service = new MarketBillingServiceProxy(iBinder);
			} else {
				service = (d) iInterface;
			}
		}
		return service;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean bRet = true;

		switch (code) {
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;

		case TRANSACTION_sendBillingRequest:
			data.enforceInterface(DESCRIPTOR);
			// A leading int 0 means a null bundle and 1 a present one; the reply below uses the
			// same flag.
			Bundle ret = a(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
			// The proxy reads the exception header and then the bundle, so this write order must
			// stay as it is.
			reply.writeNoException();
			if (ret == null) {
				reply.writeInt(0);
			} else {
				reply.writeInt(1);
				ret.writeToParcel(reply, 0);
			}
			break;

		default:
			// Other codes go to Binder's own handling.
			bRet = super.onTransact(code, data, reply, flags);
			break;
		}

		return bRet;
	}
}

/*
 * Client-side proxy for d: sendBillingRequest's request bundle is written into a parcel and sent
 * over the remote binder, and the answer bundle is read back from the reply.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class MarketBillingServiceProxy implements d {
	private IBinder remote;

	MarketBillingServiceProxy(IBinder iBinder) {
		remote = iBinder;
	}

	public final IBinder asBinder() {
		return remote;
	}

	/**
	 * Flags 0 make the call synchronous. The reads must mirror the stub's write order.
	 */
	public final Bundle a(Bundle request) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		Bundle ret;
		try {
			data.writeInterfaceToken(e.DESCRIPTOR);
			// The 1 marker tells e.onTransact that a bundle follows in the parcel.
			data.writeInt(1);
			request.writeToParcel(data, 0);
			remote.transact(e.TRANSACTION_sendBillingRequest, data, reply, 0);
			reply.readException();
			// A 0 marker from the stub means the service returned no bundle, so null comes back.
			ret = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}

		return ret;
	}
}

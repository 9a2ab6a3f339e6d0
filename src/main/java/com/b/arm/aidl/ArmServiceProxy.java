/*
 * Client-side proxy that turns processRequest into a Binder transaction. It writes the interface
 * token and the string, transacts code 1, rethrows any remote exception recorded in the reply and
 * reads back the int result; both parcels are recycled in the finally block even when the call
 * fails.
 */
package com.b.arm.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ArmServiceProxy implements IArmService {
	private IBinder remote;

	ArmServiceProxy(IBinder iBinder) {
		remote = iBinder;
	}

	public final IBinder asBinder() {
		return remote;
	}

	public final int processRequest(String str) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int nRet;
		try {
			data.writeInterfaceToken(ArmServiceStub.DESCRIPTOR);
			data.writeString(str);
			remote.transact(ArmServiceStub.TRANSACTION_processRequest, data,
					reply, 0);
			reply.readException();
			nRet = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}

		return nRet;
	}
}

/*
 * Server-side Binder base for IArmService that dispatches incoming transactions to processRequest
 * and turns raw binders into the interface. asInterface returns null for a null binder, the local
 * object when the binder lives in this process, and an ArmServiceProxy otherwise.
 */
package com.b.arm.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ArmServiceStub extends Binder implements IArmService {
	static final String DESCRIPTOR = "com.skt.arm.aidl.IArmService";
	static final int TRANSACTION_processRequest = 1; // (IBinder.FIRST_CALL_TRANSACTION).

	public ArmServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public IBinder asBinder() {
		return this;
	}

	public static IArmService asInterface(IBinder iBinder) {
		IArmService service;

		if (iBinder == null) {
			service = null;
		} else {
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface == null || !(iInterface instanceof IArmService)) {
				service = new ArmServiceProxy(iBinder);
			} else {
				service = (IArmService) iInterface;
			}
		}
		return service;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean bRet = true;

		switch (code) {
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;

		case TRANSACTION_processRequest:
			// enforceInterface rejects a parcel whose leading token does not match DESCRIPTOR,
			// which the proxy writes first.
			data.enforceInterface(DESCRIPTOR);
			int nRet = processRequest(data.readString());
			reply.writeNoException();
			reply.writeInt(nRet);
			break;

		default:
			// Unknown codes go to Binder's default handling.
			bRet = super.onTransact(code, data, reply, flags);
			break;
		}

		return bRet;
	}
}

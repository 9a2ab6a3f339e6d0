/*
 * Service-side base for IInAppBillingService. onTransact checks the interface token, reads each
 * call's arguments in the order the proxy wrote them, invokes the abstract method and writes the
 * no-exception header followed by an int or a bundle. asInterface returns the object itself within
 * the same process and an InAppBillingServiceProxy otherwise. writeBundle and readBundle share the
 * 0/1 null marker used by both sides.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InAppBillingServiceStub extends Binder implements IInAppBillingService {
	/**
	 * Must match the remote side exactly. It is written as the interface token and checked by
	 * enforceInterface.
	 */
	static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
	/**
	 * Both sides must agree on these transaction codes (IBinder.FIRST_CALL_TRANSACTION + n).
	 */
	static final int TRANSACTION_isBillingSupported = 1;
	static final int TRANSACTION_getBuyIntent = 3;
	static final int TRANSACTION_getPurchases = 4;
	static final int TRANSACTION_consumePurchase = 5;

	public InAppBillingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IInAppBillingService asInterface(IBinder iBinder) {
		IInAppBillingService service;

		// A null binder yields a null service.
		if (iBinder == null) {
			service = null;
		} else {
			IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			// A binder from the same process is used directly; anything else is wrapped in a
			// proxy.
			if (iInterface == null || !(iInterface instanceof IInAppBillingService)) {
				service = new InAppBillingServiceProxy(iBinder);
			} else {
				service = (IInAppBillingService) iInterface;
			}
		}
		return service;
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * Writes 1 and then the bundle, or just 0 for null, so readBundle can tell a missing result
	 * from an empty bundle.
	 */
	static void writeBundle(Parcel parcel, Bundle bundle) {
		if (bundle == null) {
			parcel.writeInt(0);
		} else {
			parcel.writeInt(1);
			bundle.writeToParcel(parcel, 0);
		}
	}

	static Bundle readBundle(Parcel parcel) {
		// Reads the marker first; any nonzero value means a bundle follows.
		return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean bRet = true;

		switch (code) {
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;

		case TRANSACTION_isBillingSupported: {
			// enforceInterface throws SecurityException when the token differs from DESCRIPTOR, so
			// the method is not reached.
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the reads give apiVersion, packageName
			// and type in the proxy's write order.
			int nRet = isBillingSupported(data.readInt(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(nRet);
			break;
		}

		case TRANSACTION_getBuyIntent: {
			data.enforceInterface(DESCRIPTOR);
			Bundle ret = getBuyIntent(data.readInt(), data.readString(), data.readString(),
					data.readString(), data.readString());
			reply.writeNoException();
			writeBundle(reply, ret);
			break;
		}

		case TRANSACTION_getPurchases: {
			data.enforceInterface(DESCRIPTOR);
			Bundle ret = getPurchases(data.readInt(), data.readString(), data.readString(),
					data.readString());
			reply.writeNoException();
			writeBundle(reply, ret);
			break;
		}

		case TRANSACTION_consumePurchase: {
			data.enforceInterface(DESCRIPTOR);
			int nRet = consumePurchase(data.readInt(), data.readString(), data.readString());
			reply.writeNoException();
			reply.writeInt(nRet);
			break;
		}

		default:
			// Unknown codes go to Binder, which handles the system transactions and returns false
			// for the rest.
			bRet = super.onTransact(code, data, reply, flags);
			break;
		}

		return bRet;
	}
}

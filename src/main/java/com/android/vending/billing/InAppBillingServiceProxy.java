/*
 * Client proxy for IInAppBillingService over a remote binder. Each method starts a parcel with
 * request, appends its own arguments and hands it to call, which runs the transaction and rethrows
 * any exception the service wrote. The method then reads its int or bundle result and recycles the
 * reply.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class InAppBillingServiceProxy implements IInAppBillingService {
	private IBinder remote;

	InAppBillingServiceProxy(IBinder iBinder) {
		remote = iBinder;
	}

	public final IBinder asBinder() {
		return remote;
	}

	/**
	 * Flags 0 make each call synchronous. The writes must follow the stub's read order.
	 */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} finally {
			// Only data is recycled here; the reply is returned to the caller, which recycles it
			// once the result is read.
			data.recycle();
		}
	}

	/**
	 * Common header of every call, in the order the stub reads it: token, apiVersion, packageName.
	 */
	private static Parcel request(int apiVersion, String packageName) {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(InAppBillingServiceStub.DESCRIPTOR);
		data.writeInt(apiVersion);
		data.writeString(packageName);
		return data;
	}

	public final int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
		Parcel data = request(apiVersion, packageName);
		data.writeString(type);
		Parcel reply = call(InAppBillingServiceStub.TRANSACTION_isBillingSupported, data);
		int nRet = reply.readInt();
		reply.recycle();
		return nRet;
	}

	public final Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException {
		Parcel data = request(apiVersion, packageName);
		data.writeString(sku);
		data.writeString(type);
		data.writeString(developerPayload);
		Parcel reply = call(InAppBillingServiceStub.TRANSACTION_getBuyIntent, data);
		// readBundle treats a leading 0 as no bundle and returns null.
		Bundle ret = InAppBillingServiceStub.readBundle(reply);
		reply.recycle();
		return ret;
	}

	public final Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) throws RemoteException {
		Parcel data = request(apiVersion, packageName);
		data.writeString(type);
		// continuationToken may be null; writeString encodes null, so the stub reads null back.
		data.writeString(continuationToken);
		Parcel reply = call(InAppBillingServiceStub.TRANSACTION_getPurchases, data);
		Bundle ret = InAppBillingServiceStub.readBundle(reply);
		reply.recycle();
		return ret;
	}

	public final int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
		Parcel data = request(apiVersion, packageName);
		data.writeString(purchaseToken);
		Parcel reply = call(InAppBillingServiceStub.TRANSACTION_consumePurchase, data);
		int nRet = reply.readInt();
		reply.recycle();
		return nRet;
	}
}

/*
 * Binder glue for the market licence service. Calls are flattened into parcels, the token first
 * and then the arguments, and onTransact reads them back in the same order.
 * authorizeLicenseNoCache carries a callback binder, so its results come back through
 * IAppAuthorizeServiceCallback and not in the reply.
 */
package com.lanretix.market.alml.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of IAppAuthorizeService: the market implements it; asInterface gives the app the local
 * object or a proxy that writes each call into a parcel.
 */
public abstract class IAppAuthorizeService$Stub extends Binder implements IAppAuthorizeService {
	static final String DESCRIPTOR = "com.lanretix.market.alml.service.IAppAuthorizeService";
	/**
	 * Codes follow the interface's method order from FIRST_CALL_TRANSACTION; both sides must use
	 * the same values.
	 */
	static final int TRANSACTION_authorizeLicenseNoCache = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_clearCache = IBinder.FIRST_CALL_TRANSACTION + 1;

	public IAppAuthorizeService$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IAppAuthorizeService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		// instanceof is false for null, so a binder with no local interface falls through to a
		// Proxy.
		if (local instanceof IAppAuthorizeService) {
			return (IAppAuthorizeService) local;
		}
		return new Proxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_authorizeLicenseNoCache:
			data.enforceInterface(DESCRIPTOR);
			String licenseKey = data.readString();
			// The binder becomes the local callback object; for a binder from another process this
			// asInterface gives null.
			IAppAuthorizeServiceCallback callback = IAppAuthorizeServiceCallback$Stub.asInterface(data.readStrongBinder());
			// extraData is read after the binder, matching the Proxy's write order.
			authorizeLicenseNoCache(licenseKey, callback, data.readString());
			reply.writeNoException();
			return true;
		case TRANSACTION_clearCache:
			data.enforceInterface(DESCRIPTOR);
			clearCache(data.readString());
			reply.writeNoException();
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}

	private static final class Proxy implements IAppAuthorizeService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		public IBinder asBinder() {
			return remote;
		}

		public void authorizeLicenseNoCache(String licenseKey, IAppAuthorizeServiceCallback callback, String extraData) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(licenseKey);
				// A null callback is sent as a null binder, which the stub's asInterface turns
				// back into null.
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				data.writeString(extraData);
				remote.transact(TRANSACTION_authorizeLicenseNoCache, data, reply, 0);
				// Rethrows any exception the service recorded. Flags 0 make the call synchronous
				// even though the results arrive through the callback.
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		public void clearCache(String packageName) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(packageName);
				remote.transact(TRANSACTION_clearCache, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}

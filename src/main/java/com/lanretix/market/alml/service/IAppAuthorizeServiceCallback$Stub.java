package com.lanretix.market.alml.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder side of the callback: the app implements it, and each result the market sends is read
 * from the parcel and passed to the matching method (codes in the interface's order).
 */
public abstract class IAppAuthorizeServiceCallback$Stub extends Binder implements IAppAuthorizeServiceCallback {
	static final String DESCRIPTOR = "com.lanretix.market.alml.service.IAppAuthorizeServiceCallback";

	public IAppAuthorizeServiceCallback$Stub() {
		attachInterface(this, DESCRIPTOR);
	}

	/** The local callback object; the market side, which alone calls a remote callback, is not in the app. */
	static IAppAuthorizeServiceCallback asInterface(IBinder binder) {
		IInterface local = (binder == null) ? null : binder.queryLocalInterface(DESCRIPTOR);
		return (local instanceof IAppAuthorizeServiceCallback) ? (IAppAuthorizeServiceCallback) local : null;
	}

	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 8) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		int result = data.readInt();
		switch (code - FIRST_CALL_TRANSACTION) {
		case 0:
			onAuthorizeLicenseResult(result, data.readString(), data.readString(), readMap(data));
			break;
		case 1:
			onConfirmReceiptResult(result, data.readString(), data.readString(), readMap(data));
			break;
		case 2:
			onGetAuOneTokenResult(result, data.readString(), data.readString(), readMap(data));
			break;
		case 3:
			onGetEZNumberResult(result, data.readString(), readMap(data));
			break;
		case 4:
			onIssueReceiptResult(result, data.readString(), data.readString(), readMap(data));
			break;
		case 5:
			onJoinMonthlyAccountResult(result, readMap(data));
			break;
		case 6:
			onResignMonthlyAccountResult(result, readMap(data));
			break;
		case 7:
			onSetItemValidityResult(result, readMap(data));
			break;
		default:
			onUpdateReceiptResult(result, data.readString(), data.readString(), readMap(data));
			break;
		}
		reply.writeNoException();
		return true;
	}

	private Map readMap(Parcel data) {
		return data.readHashMap(getClass().getClassLoader());
	}
}

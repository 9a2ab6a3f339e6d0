package com.lanretix.market.alml.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The au Market app's licence service, as the app calls it across the binder.
 */
public interface IAppAuthorizeService extends IInterface {
	/** Asks the market for the licence of licenseKey; the answer comes to callback.onAuthorizeLicenseResult. */
	void authorizeLicenseNoCache(String licenseKey, IAppAuthorizeServiceCallback callback, String extraData) throws RemoteException;

	/** Drops the market's cached answers for the package. */
	void clearCache(String packageName) throws RemoteException;
}

package standin;

import com.lanretix.market.alml.service.IAppAuthorizeService$Stub;
import com.lanretix.market.alml.service.IAppAuthorizeServiceCallback;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the au Market app's licence service (IAppAuthorizeService, bound with the action
 * of that name in package com.lanretix.market). It knows no au ID with a membership, so every
 * authorizeLicenseNoCache is refused: the callback hears result 1 (membership not confirmed) for a
 * package name, -99 for none. clearCache forgets the answers kept for the package.
 */
public final class AuMarketAuthStandIn extends IAppAuthorizeService$Stub {
	public static final String PACKAGE = "com.lanretix.market";
	public static final int NOT_A_MEMBER = 1;
	private final Map<String, Integer> answers = new HashMap<>();

	@Override
	public void authorizeLicenseNoCache(String licenseKey, IAppAuthorizeServiceCallback callback, String extraData)
			throws RemoteException {
		int result = (licenseKey == null || licenseKey.isEmpty()) ? -99 : NOT_A_MEMBER;
		answers.put(licenseKey, result);
		callback.onAuthorizeLicenseResult(result, null, null, null);
	}

	@Override
	public void clearCache(String packageName) {
		answers.remove(packageName);
	}
}

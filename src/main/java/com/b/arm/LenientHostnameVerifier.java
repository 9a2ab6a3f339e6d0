package com.b.arm;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class LenientHostnameVerifier implements HostnameVerifier {
	// captured at class load so that installing this verifier as default cannot recurse
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Gives the same answer as the default verifier captured at class load.
	 */
	public final boolean verify(String s, SSLSession sslSession)
	{
		return DEFAULT_VERIFIER.verify(s, sslSession);
	}
}

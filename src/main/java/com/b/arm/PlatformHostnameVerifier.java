package com.b.arm;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Every check goes to the platform default verifier captured at class load.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {
	// captured at class load so that installing this verifier as default cannot recurse
	private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	public final boolean verify(String hostname, SSLSession session) {
		return DEFAULT_VERIFIER.verify(hostname, session);
	}

}

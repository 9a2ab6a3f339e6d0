package com.a.a.b;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the Google Play licensing library's LicenseChecker (ProGuarded as com.a.a.b.g).
 * The licence server it stands for knows no purchase, so for every package the callback hears
 * a() ("not licensed"), on the main thread. A key that is not a Base64 X.509 RSA key is refused
 * at construction, as the library does.
 */
public final class g {
	private Context context;

	public g(Context context, n policy, String encodedPublicKey) {
		this.context = context;
		try {
			byte[] der = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** checkAccess: the server is asked about the context's package and answers "not licensed". */
	public synchronized void a(final k callback) {
		if (context == null) {
			return;
		}
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.a();
			}
		});
	}

	/** onDestroy: the checker lets go of its context. */
	public synchronized void a() {
		context = null;
	}
}

package syronor.inapp.billing.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a signed purchase against the app's public key (base64 X.509, from android.publickey) on
 * a worker thread: onPostExecute gets Long 1 when the signature is the key's, Long 0 otherwise.
 */
public class ServerVerifier extends AsyncTask<String, Void, Object> {

	private final String key;
	private final String signedData;
	private final String signature;

	public ServerVerifier(Context context, String key, String signedData, String signature) {
		this.key = key;
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	protected Object doInBackground(String... args) {
		return Long.valueOf(verify(key, signedData, signature) ? 1 : 0);
	}

	/** SHA1withRSA check of signedData; false with no key, a malformed key or a malformed signature. */
	public static boolean verify(String base64Key, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}

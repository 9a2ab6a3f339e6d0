package syronor.sample.pac.inapp;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import syronor.inapp.billing.util.ServerVerifier;

/**
 * The Market's purchase notices: the nonces sent with our requests, and the orders of a notice
 * that is signed with the app's android.publickey and answers one of those nonces.
 */
final class Security {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static long generateNonce() {
		long nonce = RANDOM.nextLong();
		knownNonces.add(nonce);
		return nonce;
	}

	static void removeNonce(long nonce) {
		knownNonces.remove(nonce);
	}

	/** The notice's orders; null when the signature, the nonce or the notice does not check out. */
	static ArrayList<PurchaseRecord> parsePurchases(Context context, String signedData, String signature) {
		try {
			String key = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("android.publickey");
			if (!ServerVerifier.verify(key, signedData, signature)) {
				return null;
			}
			JSONObject notice = new JSONObject(signedData);
			if (!knownNonces.remove(notice.getLong("nonce"))) {
				return null;
			}
			ArrayList<PurchaseRecord> purchases = new ArrayList<PurchaseRecord>();
			JSONArray orders = notice.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				PurchaseRecord record = new PurchaseRecord(PurchaseState.values()[order.getInt("purchaseState")],
						order.getString("productId"), order.optString("orderId"),
						order.optString("developerPayload"), order.getLong("purchaseTime"), signature);
				record.notificationId = order.optString("notificationId", null);
				purchases.add(record);
			}
			return purchases;
		} catch (Exception e) {
			return null;
		}
	}
}

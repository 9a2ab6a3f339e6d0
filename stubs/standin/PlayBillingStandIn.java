package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.InAppBillingServiceStub;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing v3 service (the binder behind
 * com.android.vending.billing.InAppBillingService.BIND). It answers unpaid: nothing is owned
 * unless a test calls setOwned. A buy hands back, through BUY_INTENT, a purchase screen whose
 * intent carries the purchase screen's answer (RESPONSE_CODE, INAPP_PURCHASE_DATA,
 * INAPP_DATA_SIGNATURE) for the host to return as the activity result; the purchase is signed with
 * this stand-in's own key, which the app's android.publickey never verifies, and it is not
 * recorded as owned.
 */
public final class PlayBillingStandIn extends InAppBillingServiceStub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PURCHASE_SCREEN = "standin.play.PURCHASE_SCREEN";
	private final Context context;
	private final KeyPair keys;
	private final Map<String, String> owned = new LinkedHashMap<>();

	public PlayBillingStandIn(Context context) throws GeneralSecurityException {
		this.context = context;
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** A test's own call: the item counts as bought from now on. */
	public synchronized void setOwned(String packageName, String sku) throws JSONException {
		owned.put(sku, purchase(packageName, sku, ""));
	}

	private static String token(String packageName, String sku) {
		return packageName + "." + sku;
	}

	private static String purchase(String packageName, String sku, String developerPayload) throws JSONException {
		return new JSONObject().put("packageName", packageName).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token(packageName, sku)).toString();
	}

	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", 7);
			return answer;
		}
		String data;
		try {
			data = purchase(packageName, sku, developerPayload);
		} catch (JSONException e) {
			answer.putInt("RESPONSE_CODE", 5);
			return answer;
		}
		Intent screen = new Intent(PURCHASE_SCREEN).putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data));
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (Map.Entry<String, String> item : owned.entrySet()) {
			skus.add(item.getKey());
			data.add(item.getValue());
			signatures.add(sign(item.getValue()));
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (String sku : owned.keySet()) {
			if (token(packageName, sku).equals(purchaseToken)) {
				owned.remove(sku);
				return 0;
			}
		}
		return 8;
	}
}

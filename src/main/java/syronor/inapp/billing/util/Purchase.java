/*
 * Parses the service's purchase JSON once, in the constructor, and keeps the raw text and
 * signature beside the parsed fields. IabHelper builds it from query and purchase results and
 * reads the token when consuming.
 */
package syronor.inapp.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service signed it. */
public final class Purchase {

	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;
	private final String token;
	private final long purchaseTime;

	Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		originalJson = json;
		this.signature = signature;
		// productId and purchaseToken are required and throw JSONException when missing;
		// developerPayload defaults to "" and purchaseTime to 0.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.getString("purchaseToken");
		purchaseTime = o.optLong("purchaseTime");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	/**
	 * Package-private: only the helper needs the token, to consume the purchase.
	 */
	String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}

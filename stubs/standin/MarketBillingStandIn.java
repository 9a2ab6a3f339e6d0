package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Android Market's billing v2 service (the binder behind
 * com.android.vending.billing.MarketBillingService.BIND). It answers unpaid: billing is supported;
 * a purchase request is taken (RESULT_OK) with a PURCHASE_INTENT for the checkout screen, and
 * running that screen ends as a user who leaves it: the Market's RESPONSE_CODE broadcast to the
 * requesting package with RESULT_USER_CANCELED for the request. Restore, purchase information and
 * confirmation requests are taken (RESULT_OK) with nothing to report. Every request gets a new
 * REQUEST_ID; a request without API_VERSION 1 and PACKAGE_NAME is RESULT_DEVELOPER_ERROR.
 */
public final class MarketBillingStandIn extends com.a.a.a.e {
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private final Context context;
	private long requestId;

	public MarketBillingStandIn(Context context) {
		this.context = context;
	}

	@Override
	public synchronized Bundle a(Bundle request) {
		String packageName = request.getString("PACKAGE_NAME");
		Bundle answer = new Bundle();
		answer.putLong("REQUEST_ID", ++requestId);
		answer.putInt("RESPONSE_CODE", request.getInt("API_VERSION") == 1 && packageName != null ? 0 : 5);
		if ("REQUEST_PURCHASE".equals(request.getString("BILLING_REQUEST")) && packageName != null) {
			Intent canceled = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
					.putExtra("request_id", requestId).putExtra("response_code", 1);
			answer.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, (int) requestId, canceled,
					PendingIntent.FLAG_IMMUTABLE));
		}
		return answer;
	}
}

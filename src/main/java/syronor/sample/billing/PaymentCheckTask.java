/*
 * HTTP task for PaymentChecker that splits the colon-separated reply into a numeric code and
 * optional "DATAOK1" and "DATAOK2" fields. It hands them to the owner's onResult, or hands the raw
 * reply to failWith when parsing or a marker check fails.
 */
package syronor.sample.billing;

import android.content.Context;

import syronor.sample.pac.net.HttpTask;

final class PaymentCheckTask extends HttpTask {

	private PaymentChecker owner;

	PaymentCheckTask(PaymentChecker owner, Context context, String urlStr, boolean showCancel) {
		super(context, urlStr, showCancel);
		this.owner = owner;
	}

	@Override
	public final void onResult(String response) {
		boolean checked = true;
		String item = "";
		String item2 = "";
		String[] values = response.split(":", 0);
		int points = owner.parseCode(values[0]);
		int count = values.length;
		// A second field without "DATAOK1" is accepted as item2 if it contains "DATAOK2". A
		// code-only reply such as "0" passes with both fields empty.
		if (points != -1) {
			if (count > 1) {
				if (values[1].indexOf("DATAOK1") != -1) {
					item = values[1];
					if (count > 2) {
						if (values[2].indexOf("DATAOK2") != -1) {
							item2 = values[2];
						} else {
							checked = false;
							owner.failWith(response);
						}
					}
				} else if (values[1].indexOf("DATAOK2") != -1) {
					item2 = values[1];
				} else {
					checked = false;
					owner.failWith(response);
				}
			}
		} else {
			checked = false;
			owner.failWith(response);
		}
		if (checked){
			owner.onResult(points, item, item2);
		}
	}

}

package syronor.inapp.billing.util;

/**
 * The outcome of a billing call: the service's response code, and as message the error code the
 * game's purchase alerts are keyed on.
 */
public final class IabResult {

	/** Helper codes beside the service's: no billing v3 service, and purchase data that can't be read. */
	static final int NOT_SUPPORTED = -1;
	static final int VERIFICATION_FAILED = -2;

	private static final String[] MESSAGES = { "OK", "BILLINGERROR_USER_CANCELED",
			"BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", "BILLINGERROR_RESULT_BILLING_UNAVAILABLE",
			"BILLINGERROR_RESULT_ITEM_UNAVAILABLE", "BILLINGERROR_RESULT_DEVELOPER_ERROR",
			"BILLINGERROR_RESULT_ERROR", "BILLINGERROR_ITEM_ALREADY_OWNED",
			"BILLINGERROR_ITEM_NOT_OWNED" };

	private final int response;

	IabResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		if (response == NOT_SUPPORTED) {
			return "BILLINGERROR_NOTSUPPORTED";
		} else if (response == VERIFICATION_FAILED) {
			return "BILLINGERROR_VERIFICATION_FAILED";
		}
		return response >= 0 && response < MESSAGES.length ? MESSAGES[response] : MESSAGES[6];
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}

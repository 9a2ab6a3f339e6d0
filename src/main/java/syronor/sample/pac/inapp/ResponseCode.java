package syronor.sample.pac.inapp;

/** The Market billing service's response codes; the ordinal is the code. */
public enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/** Codes outside the list are RESULT_ERROR. */
	public static ResponseCode fromCode(int code) {
		ResponseCode[] values = values();
		return code < 0 || code >= values.length ? RESULT_ERROR : values[code];
	}
}

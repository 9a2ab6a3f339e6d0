package syronor.sample.pac.inapp;

/** An order's state in the Market's purchase notice; the ordinal is the purchaseState value. */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED
}

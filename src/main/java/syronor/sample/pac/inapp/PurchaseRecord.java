/*
 * A plain holder for one purchase: its state, item code, order id and timestamp, all public and
 * mutable.
 */
package syronor.sample.pac.inapp;

public final class PurchaseRecord {
	  public PurchaseState product;
	  public String notificationId;
	  public String itemCode;
	  public String orderId;
	  public long timestamp;
	  
	  public PurchaseRecord(PurchaseState product, String itemCode, String orderId, String developerPayload,
			  							long timestamp, String signature)
	  {
	    this.product = product;
	    this.itemCode = itemCode;
	    this.orderId = orderId;
	    this.timestamp = timestamp;
	  }
	}

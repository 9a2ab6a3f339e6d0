/*
 * Holds one shared long constant, NOT_SET, set to -1.
 */
package syronor.sample.pac.inapp;

public final class BillingDefaults {
	  
  public static long NOT_SET = -1L;
  
}

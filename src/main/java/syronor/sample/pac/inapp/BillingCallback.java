/*
 * Base class for the billing listeners held by BillingCallbackDispatcher: subclasses implement the
 * five hooks, and launchIntent starts a flow from a PendingIntent through the given activity. The
 * constructor looks up startIntentSender by reflection once. launchIntent uses that method when it
 * was found and otherwise sends the PendingIntent directly.
 */
package syronor.sample.pac.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.lang.reflect.Method;

public abstract class BillingCallback {
	
	private static final Class[] SEND_PARAM_TYPES =
		new Class[] { IntentSender.class, Intent.class,
					   int.class, int.class, int.class };
	private Method startMethod;
	private final Activity activity;
	/**
	 * This array is reused on every launchIntent call, so calls on one instance must not overlap.
	 */
	private Object[] sendArgs = new Object[5];
	
	public BillingCallback(Activity activity)
	{
	    this.activity = activity;
	    try {
	      this.startMethod =
	        this.activity.getClass()
	          .getMethod("startIntentSender", SEND_PARAM_TYPES);
	    } catch (SecurityException e) {
	        this.startMethod = null;
	    } catch (NoSuchMethodException e) {
	        this.startMethod = null;
	    }
	  }
	
	final void launchIntent(PendingIntent pendingIntent,
							 Intent intent)
	{
	    if (this.startMethod != null) {
	      try {
	        this.sendArgs[0] = pendingIntent.getIntentSender();
	        this.sendArgs[1] = intent;
	        this.sendArgs[2] = Integer.valueOf(0);
	        this.sendArgs[3] = Integer.valueOf(0);
	        this.sendArgs[4] = Integer.valueOf(0);
	        // Zero is passed for the three trailing int arguments. Any failure, including a
	        // rejected invocation, is swallowed and nothing is launched.
	        this.startMethod.invoke(this.activity, this.sendArgs);
	      } catch (Exception ignored) {}
	    } else {
		      try {
		        pendingIntent.send(this.activity, 0, intent);
		      } catch (PendingIntent.CanceledException ignored) {}
		    }
	}
	
	public abstract void onCheckDone(boolean doneFlag);
	public abstract void onFinished();
	public abstract void onPurchaseResult(ResponseCode result);
	public abstract void onRestoreResult(ResponseCode result);
	public abstract void onSupportChecked(boolean supported);
	
}

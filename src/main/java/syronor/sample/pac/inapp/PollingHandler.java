package syronor.sample.pac.inapp;

import android.os.Handler;
import android.os.Message;

public final class PollingHandler extends Handler {
	private syronorBillingV3Act activity;
	private int ticks = 0;
	public PollingHandler(syronorBillingV3Act activity) {
        this.activity = activity;
    }
	public final void stopPolling() {
		removeMessages(0);
	}
	public final void startPolling(long delay) {
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}
	@Override
	public final void handleMessage(Message msg) {
    	// The next tick is armed first, so that a stopPolling() run inside this tick removes it.
    	if( this != null )
    		startPolling(1000L);
    	ticks++;
    	activity.accessInfo();
	  	if( ticks > 30 ){
	    	activity.onTimeout();
	  	}
	}
}

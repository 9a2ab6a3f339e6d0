package syronor.sample.pac.inapp;

import android.os.Handler;
import android.os.Message;

public final class TimeoutHandler extends Handler{
	
	private syronorBillingAct activity;
	private int count = 0;
	
	public TimeoutHandler(syronorBillingAct activity){
		super();
		this.activity = activity;
	}
	
	public final void cancel(){
		removeMessages(0);
	}
	
	public final void schedule(long delay){
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), delay);
	}
	
	@Override
	public final void handleMessage(Message msg){
		// The next tick is armed first, so that a cancel() run inside this tick removes it.
		if (this != null){
			schedule(1000);
		}
		count++;
		activity.startPayment();
		if (count > 30){
			activity.onTimeout();
		}
	}
}

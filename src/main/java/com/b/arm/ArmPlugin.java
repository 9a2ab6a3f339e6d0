package com.b.arm;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.b.arm.aidl.IArmService;

/**
 * T store licence check (ARM): binds the market's ARM service, sends the app's licence request and
 * calls the listener back on the UI thread with result 1 (licensed), 3 (the market must be
 * updated) or 20 (failed, also when the service cannot be bound).
 */
public final class ArmPlugin {
	static final String TAG = "ArmPlugin";
	static final String MARKET_PACKAGE = "com.b.market";
	static Context context;
	static ServiceConnection connection;
	static IArmService service;

	IBinder binder;
	final String request;
	int result;
	private final Runnable listener;

	public ArmPlugin(Context context, String appId, Runnable listener) {
		ArmPlugin.context = context;
		this.request = appId;
		this.listener = listener;
	}

	public final int getResult() {
		return result;
	}

	public final void run() {
		connection = new ArmServiceConnection(this);
		Intent intent = new Intent(IArmService.class.getName());
		intent.setPackage(MARKET_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			ArmLog.log(TAG, "ARM service not found");
			result = 20;
			onTaskFinished();
		}
	}

	// "" (the same literal the task compares with) when there is no app id to ask about
	static String getRequest(ArmPlugin plugin, String appId) {
		if (appId == null || appId.length() == 0) {
			return "";
		}
		return "ARM_LICENSE_CHECK:" + appId;
	}

	static int sendRequest(ArmPlugin plugin, String request) {
		if (service == null) {
			return -1;
		}
		try {
			return service.processRequest(request);
		} catch (RemoteException e) {
			return -1;
		}
	}

	// the service's code is the result: 1 licensed, any other a refusal
	static int getProcessResponse(ArmPlugin plugin, int code) {
		ArmLog.log(TAG, "ARM response " + code);
		return code;
	}

	final void onTaskFinished() {
		listener.run();
	}
}

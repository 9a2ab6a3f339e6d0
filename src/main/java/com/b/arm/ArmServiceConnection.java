package com.b.arm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the market's ARM service: once bound, the request runs in an ArmServiceTask.
 */
final class ArmServiceConnection implements ServiceConnection {
	final ArmPlugin plugin;

	ArmServiceConnection(ArmPlugin plugin) {
		this.plugin = plugin;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		plugin.binder = binder;
		new ArmServiceTask(this).execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		ArmPlugin.service = null;
	}
}

/*
 * Manages the binding to the market's authorization service and queues license requests. bind
 * checks that the market package is installed, starts and binds its service, and moves the state
 * to CONNECTING. authorizeLicense posts an AuthorizeRunnable on the handler. That runnable sends
 * the request at once if the service is bound, parks it on the AuthServiceConnection while
 * connecting, and otherwise reports -99. unbind clears the service, listener, pending request and
 * state.
 */
package com.lanretix.market.alml.auth;

import market.alml.client.listener.MarketResultListener;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;

import com.lanretix.market.alml.service.IAppAuthorizeService;
import com.lanretix.market.alml.service.IAppAuthorizeServiceCallback$Stub;

public final class AuthorizeManager extends MarketAppChecker {

	static final Object lock = new Object();
	
	private Context context;
	private boolean bound = false;
	IAppAuthorizeService service;
	ConnectionState state = ConnectionState.DISCONNECT; //DISCONNECT, CONNECTING, CONNECTED
	ServiceConnection connection = new AuthServiceConnection(this);
	IAppAuthorizeServiceCallback$Stub callback = new AuthorizeCallback(this);
	static AuthResultListener listener; 

	/**
	 * Uses the Looper of the thread that creates the manager, so queued requests run on that
	 * thread; creating the manager on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();

	public final int bind(Context context) {
		this.context = context;
		boolean bindResult;
		try {
			if (!isMarketInstalled(context)) {
				return -1;
			}

			context.startService(marketServiceIntent());

			// CONNECTED or CONNECTING is left as it is, so a repeated bind does not downgrade a
			// live connection.
			if ( ConnectionState.DISCONNECT == this.state ) {
				this.state = ConnectionState.CONNECTING;
			}

			bindResult = context.bindService(marketServiceIntent(), this.connection,
										Context.BIND_AUTO_CREATE);
			this.bound = true;

		} catch (SecurityException e) {
			this.state = ConnectionState.DISCONNECT;
			return -2;

		}

		if (!bindResult) {
			this.state = ConnectionState.DISCONNECT;
		}

		// Return codes: 0 bound, -1 market not installed, -2 SecurityException, -99 bindService
		// returned false.
		return bindResult ? 0 : -99;
	}

	private static Intent marketServiceIntent() {
		Intent intent = new Intent(IAppAuthorizeService.class.getName());
		intent.setPackage("com.lanretix.market");
		return intent;
	}

	public final void unbind() {
		if (bound) {
			context.unbindService(connection);
			service = null;
			listener = null;
			pendingResult = null;
			pendingReceipt = null;
			pendingToken = null;

			((AuthServiceConnection) this.connection).setPendingRequest(null);
			bound = false;
			state = ConnectionState.DISCONNECT;
		}
	}


	public final void authorizeLicense(String licenseKey, AuthResultListener listener, String extraData) {
		if (listener != null) {
			AuthRequest request = new AuthRequest(this, listener, licenseKey, extraData);
			handler.post(new AuthorizeRunnable(this, request));

		} else {
			// 입력받은 listener가 null 경우 예외
			throw new NullPointerException();

		}
	}


	public final void clearLocalCache(Context context) {
		if (service != null) {
			try {
				service.clearCache(context.getPackageName());
			} catch (DeadObjectException e) {
			} catch (RemoteException e) {
			}
		}
	}

	private static MarketResultListener pendingResult;
	private static MarketResultListener pendingReceipt;
	private static MarketResultListener pendingToken;
}

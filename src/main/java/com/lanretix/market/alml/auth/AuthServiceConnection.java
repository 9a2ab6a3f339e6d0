package com.lanretix.market.alml.auth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanretix.market.alml.service.IAppAuthorizeService$Stub;

public final class AuthServiceConnection implements ServiceConnection 
{
	/**
	 * Single slot for a request parked while connecting.
	 */
	private AuthRequest request;
	private AuthorizeManager owner;

	public AuthServiceConnection(AuthorizeManager manager) {
		owner = manager;
	}

	public final void setPendingRequest(AuthRequest request) {
		this.request = request;
	}

	public final void onServiceConnected(ComponentName name, 
										 IBinder binder) 
	{
		synchronized (AuthorizeManager.lock) {
			
			// AMC 서비스와 MARKET 간에 binding 이후 작업 - step0. 연결을 시작합니다.
			owner.state = ConnectionState.CONNECTING;	
			// A null interface fails any parked request with -99 and leaves the state at
			// DISCONNECT.
			owner.service = IAppAuthorizeService$Stub.asInterface(binder);
			
			if (owner.service == null) {
				if (request != null) {
					// pending 처리된 AuthRequest에 에러를 알린다.
					request.notifyError(-99);
				}
				
				// AMC 서비스와 MARKET 간에 binding 이후 작업 - 실패한 경우 상태 DISCONNECT 처리
				owner.state = ConnectionState.DISCONNECT;
				
			}else{
				// AMC 서비스와 MARKET 간에 binding 이후 작업 - 완료
				owner.state = ConnectionState.CONNECTED;
				
				// The parked request is not cleared after sending, so a later disconnect still
				// notifies it with -98.
				if(request != null){
					request.authorizeLicense();
				}
				
			}
		}
	}

	/**
	 * Runs without the lock. -98 marks a dropped connection, as distinct from -99 failures.
	 */
	public final void onServiceDisconnected(ComponentName name) 
	{

		// MARKET이 중간에 죽었을 경우 listener에 에러를 알린다.
		if (request != null) {
			request.notifyError(-98);
		}
		owner.service = null;
		owner.state = ConnectionState.DISCONNECT;
	}
}

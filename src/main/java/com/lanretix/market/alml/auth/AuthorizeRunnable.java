package com.lanretix.market.alml.auth;

final class AuthorizeRunnable implements Runnable {
	private AuthorizeManager owner;
	private final AuthRequest request;

	AuthorizeRunnable(AuthorizeManager manager, AuthRequest request) {
		owner = manager;
		this.request = request;
	}

	// 라이선스 인증 요청 실행
	public final void run() {
		
		// Holds the same lock as onServiceConnected, so a parked request is picked up once the
		// connection completes.
		synchronized (AuthorizeManager.lock) {
			
			// 입력받은 listener를 등록
			request.registerListener();
			
			if (owner.service != null) {
				request.authorizeLicense();
			
			} else if ((owner.service == null) && (ConnectionState.CONNECTING == owner.state)) {
				// AMC와 binding이 아직 이루어지지 않은 상태에서 해당 요청이 바로 수행되지 않고 pending처리된 경우(binding 완료되면 수행될 것임)
				AuthServiceConnection serviceConnection = (AuthServiceConnection) owner.connection;
				// There is only one pending slot, so a newer request replaces an older one.
				serviceConnection.setPendingRequest(request);

			} else {
				//AuthRequest.notifyError() 함수 호출로 listener에 에러를 알린다.
				request.notifyError(-99);
				// Neither connected nor connecting: the error is reported as -99 and the state is
				// reset.
				owner.state = ConnectionState.DISCONNECT;
			}
		}
		
	}

}

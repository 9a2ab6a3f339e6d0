/*
 * Binder callback that the market service calls with results. Only the license authorization
 * result is forwarded, to the static AuthorizeManager.listener when one is registered; the other
 * result methods accept their arguments and forward nothing. The manager passed to the constructor
 * is not kept.
 */
package com.lanretix.market.alml.auth;

import com.lanretix.market.alml.service.IAppAuthorizeServiceCallback$Stub;

import java.util.Map;

final class AuthorizeCallback extends IAppAuthorizeServiceCallback$Stub {
	AuthorizeCallback(AuthorizeManager manager) {	}
	
	/**
	 * The hash and info strings are dropped; the listener receives only the result code and
	 * extras.
	 */
	public final void onAuthorizeLicenseResult(int result, String hash, String info, Map extras) {
		if(AuthorizeManager.listener != null){
			AuthorizeManager.listener.onResult(result, extras);
		}
	}
	
	public final void onConfirmReceiptResult(int result, String info, String hash, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onGetAuOneTokenResult(int result, String info, String hash, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onGetEZNumberResult(int result, String info, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onIssueReceiptResult(int result, String info, String hash, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onJoinMonthlyAccountResult(int result, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onResignMonthlyAccountResult(int result, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onSetItemValidityResult(int result, Map extras) {
		
		if(null != null){
			
		}
	}

	public final void onUpdateReceiptResult(int result, String info, String hash, Map extras) {
		
		if(null != null){
			
		}
	}
}

/*
 * Each method takes the result code first, then its strings and the extras map, in the order
 * IAppAuthorizeServiceCallback$Stub reads them from the parcel. Its transaction code is
 * FIRST_CALL_TRANSACTION plus the method's position, 0 to 8.
 */
package com.lanretix.market.alml.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Results the au Market's licence service sends back to the app.
 */
public interface IAppAuthorizeServiceCallback extends IInterface {
	void onAuthorizeLicenseResult(int result, String hash, String info, Map extras) throws RemoteException;

	void onConfirmReceiptResult(int result, String info, String hash, Map extras) throws RemoteException;

	void onGetAuOneTokenResult(int result, String info, String hash, Map extras) throws RemoteException;

	/**
	 * Only one string follows the result code here, so the stub reads a single string before the
	 * map.
	 */
	void onGetEZNumberResult(int result, String info, Map extras) throws RemoteException;

	void onIssueReceiptResult(int result, String info, String hash, Map extras) throws RemoteException;

	void onJoinMonthlyAccountResult(int result, Map extras) throws RemoteException;

	void onResignMonthlyAccountResult(int result, Map extras) throws RemoteException;

	void onSetItemValidityResult(int result, Map extras) throws RemoteException;

	void onUpdateReceiptResult(int result, String info, String hash, Map extras) throws RemoteException;
}

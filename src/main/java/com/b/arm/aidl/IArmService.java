/*
 * Binder interface with one call that sends a string request and returns an int.
 */
package com.b.arm.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IArmService extends IInterface {
	public int processRequest(String str) throws RemoteException;
}

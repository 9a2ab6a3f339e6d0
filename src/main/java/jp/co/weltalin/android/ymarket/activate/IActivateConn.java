package jp.co.weltalin.android.ymarket.activate;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The market's activation connection, as ActivateConnStub dispatches it (transaction codes 1 to 7).
 */
public interface IActivateConn extends IInterface {
	int a() throws RemoteException;

	int b() throws RemoteException;

	int a(boolean flag, byte[] buffer) throws RemoteException;

	int a(int id, byte[] data, int length) throws RemoteException;

	int a(int id) throws RemoteException;

	int b(int id) throws RemoteException;

	void c() throws RemoteException;
}

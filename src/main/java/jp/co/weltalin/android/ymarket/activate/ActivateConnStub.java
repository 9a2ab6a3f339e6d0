/*
 * Server-side Binder stub that unpacks incoming transactions for the activation interface and
 * hands each one to an abstract method that a subclass implements. For every numbered call,
 * onTransact checks the interface token and reads the arguments from the request parcel in a fixed
 * order. It then calls the method and writes a no-exception marker followed by the result. Codes
 * it does not recognise go to the Binder superclass.
 */
package jp.co.weltalin.android.ymarket.activate;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ActivateConnStub extends Binder implements IActivateConn {
    public ActivateConnStub() {
        // Registers this object under the descriptor, so a queryLocalInterface lookup with the
        // same descriptor inside this process returns this instance and skips marshalling.
        attachInterface(this, "jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {

            case 1: {
                // enforceInterface fails the call when the caller wrote a different descriptor, so
                // the caller must write the token before any argument.
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int _result = a();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 2: {
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int _result = b();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 3: {
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                boolean arg0;
                // Booleans travel as ints: any nonzero value reads as true.
                arg0 = data.readInt()!=0;
                int length;
                length = data.readInt();
                byte[] arg1;
                // 負の長さは null 配列を表す
                if (length<0) { arg1 = null; } else { arg1 = new byte[length]; }
                // Only the array's length comes from the caller; whatever the method stores in it
                // is written back after the result. For example, a length of 16 sends sixteen
                // bytes back, and a negative length sends back a null array.
                int _result = a(arg0, arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                reply.writeByteArray(arg1);
                return true;
            }

            case 4: {
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int arg0;
                byte[] arg1;
                int arg2;
                arg0 = data.readInt();
                // createByteArray reads a length-prefixed array, so the caller must write the
                // first int, then the array, then the second int in exactly this order.
                arg1 = data.createByteArray();
                arg2 = data.readInt();
                int _result = a(arg0, arg1, arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 5: {
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int arg0;
                arg0 = data.readInt();
                int _result = a(arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 6: {
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                int arg0;
                arg0 = data.readInt();
                int _result = b(arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case 7: {
                data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                c();
                reply.writeNoException();
                // c returns nothing, so a fixed 0 goes where the other calls put their result.
                reply.writeInt(0);
                return true;
            }

            // The descriptor query is answered with the descriptor string alone, with no token
            // check and no no-exception marker.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
                return true;

        }
        return super.onTransact(code, data, reply, flags);
    }
}

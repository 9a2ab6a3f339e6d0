/*
 * Carries one license authorization request and sends it to the bound market service through the
 * manager's shared callback. registerListener stores the listener in the static
 * AuthorizeManager.listener, where the callback delivers results. Errors go straight to this
 * request's listener with a null map.
 */
package com.lanretix.market.alml.auth;

import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.Map;

public class AuthRequest {
   final AuthorizeManager manager;
   private final AuthResultListener listener;
   private final String licenseKey;
   private final String extraData;

   AuthRequest(AuthorizeManager authManager, AuthResultListener authResultListener, String licenseKey, String extraData) {
      this.manager = authManager;
      this.listener = authResultListener;
      this.licenseKey = licenseKey;
      this.extraData = extraData;
   }

   public void registerListener() {
      AuthorizeManager.listener = this.listener;
   }

   public void notifyError(int errorCode) {
      this.listener.onResult(errorCode, (Map)null);
   }

   public void authorizeLicense() {
      try {
         this.manager.service.authorizeLicenseNoCache(this.licenseKey, this.manager.callback, this.extraData);
      } catch (DeadObjectException e) {
         // A dead binder also marks the manager as disconnected; other remote errors leave the
         // state unchanged.
         this.notifyError(-99);
         this.manager.state = ConnectionState.DISCONNECT;
      } catch (RemoteException e) {
         this.notifyError(-99);
      }

   }
}

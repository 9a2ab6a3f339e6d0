/*
 * Confirm-button listener for a purchase dialog: it opens a spinner ProgressDialog on the
 * activity, logs the item, and asks the activity's purchaser to start billing for itemId. The
 * dialog is kept in the activity's progressDialog field, where PurchaseCallback dismisses it when
 * billing finishes with no update.
 */
package syronor.togabito;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

        /**
         * ダイアログクリック時処理。
         */
        final class PurchaseClickListener implements DialogInterface.OnClickListener {
        	private NovelGameActivity  acti;
            private final String itemId;
            
            PurchaseClickListener(NovelGameActivity item, String itemId) {
                acti = item;            	
                this.itemId = itemId;
            }
            
            public final void onClick(final DialogInterface dialog, final int type) {
                   Log.d("", "購入開始"+this.itemId);
                   // Replaces any earlier dialog reference on the activity, so only the newest
                   // dialog can be dismissed later.
                   acti.progressDialog = new ProgressDialog(acti);
                   acti.progressDialog.setMessage("ネットワーク接続中...");
                   // スタイル円スピン
                   acti.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
                   // 表示
                   acti.progressDialog.show();
                   if(itemId != null){
                       Log.d("NovelGameActivity:buyDialog", itemId);
                   }
                   acti.purchaser.startBilling(itemId);             
            }
        }

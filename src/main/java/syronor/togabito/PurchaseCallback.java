/*
 * Billing listener built on PaymentChecker that sends each billing result to NovelGameActivity. An
 * item list goes to handlePurchaseSuccess and an error goes to handlePurchaseError. A finish with
 * nothing new shows a message and dismisses the progress dialog that PurchaseClickListener opened.
 * Every override does this local work first and then calls the superclass method.
 */
package syronor.togabito;

import android.app.Activity;

import syronor.sample.billing.PaymentChecker;

/**
 * 購入情報受信リスナー。
 *
 */
final class PurchaseCallback extends PaymentChecker {
    
    /**
     * コンストラクタ。
     * @param activity メインActivity
     */
    PurchaseCallback(NovelGameActivity activity, Activity parent, String syronorId) {
       super(parent, syronorId);
       gameActivity = activity;
    }
    private NovelGameActivity gameActivity;
        
    @Override
    public final void onFinished() {
      NovelGameActivity.showMessage("購入情報に更新はありません");
      // Null when no purchase click has created a dialog yet.
      if(gameActivity.progressDialog != null) {
        gameActivity.progressDialog.dismiss();        
      }
        super.onFinished();        
    }
    
    @Override
    public final void onItemsReceived(final int requestCode, final String[] responseCodes,
            final String purchaseDatas, final String[] signatures) {
        NovelGameActivity.handlePurchaseSuccess(gameActivity, requestCode, responseCodes, purchaseDatas, signatures);
        super.onItemsReceived(requestCode,responseCodes,purchaseDatas,signatures); 
    }

    @Override
    public final void onError(String msg) {
      NovelGameActivity.handlePurchaseError(gameActivity, msg);
      super.onError(msg);
    }

}

package syronor.sample.pac.inapp;

import android.content.Context;

import syronor.sample.billing.PaymentChecker;

final class ItemFetchTask extends PaymentChecker {
    
    private syronorBillingV3Act activity;

    ItemFetchTask(syronorBillingV3Act a, Context context, String url, boolean onStart) {
        super(context, url, false);
        activity = a;
    }

    @Override
    public final void onError(String result) {
        activity.handleItemList(result);
    }
}

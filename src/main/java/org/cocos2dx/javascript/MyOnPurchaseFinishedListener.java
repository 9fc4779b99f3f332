/*
 * Forwards purchase results to the JavaScript side through AppActivity.runJSCode. Each purchase in
 * a successful batch is logged and sent on its own with its JSON, and a failure sends one fail
 * event with no data.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

import pay.util.GooglePlayUtil;

class MyOnPurchaseFinishedListener implements GooglePlayUtil.OnPurchaseFinishedListener {
    public void onPurchError() {
    }

    public void onPurchaseFail(int responseCode) {
        AppActivity.runJSCode("GP_PAY_FAIL",null);
    }

    public void onPurchaseSuccess(List<Purchase> purchases) {
        for(int i=0;i<purchases.size();i++){
            String originalJson=purchases.get(i).getOriginalJson();
            Log.d("onPurchaseSuccessData",originalJson);
            AppActivity.runJSCode("GP_PAY_SUCCESS",originalJson);
        }
    }
}

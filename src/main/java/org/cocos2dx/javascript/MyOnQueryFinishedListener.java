/*
 * Receives product-detail query results from GooglePlayUtil but takes no action on success,
 * failure or error.
 */
package org.cocos2dx.javascript;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import pay.util.GooglePlayUtil;

class MyOnQueryFinishedListener implements GooglePlayUtil.OnQueryFinishedListener {
    public void onQueryError() {
    }

    public void onQueryFail(int responseCode) {
    }

    public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
    }
}

/*
 * Wraps the Play Billing client in a single process-wide instance that keeps the client, the
 * connection flag and the result listeners in static fields. Callers get the instance, call init
 * with an activity, set listeners and then call build. Build creates the client once and either
 * connects or, when already connected, queries product details and owned one-time purchases. After
 * a successful setup the same queries run on their own, and purchases launch the billing flow from
 * the stored activity and report through the purchase listener. While auto-consume is on, every
 * newly completed purchase and every owned one-time purchase found by a query is consumed.
 */
package pay.util;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;

public class GooglePlayUtil {
    /**
     * Only init sets this, and purchaseInApp and purchaseSubs launch the billing flow with it, so
     * init must run before any purchase.
     */
    private Activity activity;
    /**
     * The constructor is private, so this is the only instance, and every chained setter returns
     * it.
     */
    private static final GooglePlayUtil mGooglePlayUtil = new GooglePlayUtil();

    public static GooglePlayUtil getInstance() {
        return mGooglePlayUtil;
    }

    public GooglePlayUtil init(Activity activity) {
        this.activity = activity;
        return mGooglePlayUtil;
    }

    public GooglePlayUtil build() {
        // Double-checked creation builds the client once from the application context and
        // registers the purchases-updated listener, which then receives the result of every
        // billing flow.
        if (mBillingClient == null) {
            synchronized (mGooglePlayUtil) {
                if (mBillingClient == null) {
                    mBillingClient =
                            BillingClient.newBuilder(AppActivity.getContext())
                                    .setListener(mGooglePlayUtil.new MyPurchasesUpdatedListener())
                                    .build();
                }
            }
        }

        // When not connected this starts a connection whose success callback runs the same three
        // refreshes. Otherwise the refreshes run at once, so each build call refreshes the
        // catalogue exactly once.
        synchronized (mGooglePlayUtil) {
            if(!mIsServiceConnected) {
                mGooglePlayUtil.startConnection();
            }
            else{
                mGooglePlayUtil.queryInventoryInApp();
                mGooglePlayUtil.queryInventorySubs();
                mGooglePlayUtil.queryPurchasesInApp();
            }
        }

        return mGooglePlayUtil;
    }

    /**
     * Success delivers the details list, error means the client was never built, and fail carries
     * any non-OK billing response code.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(List<SkuDetails> skuDetailsList);

        void onQueryError();

        void onQueryFail(int responseCode);
    }

    /**
     * Error is reported when a purchase is requested while disconnected, and fail carries any
     * non-OK response code, such as a user cancellation.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchError();

        void onPurchaseFail(int responseCode);
    }

    /**
     * Fail carries the setup response code, and error signals a later service disconnect.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupError();

        void onSetupFail(int responseCode);
    }


    /**
     * Holds the listener that was current when the query was issued, so replacing or clearing
     * listeners later does not redirect a query already in flight.
     */
    private class MySkuDetailsResponseListener implements SkuDetailsResponseListener {
        private OnQueryFinishedListener mOnQueryFinishedListener;

        public MySkuDetailsResponseListener(OnQueryFinishedListener mOnQueryFinishedListener) {
            this.mOnQueryFinishedListener = mOnQueryFinishedListener;
        }

        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
            if (mOnQueryFinishedListener == null) return;
            // An OK code with a null list counts as failure, and the listener then receives the OK
            // code itself.
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                mOnQueryFinishedListener.onQuerySuccess(skuDetailsList);
            } else {
                mOnQueryFinishedListener.onQueryFail(responseCode);
            }
        }
    }

    private class MyConsumeResponseListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
        }
    }

    private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            // This early return comes before consumption, so without a purchase listener nothing
            // is consumed either.
            if (mOnPurchaseFinishedListener == null) return;
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                // Consumption is only started here and finishes asynchronously, so the success
                // callback runs before the purchases are actually consumed.
                if (isAutoConsumeAsync) {
                    for (Purchase purchase : purchases) {
                        String sku = purchase.getSku();
                        getSkuType(sku);
                        consumeAsync(purchase.getPurchaseToken());
                    }
                }
                mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
            } else {
                mOnPurchaseFinishedListener.onPurchaseFail(responseCode);
            }
        }
    }







    /**
     * These strings are the Play Billing SKU types passed to setType and queryPurchases, and they
     * select which product list is used.
     */
    public static final String BILLING_TYPE_SUBS = "subs";
    public static final String BILLING_TYPE_INAPP = "inapp";

    /**
     * Null until build runs, and every method that touches it first checks for null or the
     * connection flag.
     */
    private static BillingClient mBillingClient;

    private static OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private static OnQueryFinishedListener mOnQueryFinishedListener;
    private static OnPurchaseFinishedListener mOnPurchaseFinishedListener;

    /**
     * Becomes true only after a setup reports OK, and returns to false on setup failure or
     * disconnect. Queries and purchases check it and start a reconnect when it is false.
     */
    private static boolean mIsServiceConnected;

    private GooglePlayUtil() {
    }

    /**
     * The array order defines the positions used by the position lookups: "iap.6k" is 0 and
     * "iap.648k" is 6, and the trailing comma adds no element.
     */
    private String[] inAppSKUS = {"iap.6k","iap.18k","iap.68k","iap.128k","iap.198k","iap.348k","iap.648k",};
    /**
     * Positions 0 to 2, in the order shown.
     */
    private String[] subsSKUS = {"weekly_a","monthly_a","yearly_a"};

    //启动连接
    public void startConnection() {
        // Each call registers a new state listener, and the result arrives later on the callback,
        // not when this method returns.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // The connected flag is set before the queries run, because they pass through
                // executeServiceRequest, which would otherwise just reconnect.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    queryInventoryInApp();
                    queryInventorySubs();
                    queryPurchasesInApp();

                    if (mOnStartSetupFinishedListener != null) {
                        mOnStartSetupFinishedListener.onSetupSuccess();
                    }

                } else {
                    // A failed setup leaves the helper disconnected, so the next query or purchase
                    // starts another connection attempt.
                    mIsServiceConnected = false;
                    if (mOnStartSetupFinishedListener != null) {
                        mOnStartSetupFinishedListener.onSetupFail(billingResponseCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                if (mOnStartSetupFinishedListener != null) {
                    mOnStartSetupFinishedListener.onSetupError();
                }
            }
        });
    }

    public void queryInventoryInApp() {
        queryInventory(BILLING_TYPE_INAPP);
    }

    public void queryInventorySubs() {
        queryInventory(BILLING_TYPE_SUBS);
    }

    //查询商品库存
    private void queryInventory(String skuType) {
        // When disconnected, the request is dropped rather than queued, and only the refresh after
        // a successful reconnect repeats these queries.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                if (mBillingClient == null) {
                    if (mOnQueryFinishedListener != null)
                        mOnQueryFinishedListener.onQueryError();
                    return;
                }

                List<String> skuList = new ArrayList<>();
                // Any other type leaves the list empty.
                if (skuType.equals(BILLING_TYPE_INAPP)) {
                    for (String sku : inAppSKUS) {
                        skuList.add(sku);
                    }
                } else if (skuType.equals(BILLING_TYPE_SUBS)) {
                    for (String sku : subsSKUS) {
                        skuList.add(sku);
                    }
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                // The response goes to a wrapper holding the current query listener, and the
                // wrapper reports success or fail.
                mBillingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(mOnQueryFinishedListener));       // 设置 SKU 详细信息响应监听器
            }
        });
    }

    //购买单个商品，内购
    public void purchaseInApp(String sku) {
        purchase(this.activity, sku, BILLING_TYPE_INAPP);
    }

    //订阅商品
    public void purchaseSubs(String sku) {
        purchase(this.activity, sku, BILLING_TYPE_SUBS);
    }

    private void purchase(Activity activity, String sku, String billingType) {
        // When connected, this only launches the flow, and the outcome arrives later in
        // MyPurchasesUpdatedListener.
        if (mIsServiceConnected) {
            if (mBillingClient == null) {
                if (mOnPurchaseFinishedListener != null)
                    mOnPurchaseFinishedListener.onPurchError();
            }

            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                    .setSku(sku)
                    .setType(billingType)
                    .build();
            mBillingClient.launchBillingFlow(this.activity, purchaseParams);

        } else {
            // When disconnected, the caller gets onPurchError at once and a reconnect starts, but
            // the purchase is not retried, so it must be requested again.
            if (mOnPurchaseFinishedListener != null)
                mOnPurchaseFinishedListener.onPurchError();
            startConnection();
        }

    }

    /**
     * This is skipped silently before build, and consumption results are not passed to any
     * listener.
     */
    public void consumeAsync(String purchaseToken) {
        if(mBillingClient==null){
            return;
        }
        mBillingClient.consumeAsync(purchaseToken, new MyConsumeResponseListener());
    }

    public List<Purchase> queryPurchasesInApp() {
        return queryPurchases(BILLING_TYPE_INAPP);
    }

    public List<Purchase> queryPurchasesSubs() {
        return queryPurchases(BILLING_TYPE_SUBS);
    }

    //Google play 购物车中的商品
    private List<Purchase> queryPurchases(String billingType) {
        // Returns null when the client is missing, when disconnected (after starting a reconnect)
        // or when the response is not OK; otherwise it returns the list from the synchronous query
        // directly.
        if (mBillingClient == null) {
            return null;
        }
        List<Purchase> purchases = null;
        if (!mIsServiceConnected) {
            startConnection();
        } else {
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(billingType);
            if (purchasesResult != null && purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                purchases = purchasesResult.getPurchasesList();
                // Only one-time purchases are consumed here, and subscriptions are returned
                // untouched.
                if (isAutoConsumeAsync && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (billingType.equals(BILLING_TYPE_INAPP)) {
                            consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
            }
        }
        return purchases;
    }


    public int getPurchasesSizeSubs() {
        List<Purchase> purchases = queryPurchasesSubs();
        if (purchases != null) {
            return purchases.size();
        } else {
            // -1 marks an unavailable query, kept distinct from 0 owned subscriptions.
            return -1;
        }
    }

    public int getSubsPositionBySku(String sku) {
        return this.getPositionBySku(sku, BILLING_TYPE_SUBS);
    }

    public int getInAppPositionBySku(String sku) {
        return this.getPositionBySku(sku, BILLING_TYPE_INAPP);
    }

    /**
     * The search is linear, for example "monthly_a" with the subs type returns 1, while an unknown
     * SKU, a SKU under the wrong type, or an unknown type returns -1.
     */
    private int getPositionBySku(String sku, String skuType) {
        int position = 0;
        if (skuType.equals(BILLING_TYPE_INAPP)) {
            for (String s : inAppSKUS) {
                if (s.equals(sku)) {
                    return position;
                }
                position++;
            }
        } else if (skuType.equals(BILLING_TYPE_SUBS)) {
            for (String s : subsSKUS) {
                if (s.equals(sku)) {
                    return position;
                }
                position++;
            }
        }
        return -1;
    }

    /**
     * When disconnected, the runnable is discarded and a connection attempt starts instead.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            //尝试重新连接
            startConnection();
        }
    }

    /**
     * This is the inverse of getSubsPositionBySku, and any index outside 0 to 2 returns null.
     */
    public String getSubsSkuByPosition(int position) {
        if (position < 0 || position >= subsSKUS.length) {
            return null;
        } else {
            return subsSKUS[position];
        }
    }

    public String getInAppSkuByPosition(int position) {
        if (position < 0 || position >= inAppSKUS.length) {
            return null;
        } else {
            return inAppSKUS[position];
        }
    }

    /**
     * The in-app list is checked first, and a SKU in neither list gives null.
     */
    private String getSkuType(String sku) {
        if(Arrays.asList(inAppSKUS).contains(sku)){
            return BILLING_TYPE_INAPP;
        }
        else if(Arrays.asList(subsSKUS).contains(sku)){
            return BILLING_TYPE_SUBS;
        }
        else{
            return null;
        }
    }

    /**
     * Because the listener is stored in a static field, it applies to every later query. Queries
     * already issued keep the listener they captured.
     */
    public GooglePlayUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
        return mGooglePlayUtil;
    }

    public GooglePlayUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return mGooglePlayUtil;
    }

    public OnStartSetupFinishedListener getOnStartSetupFinishedListener() {
        return mOnStartSetupFinishedListener;
    }

    public GooglePlayUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return mGooglePlayUtil;
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    public boolean isAutoConsumeAsync() {
        return isAutoConsumeAsync;
    }

    /**
     * Because there is only one instance, this switch changes consumption behaviour for all
     * purchases and queries from then on.
     */
    public void setIsAutoConsumeAsync(boolean isAutoConsumeAsync) {
        this.isAutoConsumeAsync = isAutoConsumeAsync;
    }

    /**
     * Defaults to true, so purchases are consumed unless a caller turns this off.
     */
    private boolean isAutoConsumeAsync = true;

    /**
     * After this, every callback is skipped by its null check, which also skips consumption in
     * onPurchasesUpdated, while queries already in flight still reach the listeners they captured.
     */
    public static void cleanListener() {
        mOnPurchaseFinishedListener = null;
        mOnQueryFinishedListener = null;
        mOnStartSetupFinishedListener = null;
    }
}

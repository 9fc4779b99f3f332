/*
 * Tests the billing helper by swapping a scripted BillingClient into its private static client.
 * Launch.start first connects with the default client, which answers setup OK, lists the catalogue
 * and reports each purchase as cancelled; paidStore then installs a TestStore that reuses that
 * client's purchase listener, so its purchases reach the helper's own handler. Recorder logs
 * listener calls in order.
 */
package pay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import org.cocos2dx.javascript.Launch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayUtilTest {
    private static final int OK = BillingClient.BillingResponse.OK;

    /** A store as tests set it: what it sells is paid for, what it owns, or how its connection ends. */
    static class TestStore extends BillingClient {
        /**
         * queryPurchases returns this very list for any SKU type, so tests can compare the
         * helper's result with it.
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Tokens handed to consumeAsync, in order; the ConsumeResponseListener is never called
         * back.
         */
        final List<String> consumed = new ArrayList<>();
        Integer setupResponse = OK; // null: the connection is lost
        /**
         * Stays null when no flow was launched.
         */
        BillingFlowParams launched;

        TestStore(PurchasesUpdatedListener listener) {
            super(listener);
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Calls back synchronously, so a test can check the outcome right after
            // startConnection.
            if (setupResponse == null) listener.onBillingServiceDisconnected();
            else listener.onBillingSetupFinished(setupResponse);
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            launched = params;
            // Reports the purchase at once for the SKU just launched: iap.18k gives a purchase
            // whose token is token:iap.18k.
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase(params.getSku())));
            return OK;
        }

        @Override
        public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
            consumed.add(purchaseToken);
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // skuType is ignored, so in-app and subs queries both get the owned list.
            return new Purchase.PurchasesResult(OK, owned);
        }
    }

    /** Writes down what each listener is told. */
    static class Recorder extends ArrayList<String> implements GooglePlayUtil.OnStartSetupFinishedListener,
            GooglePlayUtil.OnQueryFinishedListener, GooglePlayUtil.OnPurchaseFinishedListener {
        public void onSetupSuccess() {
            add("setup success");
        }

        public void onSetupError() {
            add("setup error");
        }

        public void onSetupFail(int responseCode) {
            add("setup fail " + responseCode);
        }

        public void onQuerySuccess(List<SkuDetails> list) {
            for (SkuDetails details : list) add(details.getType() + ":" + details.getSku());
        }

        public void onQueryError() {
            add("query error");
        }

        public void onQueryFail(int responseCode) {
            add("query fail " + responseCode);
        }

        public void onPurchaseSuccess(List<Purchase> purchases) {
            add("purchase success");
        }

        public void onPurchError() {
            add("purchase error");
        }

        public void onPurchaseFail(int responseCode) {
            add("purchase fail " + responseCode);
        }
    }

    private final Recorder recorder = new Recorder();
    private GooglePlayUtil util;

    @Before
    public void launch() throws Exception {
        Launch.start();
        util = GooglePlayUtil.getInstance();
    }

    private static Purchase purchase(String sku) {
        try {
            // The JSON is built by concatenation, so a SKU must contain no quote; the token
            // token:<sku> lets tests tell which item was consumed.
            return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token:" + sku + "\"}", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static TestStore paidStore() throws Exception {
        // Must run after Launch.start: with no client set, reading the instance field throws.
        Field client = Launch.field(GooglePlayUtil.class, "mBillingClient");
        Object listener = Launch.field(BillingClient.class, "listener").get(client.get(null));
        TestStore store = new TestStore((PurchasesUpdatedListener) listener);
        // The connection flag from the launch is kept, so the helper uses this store without
        // reconnecting.
        client.set(null, store);
        return store;
    }

    @Test
    public void launchConnectsAndTheCataloguesReachTheQueryListener() {
        // The recorder gets entries only because build() runs again after it is set, and the
        // default client returns one SkuDetails per requested SKU.
        util.setOnQueryFinishedListener(recorder).build();

        assertTrue(util.isServiceConnected());
        // Seven in-app items, then three subscriptions, in the order the position lookups below
        // rely on.
        assertEquals(Arrays.asList("inapp:iap.6k", "inapp:iap.18k", "inapp:iap.68k", "inapp:iap.128k",
                "inapp:iap.198k", "inapp:iap.348k", "inapp:iap.648k",
                "subs:weekly_a", "subs:monthly_a", "subs:yearly_a"), recorder);
    }

    @Test
    public void buyingAnInAppItemFailsUnpaidAndIsSentWholeAndConsumedWhenPaid() throws Exception {
        // Still on the default client, which reports USER_CANCELED with no purchases, giving the
        // GP_PAY_FAIL null event.
        GooglePlayUtil.getInstance().purchaseInApp("iap.6k");
        TestStore store = paidStore();
        GooglePlayUtil.getInstance().purchaseInApp("iap.18k");

        assertEquals("iap.18k", store.launched.getSku());
        assertEquals("inapp", store.launched.getSkuType());
        assertEquals(Arrays.asList("GP_PAY_FAIL null", "GP_PAY_SUCCESS " + purchase("iap.18k").getOriginalJson()),
                Launch.events());
        // Only the paid purchase is consumed, by the auto-consume that Launch.start turned on.
        assertEquals(Collections.singletonList("token:iap.18k"), store.consumed);
    }

    @Test
    public void subscribingLaunchesASubsFlow() throws Exception {
        TestStore store = paidStore();
        GooglePlayUtil.getInstance().purchaseSubs("yearly_a");

        assertEquals("yearly_a", store.launched.getSku());
        assertEquals("subs", store.launched.getSkuType());
        assertEquals(Collections.singletonList("GP_PAY_SUCCESS " + purchase("yearly_a").getOriginalJson()), Launch.events());
    }

    @Test
    public void withoutAConnectionAPurchaseErrsAndReconnects() throws Exception {
        // One recorder serves both listeners, so setup and purchase calls land in one ordered
        // list.
        util.setOnStartSetupFinishedListener(recorder).setOnPurchaseFinishedListener(recorder);
        TestStore store = paidStore();
        // A null response makes startConnection report a lost connection: the first setup error.
        store.setupResponse = null;
        util.startConnection();
        assertFalse(util.isServiceConnected());

        // Without a connection the purchase reports an error, launches nothing and tries to
        // connect again, which gives the second setup error.
        util.purchaseInApp("iap.6k");
        assertNull(store.launched);

        // A non-zero setup code reaches onSetupFail with that code and leaves the helper
        // disconnected.
        store.setupResponse = 3;
        util.startConnection();
        assertFalse(util.isServiceConnected());
        assertEquals(Arrays.asList("setup error", "purchase error", "setup error", "setup fail 3"), recorder);
    }

    @Test
    public void ownedPurchasesAreCountedAndOnlyInAppOnesConsumed() throws Exception {
        // Still on the default client, whose queryPurchases returns an empty list.
        assertEquals(0, util.getPurchasesSizeSubs());
        TestStore store = paidStore();
        store.owned.add(purchase("iap.6k"));

        // The store answers subs queries with the in-app item too; the subs query counts it
        // without consuming, while the in-app query consumes its token.
        assertEquals(store.owned, util.queryPurchasesSubs());
        assertEquals(1, util.getPurchasesSizeSubs());
        assertTrue(store.consumed.isEmpty());
        assertEquals(store.owned, util.queryPurchasesInApp());
        assertEquals(Collections.singletonList("token:iap.6k"), store.consumed);

        store.setupResponse = null;
        util.startConnection();
        // Once disconnected the count is -1 instead of a list size.
        assertEquals(-1, util.getPurchasesSizeSubs());
    }

    @Test
    public void consumeAsyncConsumesTheToken() throws Exception {
        TestStore store = paidStore();
        util.consumeAsync("token:iap.68k");
        assertEquals(Collections.singletonList("token:iap.68k"), store.consumed);
    }

    @Test
    public void autoConsumeOffLeavesPurchasesUnconsumed() throws Exception {
        TestStore store = paidStore();
        store.owned.add(purchase("iap.6k"));
        // With auto-consume off, neither the paid purchase nor the owned one found by the in-app
        // query is consumed, yet the success event is still sent.
        util.setIsAutoConsumeAsync(false);

        util.purchaseInApp("iap.128k");
        util.queryPurchasesInApp();

        assertEquals(Collections.singletonList("GP_PAY_SUCCESS " + purchase("iap.128k").getOriginalJson()), Launch.events());
        assertTrue(store.consumed.isEmpty());
    }

    @Test
    public void skuLookupsAnswerMinusOneOrNullWhenUnknown() {
        // Each catalogue list is indexed on its own, so a SKU from the other list gives -1.
        assertEquals(6, util.getInAppPositionBySku("iap.648k"));
        assertEquals(1, util.getSubsPositionBySku("monthly_a"));
        assertEquals(-1, util.getInAppPositionBySku("monthly_a"));
        assertEquals(-1, util.getSubsPositionBySku("iap.6k"));
        assertEquals("iap.6k", util.getInAppSkuByPosition(0));
        assertEquals("yearly_a", util.getSubsSkuByPosition(2));
        // Index 7 is one past the seven in-app SKUs and -1 is below zero; both give null rather
        // than an exception.
        assertNull(util.getInAppSkuByPosition(7));
        assertNull(util.getSubsSkuByPosition(-1));
    }
}

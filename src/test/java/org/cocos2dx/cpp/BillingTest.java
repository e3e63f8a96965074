/*
 * Runs AppActivity's product query, purchase, restore and acknowledge calls against the Play
 * Billing classes used here. It checks what reaches the game through NativeGameLayer.calls, which
 * records each report as one line of text. Before each test the store is reset, a fresh activity
 * is set up, the main looper is idled and the recorded calls are cleared, so only reports caused
 * by the test are compared. Store switches, such as approving purchases, owning an item or failing
 * the connection, are set inside a test before the activity is asked to act.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

/** In-app billing through AppActivity, against the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private AppActivity activity;

    @Before
    public void startWithAnEmptyStore() {
        BillingClient.resetStore();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        NativeGameLayer.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the store owns now, asked of it directly. */
    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        // A second client built here asks the store directly rather than through the activity; the
        // looper is idled before returning so the listener has filled the list.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(),
            (result, purchases) -> owned.addAll(purchases));
        idle();
        return owned;
    }

    @Test
    public void queryThenStateAndLookup() {
        activity.InitializeBillingClient();
        // The unknown id is dropped: only the two sold products are reported, and GetQueryProduct
        // gives null for it.
        activity.RequestToQueryProducts(new ArrayList<>(List.of("coin_pack_small", "remove_ads", "no_such_item")));
        idle();

        assertEquals(List.of("QueryProductsFinished([coin_pack_small \"Coin pack (small)\" ¥120, remove_ads \"Remove ads\" ¥370])"),
            NativeGameLayer.calls);
        assertEquals(2, activity.GetQueryProductsState());
        assertEquals("Remove ads", activity.GetQueryProduct("remove_ads").getTitle());
        assertNull(activity.GetQueryProduct("no_such_item"));
    }

    /** A game layer that looks a product up as soon as it is told the query finished. */
    @Implements(AppActivity.class)
    public static class LookingUpGameLayer extends NativeGameLayer {
        @RealObject private AppActivity realAppActivity;

        @Implementation
        @Override
        protected void QueryProductsFinished(List<SkuDetails> sku_details) {
            super.QueryProductsFinished(sku_details);
            NativeGameLayer.calls.add("lookup " + describe(realAppActivity.GetQueryProduct("remove_ads")));
        }
    }

    @Test
    @Config(shadows = LookingUpGameLayer.class)
    public void productsAreStoredBeforeTheQueryIsReportedFinished() {
        // This test never calls InitializeBillingClient, so the query must work without it, and
        // nothing is stored before the query runs.
        assertNull(activity.GetQueryProduct("remove_ads"));

        activity.RequestToQueryProducts(new ArrayList<>(List.of("remove_ads")));
        idle();

        assertEquals("lookup remove_ads \"Remove ads\" ¥370", NativeGameLayer.calls.get(1));
    }

    @Test
    public void unsoldOrOwnedProductIsReportedAsNotBought() {
        // Both requests run before one idle; each is expected to report an empty token and
        // receipt, with one code for a product the store does not sell and another for one already
        // owned.
        BillingClient.addOwnedPurchase(activity.getPackageName(), "remove_ads");

        activity.RequestBilling("no_such_item");
        activity.RequestBilling("remove_ads");
        idle();

        assertEquals(List.of("BuyProductFinished(4, \"no_such_item\", \"\", \"\")",
            "BuyProductFinished(7, \"remove_ads\", \"\", \"\")"), NativeGameLayer.calls);
    }

    @Test
    public void approvedPurchaseIsReportedAcknowledgedAndRestored() {
        BillingClient.setApprovesPurchases(true);
        activity.RequestBilling("coin_pack_small");
        idle();

        // The store must now hold the purchase as acknowledged, while the report to the game
        // carries Base64 signature text and the purchase JSON from before acknowledgement, with
        // the same token and acknowledged false.
        Purchase purchase = owned().get(0);
        assertTrue(purchase.isAcknowledged());
        assertEquals(1, NativeGameLayer.calls.size());
        assertTrue(NativeGameLayer.calls.get(0), NativeGameLayer.calls.get(0).matches("BuyProductFinished\\(0, \"coin_pack_small\", \"[A-Za-z0-9+/=]+\", "
            + "\"\\{.*\"productId\":\"coin_pack_small\".*\"purchaseToken\":\"" + purchase.getPurchaseToken() + "\",\"acknowledged\":false}\"\\)"));

        activity.RestorePurchasedProducts();
        idle();
        assertEquals("RestoreProductsFinished(0, [coin_pack_small])", NativeGameLayer.calls.get(1));
    }

    @Test
    public void leftoverPurchaseIsAcknowledgedWithoutTellingTheGame() {
        BillingClient.addOwnedPurchase(activity.getPackageName(), "remove_ads");

        // An owned but unacknowledged purchase left in the store must be acknowledged without any
        // report to the game.
        activity.AcknowledgePurchases();
        idle();

        assertTrue(owned().get(0).isAcknowledged());
        assertEquals(List.of(), NativeGameLayer.calls);
    }

    @Test
    public void unpaidStoreCancelsThePurchase() {
        // Without setApprovesPurchases the store does not approve, so the game gets code 1 with
        // empty strings, and a later restore finds nothing owned.
        activity.RequestBilling("coin_pack_small");
        idle();
        activity.RestorePurchasedProducts();
        idle();

        assertEquals(List.of("BuyProductFinished(1, \"\", \"\", \"\")", "RestoreProductsFinished(0, [])"), NativeGameLayer.calls);
    }

    @Test
    public void failedConnectionTakesEachFailureBranch() {
        BillingClient.setConnectionFails(true);

        // All three requests are made before one idle, with the connection failing. The query
        // reports null, and the purchase and restore both report code 6. The query state still
        // becomes 2, with nothing stored.
        activity.RequestToQueryProducts(new ArrayList<>(List.of("coin_pack_small")));
        activity.RequestBilling("coin_pack_small");
        activity.RestorePurchasedProducts();
        idle();

        assertEquals(List.of("QueryProductsFinished(null)", "BuyProductFinished(6, \"coin_pack_small\", \"\", \"\")",
            "RestoreProductsFinished(6, null)"), NativeGameLayer.calls);
        assertEquals(2, activity.GetQueryProductsState());
        assertNull(activity.GetQueryProduct("coin_pack_small"));
    }
}

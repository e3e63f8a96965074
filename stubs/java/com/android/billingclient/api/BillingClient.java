// Stand-in for Google Play Billing: the served library talks only to the Play Store app's billing
// service, which is not here. This class plays the store too: it sells the products of
// stubs/resources/billing-catalogue.json and answers unpaid (every purchase flow is cancelled)
// unless a test's own call makes it approve purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The store's side, shared by every client as the one Play Store app of a device is.
    private static boolean approvesPurchases;
    private static boolean connectionFails;
    private static final List<Purchase> owned = new ArrayList<>();
    private static KeyPair storeKey;
    private static JSONArray catalogue;

    /** Test-only: the store approves purchase flows (true) or answers unpaid (false, the default). */
    public static void setApprovesPurchases(boolean approves) {
        approvesPurchases = approves;
    }

    /** Test-only: startConnection fails from now on (true) or connects (false, the default). */
    public static void setConnectionFails(boolean fails) {
        connectionFails = fails;
    }

    /** Test-only: the store forgets every purchase and its switches go back to their defaults. */
    public static void resetStore() {
        approvesPurchases = false;
        connectionFails = false;
        owned.clear();
    }

    /**
     * The store owns a new unacknowledged purchase of the SKU: after an approved flow, or when a
     * test calls it itself, as for a purchase whose flow the app never saw end.
     */
    public static Purchase addOwnedPurchase(String packageName, String sku) {
        try {
            JSONObject json = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("acknowledged", false);
            Purchase purchase = sign(json);
            owned.add(purchase);
            return purchase;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase as the store reports it: its JSON with the store's signature of it. */
    private static Purchase sign(JSONObject json) throws JSONException, GeneralSecurityException {
        if (storeKey == null) {
            storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKey.getPrivate());
        signer.update(json.toString().getBytes(StandardCharsets.UTF_8));
        return new Purchase(json.toString(), Base64.getEncoder().encodeToString(signer.sign()));
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = !connectionFails;
            Log.i(TAG, ready ? "connected" : "connection failed");
            stateListener.onBillingSetupFinished(new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    /** The products the store sells, read once from stubs/resources/billing-catalogue.json. */
    private static JSONArray catalogue() throws Exception {
        if (catalogue == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.json")) {
                catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return catalogue;
    }

    /** Answers with the catalogue's entry for each requested SKU that it has, in the order asked. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            try {
                JSONArray products = catalogue();
                for (String sku : params.skusList) {
                    for (int i = 0; i < products.length(); i++) {
                        if (sku.equals(products.getJSONObject(i).getString("productId"))) {
                            found.add(new SkuDetails(products.getJSONObject(i).toString()));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("catalogue unreadable", e);
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    /**
     * Opens the store's purchase screen; its outcome reaches the client's PurchasesUpdatedListener.
     * A SKU the store already owns is refused at once with ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.getSku();
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                Log.i(TAG, "purchase of " + sku + " refused: already owned");
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        mainHandler.post(() -> {
            if (!approvesPurchases) {
                Log.i(TAG, "purchase of " + sku + " cancelled");
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(addOwnedPurchase(context.getPackageName(), sku));
            Log.i(TAG, "purchase of " + sku + " approved");
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> {
            int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
            for (int i = 0; i < owned.size(); i++) {
                if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                    try {
                        owned.set(i, sign(new JSONObject(owned.get(i).getOriginalJson()).put("acknowledged", true)));
                    } catch (JSONException | GeneralSecurityException e) {
                        throw new IllegalStateException(e);
                    }
                    responseCode = BillingResponseCode.OK;
                }
            }
            Log.i(TAG, "acknowledge " + params.purchaseToken + ": " + responseCode);
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
        });
    }

    /** Lists every purchase the store owns for this app. */
    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(owned)));
    }
}

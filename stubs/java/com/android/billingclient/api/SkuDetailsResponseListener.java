// Stand-in for Google Play Billing: the Play Store's billing service is not here (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

// Stand-in for the native game layer (the cocos2d-x game's C++ side, not in this repository): a
// Robolectric shadow of AppActivity's native methods that prints each call with its arguments and
// keeps it for tests. As AppActivity's shadow it extends Robolectric's ShadowActivity.
package org.cocos2dx.cpp;

import com.android.billingclient.api.SkuDetails;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(AppActivity.class)
public class NativeGameLayer extends ShadowActivity {
    /** Each native call, oldest first, as printed. */
    public static final List<String> calls = new ArrayList<>();

    private static void call(String line) {
        System.out.println("native " + line);
        calls.add(line);
    }

    /** A SKU as the game sees it: id, title and price. */
    static String describe(SkuDetails sku) {
        return sku == null ? "null" : sku.getSku() + " \"" + sku.getTitle() + "\" " + sku.getPrice();
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text + "\"";
    }

    @Implementation
    protected void BuyProductFinished(int response_code, String product_id, String signature, String data) {
        call("BuyProductFinished(" + response_code + ", " + quote(product_id) + ", " + quote(signature) + ", " + quote(data) + ")");
    }

    @Implementation
    protected void QueryProductsFinished(List<SkuDetails> sku_details) {
        List<String> skus = null;
        if (sku_details != null) {
            skus = new ArrayList<>();
            for (SkuDetails sku : sku_details) {
                skus.add(describe(sku));
            }
        }
        call("QueryProductsFinished(" + skus + ")");
    }

    @Implementation
    protected void RestoreProductsFinished(int response_code, List<String> product_ids) {
        call("RestoreProductsFinished(" + response_code + ", " + product_ids + ")");
    }
}

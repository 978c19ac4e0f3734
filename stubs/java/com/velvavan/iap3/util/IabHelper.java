/*
 * Stand-in for the in-app billing helper (Google Play billing). No store can be reached here, so
 * this answers as a store would for a user who has paid nothing: setup succeeds, an inventory
 * query gives details for every asked SKU (with a placeholder price) and no purchases, and a
 * purchase flow ends at once, failed. Only a test's own call to succeedNextPurchase makes the
 * next purchase go through. Listeners are called on the main looper, as after a real
 * asynchronous answer.
 */
package com.velvavan.iap3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String PLACEHOLDER_PRICE = "(price)";

    private static boolean nextPurchaseSucceeds = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> knownSkus = new ArrayList<String>();
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Makes the next purchase flow succeed; for tests only. */
    public static void succeedNextPurchase() {
        nextPurchaseSucceeds = true;
    }

    private void post(Runnable r) {
        if (!disposed) handler.post(r);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!knownSkus.contains(sku)) knownSkus.add(sku);
                    }
                }
                if (querySkuDetails) {
                    for (String sku : knownSkus) inv.addSkuDetails(new SkuDetails(sku, PLACEHOLDER_PRICE));
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        final boolean succeeds = nextPurchaseSucceeds;
        nextPurchaseSucceeds = false;
        post(new Runnable() {
            public void run() {
                if (succeeds) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, extraData));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No store: nothing was bought"), null);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /** The flow never starts an activity, so no result belongs to it. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}

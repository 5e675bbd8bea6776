// Plain stand-in for the Amazon Appstore SDK's PurchasingService (in-app purchasing), which Maven
// can't serve here. It is a store where nothing is paid: purchase updates list no receipts and a
// purchase fails. Only a test may own a SKU or let the next purchase succeed, through the
// ...ForTest methods.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PurchasingService {

    private static PurchasingListener listener;
    private static final Map<String, Receipt> owned = new LinkedHashMap<>();
    private static boolean nextPurchaseApproved = false;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Answers with every receipt the user owns, in one page.
     */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                new ArrayList<>(owned.values()), false);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
    }

    /**
     * This stub returns nothing and shows no screen. The SDK's purchase returns a RequestId and
     * opens the Appstore's purchase screen.
     */
    public static void purchase(String sku) {
        final PurchaseResponse response;
        if (owned.containsKey(sku)) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null);
        } else if (nextPurchaseApproved) {
            nextPurchaseApproved = false;
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku);
            owned.put(sku, receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        } else {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    /**
     * The stand-in keeps owned receipts whether or not they are fulfilled, so there is nothing to record.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    /**
     * For tests only: the user owns sku from now on, as if bought earlier.
     */
    public static void grantSkuForTest(String sku) {
        owned.put(sku, new Receipt(UUID.randomUUID().toString(), sku));
    }

    /**
     * For tests only: the next purchase succeeds, as if the user paid.
     */
    public static void approveNextPurchaseForTest() {
        nextPurchaseApproved = true;
    }

    /**
     * For tests only: forgets the listener, the owned SKUs and any approval.
     */
    public static void resetForTest() {
        listener = null;
        owned.clear();
        nextPurchaseApproved = false;
    }

    /**
     * Answers are posted to the main looper, so tests must idle it. Answers that arrive while no
     * listener is registered are dropped.
     */
    private static void answer(final Runnable call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.run();
                }
            }
        });
    }
}

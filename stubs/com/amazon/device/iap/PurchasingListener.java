// Plain stand-in for the Amazon Appstore SDK's PurchasingListener (in-app purchasing), which Maven
// can't serve here. PurchasingService answers it on the main looper.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {

    void onProductDataResponse(ProductDataResponse response);

    void onPurchaseResponse(PurchaseResponse response);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

    void onUserDataResponse(UserDataResponse response);
}

// Plain stand-in for the Amazon Appstore SDK's FulfillmentResult (in-app purchasing), which Maven
// can't serve here.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    /**
     * Only FULFILLED exists here; the SDK also has UNAVAILABLE.
     */
    FULFILLED
}

// Plain stand-in for the Amazon Appstore SDK's PurchaseUpdatesResponse (in-app purchasing), which
// Maven can't serve here. It is one page of the user's receipts.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {

    /**
     * Only SUCCESSFUL here; the SDK also has FAILED and NOT_SUPPORTED.
     */
    public enum RequestStatus {
        SUCCESSFUL
    }

    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.receipts = receipts;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }
}

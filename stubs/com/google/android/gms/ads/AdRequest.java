// Plain stand-in for Google Mobile Ads' AdRequest (play-services-ads before 20.0), which Maven
// can't serve here. A request carries no targeting in the stand-in.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code for a load without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

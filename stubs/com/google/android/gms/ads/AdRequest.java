// Stand-in for the ad SDK's AdRequest, which is not served here: it carries nothing and no ad
// is ever fetched with it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

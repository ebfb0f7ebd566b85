// Stand-in for the ads SDK's ad request (com.google.android.gms:play-services-ads is not served).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

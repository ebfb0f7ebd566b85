// Stand-in for the ads SDK's entry point (com.google.android.gms:play-services-ads is not served):
// there is no ad network to start, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}

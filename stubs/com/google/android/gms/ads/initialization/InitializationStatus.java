// Stand-in for the ads SDK's start-up status (com.google.android.gms:play-services-ads is not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

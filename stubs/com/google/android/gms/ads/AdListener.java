// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the listener of an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}

// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the adapter class that
// network extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

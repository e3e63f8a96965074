// Stand-in for the LINE mediation adapter for Google Mobile Ads: the ad network is not here, so
// this class only names the adapter that a request's extras are for.
package com.google.ads.mediation.line;

public class LineMediationAdapter {
}

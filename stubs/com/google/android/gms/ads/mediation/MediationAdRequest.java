// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry here): a mediation request.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}

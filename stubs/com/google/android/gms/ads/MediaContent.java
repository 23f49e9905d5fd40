// Stand-in for Google Mobile Ads (play-services-ads is not served here): an ad's media.
package com.google.android.gms.ads;

public interface MediaContent {
}

// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize: the banner size constant.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize();

    private AdSize() {
    }
}

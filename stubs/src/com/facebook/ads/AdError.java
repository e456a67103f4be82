// Stand-in for Facebook Audience Network's com.facebook.ads.AdError: only passed to onError.
package com.facebook.ads;

public class AdError {
}

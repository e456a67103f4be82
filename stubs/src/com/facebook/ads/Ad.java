// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: the type passed to ad callbacks.
package com.facebook.ads;

public interface Ad {
}

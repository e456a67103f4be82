// Stand-in for Facebook Audience Network's com.facebook.ads.AdView: a banner that stays an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    // the empty banner holds nothing to release
    public void destroy() {
    }

    // an empty banner takes no room in its container
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}

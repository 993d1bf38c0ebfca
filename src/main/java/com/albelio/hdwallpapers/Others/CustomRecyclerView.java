/*
 * Scales both fling velocities by flingSpeedFactor before RecyclerView starts the fling. At the
 * default of 1.0, flings are unchanged.
 */
package com.albelio.hdwallpapers.Others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose fling velocity is scaled by a factor, e.g. 0.35 for a slower fling.
 */
public class CustomRecyclerView extends RecyclerView {

    double flingSpeedFactor = 1.0;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingSpeedFactor(double flingSpeedFactor) {
        this.flingSpeedFactor = flingSpeedFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The int cast truncates toward zero. With a factor of 0.35, a velocityY of 1000 becomes
        // 350 and -999 becomes -349. A factor of 0 gives zero velocity, so RecyclerView starts no
        // fling.
        return super.fling((int) (velocityX * flingSpeedFactor), (int) (velocityY * flingSpeedFactor));
    }
}

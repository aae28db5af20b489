package com.smartcross.app;

import android.content.Context;

/**
 * Stand-in for the outside cross-promotion (ad) SDK: no ads are fetched or shown.
 */
public final class CrossApp {
    private CrossApp() {
    }

    public static void init(Context context) {
    }
}

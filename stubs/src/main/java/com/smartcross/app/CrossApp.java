package com.smartcross.app;

import android.content.Context;

/**
 * Stand-in for the outside cross-promotion (ad) SDK: it keeps the context and shows no ads.
 */
public final class CrossApp {
    private static Context context;

    private CrossApp() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }
}

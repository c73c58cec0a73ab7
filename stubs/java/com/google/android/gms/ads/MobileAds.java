/*
 * Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): initialising does
 * nothing, as there is no ad service.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}

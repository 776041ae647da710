package it.lrx.appcommons;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request for the app's banner ads.
 */
public final class AdRequestFactory {

    private AdRequestFactory() {
    }

    public static AdRequest create(Context context) {
        return new AdRequest.Builder().build();
    }
}

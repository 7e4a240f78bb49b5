/* Stand-in for the Google Mobile Ads SDK (not served here): only what the app calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports an ad event later on the main thread, never inside the call that caused it. */
public class Later {
    public static void run(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}

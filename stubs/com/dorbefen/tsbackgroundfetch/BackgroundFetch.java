// Stand-in for the background fetch plugin, which no registry serves: finish() logs that the fetch is done.
package com.dorbefen.tsbackgroundfetch;

import android.content.Context;
import android.util.Log;

public class BackgroundFetch {
    private static final BackgroundFetch INSTANCE = new BackgroundFetch();

    public static BackgroundFetch getInstance(Context context) {
        return INSTANCE;
    }

    public void finish() {
        Log.d("TSBackgroundFetch", "finish");
    }
}

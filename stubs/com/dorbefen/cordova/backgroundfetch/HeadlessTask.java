// Stand-in for the background fetch plugin's headless task type, which no registry serves.
package com.dorbefen.cordova.backgroundfetch;

import android.content.Context;

public interface HeadlessTask {
    void onFetch(Context context);
}

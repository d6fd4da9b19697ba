/*
 * Performs one real onFetch through the KeepaliveServer proxy. The lp-data, lp-sid and locale
 * preferences are taken from -D system properties, and the resulting session values are printed to
 * stdout.
 */
package com.dorbefen.cordova.backgroundfetch;

import android.content.*;
import android.preference.PreferenceManager;
import keepalive.KeepaliveServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// The start: does the plugin's part, one fetch with the session given as -D values.
@RunWith(RobolectricTestRunner.class)
public class KeepaliveExample {
    @Test
    public void fetch() throws Exception {
        // Sends Robolectric's log output to stdout, so the task's own log lines appear next to the
        // printed result.
        ShadowLog.stream = System.out;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        KeepaliveServer site = new KeepaliveServer();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (String key : new String[] {"lp-data", "lp-sid", "locale"}) {
            // A key with no property keeps whatever the preferences already hold.
            if (System.getProperty(key) != null) prefs.edit().putString(key, System.getProperty(key)).commit();
        }
        new BackgroundFetchHeadlessTask().onFetch(context);
        System.out.println("lp-sid: " + prefs.getString("lp-sid", "") + "\nlp-data: " + prefs.getString("lp-data", ""));
        // Reached only if onFetch does not throw.
        site.server.shutdown();
    }
}

/*
 * Runs a background session keepalive. onFetch checks for a live network connection and a stored
 * "lp-data" value. If both are present, an AsyncTask sends the stored session values in a GET
 * query. When the response carries both new session headers, it writes them back to the default
 * shared preferences. Every path ends with BackgroundFetch finish, either at once or after the
 * request completes or throws an IOException.
 */
package com.dorbefen.cordova.backgroundfetch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorbefen.tsbackgroundfetch.BackgroundFetch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Headless fetch task: when a network connection is available and session data is stored,
 * it calls the keepalive endpoint and saves the refreshed session id and data.
 */
public class BackgroundFetchHeadlessTask implements HeadlessTask {
    @Override
    public void onFetch(Context context){
        Log.d("TSBackgroundFetch", "My BackgroundFetchHeadlessTask:  onFetch");

        // controllo se c'è una connessione attiva
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String lpData = PreferenceManager.getDefaultSharedPreferences(context).getString("lp-data", "");

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // A missing or empty "lp-data" reads as "" through the default, so it counts the same as
        // no network; finish is still called so the fetch is closed.
        if(activeNetwork == null || !activeNetwork.isConnectedOrConnecting() || lpData.equals("")){
            // no internet connection or no session data
            BackgroundFetch.getInstance(context).finish();
            return;
        }

        AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... params) {

                // The context arrives as params[0] from task.execute(context) below.
                Context context = params[0];
                String lpSid = PreferenceManager.getDefaultSharedPreferences(context).getString("lp-sid", "");
                // Preferences are read again on the worker thread, and a missing locale falls back
                // to "en".
                String locale = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "en");
                String lpData = PreferenceManager.getDefaultSharedPreferences(context).getString("lp-data", "");
                Log.d("keepalive", "keepalive come");

                // aggiorno la sessione
                HttpURLConnection cn = null;
                BufferedReader in = null;
                try {
                    // The locale becomes the first host label, so "it" selects the "it."
                    // subdomain; both values are URL-encoded as UTF-8 so characters such as & or =
                    // cannot split the query.
                    String u = "https://" + locale + ".dating-app.example/ajax/keepalive.php?lp-data=" + URLEncoder.encode(lpData, "utf-8") + "&lp-sid=" + URLEncoder.encode(lpSid, "utf-8");

                    Log.d("keepalive", "keepalive request for locale " + locale);

                    URL url = new URL(u);
                    cn = (HttpURLConnection) url.openConnection();
                    cn.setRequestMethod("GET");
                    // The values are milliseconds: 10 s to connect and 5 s for each blocking read.
                    cn.setReadTimeout(5000);
                    cn.setConnectTimeout(10000);
                    cn.setRequestProperty("User-Agent", System.getProperty("http.agent")+" LpAppBrowser/21");
                    cn.connect();

                    in = new BufferedReader(
                            new InputStreamReader(cn.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // The body is read in full but only logged; the session update comes from the
                    // headers alone.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }

                    Log.d("keepalive", response.toString());

                    // aggiorno l'sid e lp-data
                    String newLpSid = cn.getHeaderField("x-lp-sid");
                    String newLpData = cn.getHeaderField("x-lp-data");

                    // Both values are saved only together, so sid and data stay a matching pair;
                    // if either header is absent, the stored values are left untouched.
                    if (!(newLpSid == null || newLpData == null)) {
                        Log.d("keepalive", "aggiornamento sid e lpdata");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lp-sid", newLpSid).putString("lp-data", newLpData).commit();
                    }
                } catch (IOException e) {
                    // Connect, read and HTTP error responses surface here as IOException and are
                    // only logged.
                    Log.e("keepalive", "errore!", e);
                } finally {
                    try { if (in != null) in.close(); } catch (IOException e) { }
                    // Close failures are ignored so the disconnect still runs.
                    if (cn != null) cn.disconnect();
                }
                BackgroundFetch.getInstance(context).finish();
                return null;
            }

        };
        task.execute(context);
    }
}

/*
 * Runs BackgroundFetchHeadlessTask.onFetch under Robolectric against KeepaliveServer, which acts
 * as a local HTTPS proxy, with lp-data, lp-sid and locale seeded in the default preferences before
 * each test. Every fetch goes through fetch(), which also checks that finish is logged once. The
 * tests check the keepalive request built from the preferences and that a good reply replaces
 * lp-sid. They also check that missing data, no network, a missing header or a failed reply leave
 * the stored session as it was.
 */
package com.dorbefen.cordova.backgroundfetch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import keepalive.KeepaliveServer;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundFetchHeadlessTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private KeepaliveServer site;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work inline on the test thread, so anything onFetch starts is done before
        // the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        site = new KeepaliveServer();
        // The space and ampersand in lp-data test query encoding; commit() writes at once, before
        // the fetch reads.
        prefs.edit().putString("lp-data", "tok 1&x").putString("lp-sid", "abc").putString("locale", "fr").commit();
    }

    @After
    public void tearDown() throws Exception {
        site.server.shutdown();
    }

    // One fetch as the plugin runs it: finish() must run exactly once.
    private void fetch() {
        new BackgroundFetchHeadlessTask().onFetch(context);
        // Counts only log lines with the message "finish"; clearing afterwards lets a second fetch
        // in one test count from zero.
        assertEquals(1, ShadowLog.getLogsForTag("TSBackgroundFetch").stream().filter(l -> l.msg.equals("finish")).count());
        ShadowLog.clear();
    }

    @Test
    public void refreshesSession() throws Exception {
        fetch();
        // The first recorded request is the proxy CONNECT; the second is the keepalive GET sent
        // through the tunnel.
        site.server.takeRequest();
        RecordedRequest request = site.server.takeRequest();
        assertEquals("fr.dating-app.example", request.getHeader("Host"));
        // "tok 1&x" encodes as tok+1%26x: the space becomes + and the & becomes %26.
        assertEquals("/ajax/keepalive.php?lp-data=tok+1%26x&lp-sid=abc", request.getPath());
        assertEquals("tok 1&x", prefs.getString("lp-data", ""));
        // The server answers with a random UUID sid and echoes lp-data, so only lp-sid changes.
        assertNotEquals("abc", prefs.getString("lp-sid", "abc"));
    }

    @Test
    public void noRequestWithoutDataOrNetwork() {
        prefs.edit().remove("lp-data").commit();
        fetch();
        prefs.edit().putString("lp-data", "tok 1&x").commit();
        // With no active network, the second fetch must also send nothing; the count below covers
        // both fetches.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fetch();
        assertEquals(0, site.server.getRequestCount());
    }

    /**
     * Replaces the dispatcher with a queue: peek() answers the CONNECT and upgrades to TLS, then
     * the given response answers the GET, hence two requests.
     */
    private void answer(MockResponse response) {
        QueueDispatcher queue = new QueueDispatcher();
        queue.enqueueResponse(site.peek());
        queue.enqueueResponse(response);
        site.server.setDispatcher(queue);
        fetch();
        assertEquals(2, site.server.getRequestCount());
        assertEquals("abc", prefs.getString("lp-sid", ""));
        assertEquals("tok 1&x", prefs.getString("lp-data", ""));
    }

    @Test
    public void missingHeaderKeepsSession() {
        // The new sid arrives without x-lp-data, and the session must stay unchanged.
        answer(new MockResponse().setHeader("x-lp-sid", "new"));
    }

    @Test
    public void failedRequestKeepsSession() {
        // Status 500 with both headers present must still leave both values as they were.
        answer(new MockResponse().setResponseCode(500).setHeader("x-lp-sid", "new").setHeader("x-lp-data", "new"));
    }
}

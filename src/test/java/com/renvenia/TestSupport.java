/*
 * Holds helpers the test classes call before and during each test. reset clears the app's static
 * state and returns the application context with the valid-data flag stored. serve and url start a
 * local server and build its base URL, which tests put into AppManager.baseUrl. await alternates
 * real sleeps with advancing the paused main looper. This lets results that background threads
 * post back to the main thread arrive before assertions run.
 */
package com.renvenia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.a;
import com.appodeal.ads.Appodeal;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.lessons.AdManager;
import app.lessons.AppManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the app's tests: the process-wide state the app keeps in statics, the app's
 * preferences, and a local HTTP server standing in for the lessons server.
 */
public final class TestSupport {

    /**
     * Clears the statics a test sandbox keeps between tests, and marks the data valid as an
     * earlier start would have: the validity check itself stays in force.
     */
    public static Context reset() {
        // These statics outlive a single test inside the sandbox, so every value is put back
        // before the next test starts.
        AdManager.adsRemoved = false;
        AppManager.database = null;
        AppManager.downloadTasks = null;
        AppManager.savePath = "";
        AppManager.baseUrl = "";
        Appodeal.initialized = false;
        Appodeal.lastBannerViewId = 0;
        Appodeal.lastBannerShown = 0;
        a.clearPurchases();
        Context context = RuntimeEnvironment.getApplication();
        // commit, unlike apply, finishes the write before returning, so an activity created right
        // after reads the flag.
        prefs(context).edit().putBoolean("ValidData", true).commit();
        return context;
    }

    public static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
    }

    /** A server on 127.0.0.1 answering every path with the given bytes. */
    public static HttpServer serve(byte[] body) throws IOException {
        // Binding port 0 gives each server its own free port, so servers from separate tests never
        // clash.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same captured bytes with status 200 and a declared length
        // matching the body.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper until the condition holds, for work that other threads post back. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 200 rounds of 25 ms, about five seconds. The sleep gives worker threads
        // time to run, and idleFor moves the paused looper's clock so that delayed posts also
        // fire.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // The condition is checked once more after the last round, so a result posted during the
        // final idle still counts.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}

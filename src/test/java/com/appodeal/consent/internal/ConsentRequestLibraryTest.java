/*
 * Calls ConsentRequest.execute against a local HTTP server and checks two paths: success and
 * timeout. The suspend function is found by reflection. It is invoked inside runBlocking, with the
 * coroutine's continuation passed as its last argument. The server either echoes the gunzipped
 * request body, so the parsed answer shows exactly what was posted, or it never replies. Each test
 * starts its own server through execute, and tearDown stops it.
 */
package com.appodeal.consent.internal;

import static org.junit.Assert.*;

import com.appodeal.ads.modules.libs.network.HttpError;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import kotlin.Result;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentRequestLibraryTest {
    private HttpServer server;

    /** Runs ConsentRequest.execute (its JVM name is mangled) and gives the Result's unboxed value. */
    private Object execute(boolean answer) throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back when the URL is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // With answer false, the exchange is neither answered nor closed, so the client keeps
            // waiting until its own timeout ends the call.
            if (!answer) return;
            // Answers with the request body it received, unzipped.
            byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ConsentData data = new ConsentData(Map.of("app", "lessons"),
                new JSONObject().put("id", "p1"), new JSONObject().put("sdk", "1"));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/consent";
        Method execute = null;
        // Keeps the last public method whose name begins with execute.
        for (Method m : ConsentRequest.class.getMethods()) if (m.getName().startsWith("execute")) execute = m;
        // An effectively final copy is needed because the lambda below captures it.
        Method run = execute;
        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> {
            try {
                return run.invoke(ConsentRequest.INSTANCE, data, url, continuation);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // The value may come back as a kotlin.Result. unbox-impl yields either the success value
        // or a Result.Failure, which the timeout test casts to read its exception.
        return result instanceof Result ? Result.class.getMethod("unbox-impl").invoke(result) : result;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postsTheConsentDataAndReturnsTheAnswer() throws Exception {
        JSONObject answer = (JSONObject) execute(true);
        assertEquals("lessons", answer.getString("app"));
        assertEquals("p1", answer.getJSONObject("profile").getString("id"));
        assertEquals("1", answer.getJSONObject("info").getString("sdk"));
    }

    @Test
    public void noAnswerWithin20sIsATimeoutError() throws Exception {
        assertSame(HttpError.TimeoutError.INSTANCE, ((Result.Failure) execute(false)).exception);
    }
}

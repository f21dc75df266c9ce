/*
 * Both methods reach backend.BackendServer by reflection through the system class loader, so every
 * caller uses the same class and its static running server. record needs that server running: call
 * start first, or the field is null and the cast call throws NullPointerException.
 */
package com.mibedor.feecha.android;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the backend stand-in (stubs/backend) at the address the feecha.server setting names, once
 * per test JVM: it is loaded by the system class loader, so every Robolectric sandbox talks to the
 * same server and state. Call it from @BeforeClass.
 */
public final class Backend {

    public static void start() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getMethod("start").invoke(null);
    }

    /**
     * From now on the requests under the path are answered with a plain success in place of the
     * stand-in, and kept as "METHOD /path?query body": for what the app sends and no call reads back.
     */
    public static List<String> record(String path) throws Exception {
        // Synchronized because the server's handler thread adds entries while the test thread
        // reads them.
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        Field running = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getDeclaredField("running");
        running.setAccessible(true);
        ((HttpServer) running.get(null)).createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getRequestURI includes the query, giving entries such as "POST /feeds?x=1
                // {...}".
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                byte[] success = "{\"status\":{\"statusCode\":\"SUCCESS\"}}".getBytes("UTF-8");
                // The length given up front must equal the number of bytes written after it.
                exchange.sendResponseHeaders(200, success.length);
                exchange.getResponseBody().write(success);
                exchange.close();
            }
        });
        return requests;
    }
}

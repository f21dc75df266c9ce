package com.mibedor.feecha.android;

/**
 * Starts the backend stand-in (stubs/backend) at the address the feecha.server setting names, once
 * per test JVM: it is loaded by the system class loader, so every Robolectric sandbox talks to the
 * same server and state. Call it from @BeforeClass.
 */
public final class Backend {

    public static void start() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getMethod("start").invoke(null);
    }
}

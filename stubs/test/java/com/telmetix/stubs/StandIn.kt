/*
 * Part of the server stand-in (see StubServer): serves it on one port for the whole run, points the
 * app at it through the "telmetix.server" property and registers the AndroidKeyStore stand-in.
 * Each test gets its own StubServer, fresh from stubs/data.json, so no test reads what another wrote
 * (a test run again after a failure starts from the same data).
 */
package com.telmetix.stubs

import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object StandIn {
    lateinit var server: StubServer
        private set

    private val front by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = server.dispatch(request)
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
            System.setProperty("telmetix.server", "http://127.0.0.1:$port/")
        }
    }

    /**
     * Retrofit hands its answers to the main thread only where it finds the Dalvik VM; under Robolectric it would
     * resume the app's calls on OkHttp's threads, racing the main thread. Its platform is read once, as on a device.
     */
    private val androidRetrofit by lazy {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, StandIn::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /** Call before MainActivity starts (a test's init): ApiProvider reads the property on its first initialize. */
    @Synchronized
    fun start(): StubServer {
        server = StubServer()
        front
        androidRetrofit
        StubKeyStore.register()
        return server
    }
}

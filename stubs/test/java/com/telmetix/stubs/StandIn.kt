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
                override fun peek() = server.peek()
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
            System.setProperty("telmetix.server", "http://127.0.0.1:$port/")
        }
    }

    /** Call before MainActivity starts (a test's init): ApiProvider reads the property on its first initialize. */
    @Synchronized
    fun start(): StubServer {
        server = StubServer()
        front
        StubKeyStore.register()
        return server
    }
}

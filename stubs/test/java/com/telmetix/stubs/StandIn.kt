/*
 * Part of the server stand-in (see StubServer): starts it once per run, points the app at it
 * through the "telmetix.server" property and registers the AndroidKeyStore stand-in.
 */
package com.telmetix.stubs

object StandIn {
    val server: StubServer by lazy {
        StubServer().also { System.setProperty("telmetix.server", it.start()) }
    }

    /** Call before MainActivity starts: ApiProvider reads the property on its first initialize. */
    fun start(): StubServer {
        StubKeyStore.register()
        return server
    }
}

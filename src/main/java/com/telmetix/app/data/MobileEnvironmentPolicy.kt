package com.telmetix.app.data

import java.net.URI
import java.util.Locale

object MobileEnvironmentPolicy {
    // The system property "telmetix.server" points runs on this machine at the server stand-in: it
    // is then both the live and the test address.
    val production get() = System.getProperty("telmetix.server") ?: "https://mobile.example/"
    val test get() = System.getProperty("telmetix.server") ?: "https://mobile-test.example/"

    /**
     * A null selection keeps the caller's initial URL instead of picking either fixed environment.
     */
    fun resolve(selection: Boolean?, initial: String): String = when (selection) {
        false -> production
        true -> test
        null -> initial
    }

    fun passwordRecoveryURL(base: String): String {
        val url = URI(base)
        val secure = url.scheme?.lowercase(Locale.ROOT) in setOf("https", "http") &&
                !url.host.isNullOrBlank() && url.userInfo == null
        // Throws IllegalArgumentException for other schemes, a blank host or embedded user info.
        require(secure)
        return URI(
            url.scheme,
            null,
            url.host,
            url.port,
            "/sifremi-unuttum",
            null,
            null
        ).toASCIIString()
    }
}

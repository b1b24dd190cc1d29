package com.telmetix.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.telmetix.stubs.StubKeyStore
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionCookieTest {
    // The restored session (SH-1) rides on the cookie the jar kept; sign-out's expired cookie drops it.
    @Test
    fun sessionCookieOutlivesTheJarAndAnExpiredOneRemovesIt() {
        StubKeyStore.register()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val url = "http://127.0.0.1:8080/".toHttpUrl()
        PersistentCookieJar(context).saveFromResponse(url, listOf(Cookie.parse(url, "kobi_session=abc; Path=/")!!))
        assertEquals(listOf("abc"), PersistentCookieJar(context).loadForRequest(url).map { it.value })
        PersistentCookieJar(context).saveFromResponse(url, listOf(Cookie.parse(url, "kobi_session=; Path=/; Max-Age=0")!!))
        assertEquals(emptyList<Cookie>(), PersistentCookieJar(context).loadForRequest(url))
    }

    // A host-only cookie is not sent to another host, and a cookie for a whole domain outlives a
    // response from another host.
    @Test
    fun cookiesStayWithTheirHosts() {
        StubKeyStore.register()
        val jar = PersistentCookieJar(ApplicationProvider.getApplicationContext())
        val host = "http://127.0.0.1:8080/".toHttpUrl()
        val shop = "http://magaza.ornek.test/".toHttpUrl()
        jar.saveFromResponse(host, listOf(Cookie.parse(host, "kobi_session=abc; Path=/")!!))
        jar.saveFromResponse(shop, listOf(Cookie.parse(shop, "web=xyz; Domain=ornek.test; Path=/")!!))
        assertEquals(emptyList<Cookie>(), jar.loadForRequest("http://localhost:8080/".toHttpUrl()))
        jar.saveFromResponse(host, listOf(Cookie.parse(host, "theme=dark; Path=/")!!))
        assertEquals(listOf("xyz"), jar.loadForRequest(shop).map { it.value })
    }
}

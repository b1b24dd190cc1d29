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
}

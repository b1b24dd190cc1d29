/*
 * Keeps OkHttp cookies across runs as one string set in encrypted shared preferences. Each public
 * method is synchronized and reads, changes and rewrites the whole set, so calls on one jar don't
 * overwrite each other's edits. Writes use apply(), so they take effect in memory at once and
 * reach disk later.
 */
package com.telmetix.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal class PersistentCookieJar(context: Context) : CookieJar {
    private val preferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "secure_session_cookies",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Starts from every stored cookie, keyed by name, domain and path, so an incoming cookie
        // with the same key replaces the old one instead of being added twice.
        val merged = readCookies(url)
            .associateBy(::key)
            .toMutableMap()
        cookies.forEach { cookie ->
            if (cookie.expiresAt <= System.currentTimeMillis()) {
                merged.remove(key(cookie))
            } else {
                merged[key(cookie)] = cookie
            }
        }
        writeCookies(merged.values)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val all = readCookies(url)
        val active = all.filter { it.expiresAt > now }
        // Rewrites storage only when something has expired, so a routine load causes no write.
        if (active.size != all.size) writeCookies(active)
        return active.filter { it.matches(url) }
    }

    /**
     * Takes the values from a "name=value; ..." cookie header and applies them to the stored
     * cookies matching [url]; matching cookies missing from the header are dropped.
     */
    @Synchronized
    fun updateWebValues(url: HttpUrl, header: String?) {
        val values = (header ?: "")
            .split(';')
            .mapNotNull { part ->
                val pair = part.trim().split('=', limit = 2)
                // Parts without '=' are skipped, and limit 2 keeps any '=' inside a value, so
                // "a=b=c" maps a to "b=c".
                if (pair.size == 2) pair[0] to pair[1] else null
            }
            .toMap()
        val updatedCookies = readCookies(url).mapNotNull { cookie ->
            if (!cookie.matches(url)) return@mapNotNull cookie
            val value = values[cookie.name] ?: return@mapNotNull null
            // The rebuilt cookie keeps the stored domain scope, path, expiry and flags but takes
            // the header's value; a session cookie stays without an expiry.
            Cookie.Builder()
                .name(cookie.name)
                .value(value)
                .path(cookie.path)
                .also { builder ->
                    if (cookie.hostOnly) builder.hostOnlyDomain(cookie.domain) else builder.domain(cookie.domain)
                    if (cookie.persistent) builder.expiresAt(cookie.expiresAt)
                    if (cookie.secure) builder.secure()
                    if (cookie.httpOnly) builder.httpOnly()
                }
                .build()
        }
        writeCookies(updatedCookies)
    }

    @Synchronized
    fun clear() {
        preferences.edit().clear().apply()
    }

    // Each cookie is kept as "domain<TAB>cookie" and parsed against its own domain, so a host-only
    // cookie stays bound to its host and a domain cookie survives a request to another host. An
    // entry without a domain (an older form) is parsed against url.
    private fun readCookies(url: HttpUrl): List<Cookie> =
        preferences.getStringSet(COOKIES_KEY, emptySet())
            .orEmpty()
            .mapNotNull { stored ->
                val domain = stored.substringBefore('\t', "")
                // A string that Cookie.parse rejects gives null and is skipped, so it is lost at
                // the next write.
                Cookie.parse(if (domain.isEmpty()) url else url.newBuilder().host(domain).build(), stored.substringAfter('\t'))
            }

    private fun writeCookies(cookies: Collection<Cookie>) {
        // The domain prefix lets readCookies rebuild each cookie against its own host; identical
        // strings collapse into one set entry.
        preferences.edit()
            .putStringSet(COOKIES_KEY, cookies.map { "${it.domain}\t$it" }.toSet())
            .apply()
    }

    /**
     * Name, domain and path together identify a cookie, so the same name on two paths is stored
     * twice.
     */
    private fun key(cookie: Cookie) = "${cookie.name}|${cookie.domain}|${cookie.path}"

    private companion object {
        const val COOKIES_KEY = "cookies"
    }
}

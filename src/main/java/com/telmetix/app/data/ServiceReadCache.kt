/*
 * Stores response snapshots as one JSON list through injected read and write functions, and
 * returns them only while MobileUsagePolicy.online is false. save drops expired and same-key
 * entries, appends the new snapshot and keeps the last 12. key builds lookup keys from a
 * partition, sorted permissions and a kind. secure backs an instance with encrypted shared
 * preferences. mayUseAfter accepts I/O errors and 5xx HTTP errors.
 */
package com.telmetix.app.data

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.security.GeneralSecurityException
import retrofit2.HttpException

class ServiceReadCache internal constructor(
    private val read: () -> String?,
    private val write: (String) -> Unit,
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    private val gson = Gson()
    // A missing string gives an empty list, malformed JSON throws from Gson, and a stored JSON
    // null throws "Cache invalid".
    private fun all(): List<ServiceReadSnapshot> = read()?.let {
        gson.fromJson<List<ServiceReadSnapshot>>(
            it,
            object : TypeToken<List<ServiceReadSnapshot>>() {}.type
        ) ?: error("Cache invalid")
    } ?: emptyList()

    @Synchronized
    fun load(key: String): ServiceReadSnapshot? {
        if (MobileUsagePolicy.online) return null
        return all().firstOrNull {
            // Age must be in 0 until TTL, so a savedAt later than now gives a negative age and is
            // skipped.
            it.key == key && now() - it.savedAt in 0 until TTL
        }
    }

    @Synchronized
    fun save(key: String, json: String) {
        if (MobileUsagePolicy.online) return
        // Throws IllegalArgumentException when the UTF-8 body exceeds 350,000 bytes.
        require(json.toByteArray().size <= 350_000)
        // Drops expired snapshots and any older one for this key, then keeps the newest 12.
        val kept = all().filter { it.key != key && now() - it.savedAt in 0 until TTL }
        write(gson.toJson((kept + ServiceReadSnapshot(key, now(), json)).takeLast(12)))
    }

    companion object {
        /**
         * 24 hours, which is 86,400,000 milliseconds.
         */
        const val TTL = 24L * 60 * 60 * 1000
        /**
         * Sorting makes the order of permissions irrelevant, so {b, a} and {a, b} both give "a,b".
         */
        fun key(baseURL: String, scope: MobileSessionScope, permissions: Set<String>, kind: String) =
            ServiceWorkOutbox.partition(baseURL, scope) + "|" +
                permissions.sorted().joinToString(",") + "|" + kind
        @Throws(IOException::class, GeneralSecurityException::class)
        fun secure(context: Context): ServiceReadCache {
            val preferences = EncryptedSharedPreferences.create(
                context.applicationContext,
                "secure_service_read_cache",
                MasterKey.Builder(context.applicationContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            return ServiceReadCache(
                { preferences.getString("snapshots", null) },
                { check(preferences.edit().putString("snapshots", it).commit()) })
        }
        /**
         * An HttpException with code 500 to 599 qualifies, while 4xx and other errors do not.
         */
        fun mayUseAfter(error: Throwable) = error is IOException ||
            (error as? HttpException)?.code()?.let { it in 500..599 } == true
    }
}

/*
 * Records failed network requests on the device as reduced diagnostic events and later uploads
 * them to the server. Events are stored in encrypted preferences, in one partition per server and
 * signed-in scope. `initialize` must succeed first; until then the queue is null, so `failure` and
 * `flush` store and send nothing. `failure` masks the endpoint and appends an event under a hashed
 * partition key. `flush` is rate-limited per partition and allowed only one upload at a time; it
 * sends batches on an IO coroutine and acknowledges only the ids the server accepted.
 */
package com.telmetix.app.data

import android.content.Context
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object MobileDiagnostics {
    /**
     * Stays null if `initialize` was never called or failed, so every `queue?` use becomes a
     * no-op.
     */
    private var queue: MobileDiagnosticQueue? = null
    /**
     * A single flag shared by all partitions, so at most one upload coroutine runs; the `finally`
     * in `flush` clears it.
     */
    private val sending = AtomicBoolean(false)
    private val coroutine = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Maps a partition key to the epoch-millisecond time its last flush started.
     */
    private val attempts = ConcurrentHashMap<String, Long>()

    // Path segments that are reported verbatim; any other segment is masked.
    private val words = "account-voucher-options account-vouchers aging alis-faturalari announcements api approve assets assignment auth begin branch business cancel cash-closings cash-dashboard cash-registers cash-transactions cash-transfers choices collection-options collections commands commerce current customer-accounts customer-contact customer-definitions customer-options customer-product-price customers dashboard data delete delivery depart diagnostics direct document dogrudan-satir-onizleme download end entries exchange-rates feedback feedback-report field-days info invoice invoice-products issue location login logout market market-orders match mine mobile mobile-summary musteri-cari offline-visit options parts payment-options payments personnel personnel-payments photos points post preview price-list-options price-lists product-definitions product-options product-purchase-sales products profitability progress purchase-import purchase-invoice-options purchase-invoice-products purchase-invoices purchase-return-options purchase-return-sources purchase-return-unit-price purchase-returns push-devices read read-visible reason reasons remove reopen reports reschedule resume reverse revise sales sales-deliveries sales-delivery-options sales-invoice-options sales-invoices sales-order-options sales-orders sales-return-direct-options sales-return-options sales-returns satir-onizleme satis-faturalari satis-iadeleri satis-irsaliyeleri satis-siparisleri save service service-tickets session sessions ship shipping-carriers signatures start status stock stock-adjustment-options stock-adjustments stock-balances stock-movements stock-transfer-options stock-transfers stop supplier-accounts supplier-definitions supplier-options supplier-payment-options supplier-payments suppliers system tahsilatlar tickets transfer-confirmed unit-price units unread-count v1 versions visits warehouses whatsapp-link withdraw work work-notes".split(' ').toSet()

    fun initialize(context: Context) {
        try {
            val preferences = EncryptedSharedPreferences.create(
                context.applicationContext,
                "secure_mobile_diagnostics",
                MasterKey.Builder(context.applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
            // `check` throws when `commit` returns false, so a failed disk write surfaces as an
            // exception rather than being lost.
            queue = MobileDiagnosticQueue({ preferences.getString(it, null) }) { key, value ->
                check(preferences.edit().putString(key, value).commit())
            }
        } catch (_: Throwable) {
            // Any failure, such as key store errors, is logged and leaves the queue null instead
            // of crashing startup.
            Log.e("MobileDiagnostics", "Tanılama deposu açılamadı; hata kayıtları saklanamayabilir.")
        }
    }

    // Storage partition: SHA-256 hex of the base URL and the signed-in scope.
    private fun key(base: String, scope: MobileSessionScope?): String =
        MessageDigest.getInstance("SHA-256")
            .digest("$base|${scope?.let { "${it.tenantId}|${it.branchId}|${it.userId.lowercase()}" } ?: "before-sign-in"}".toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * Order matters because `SocketTimeoutException` extends `InterruptedIOException`; both map to
     * TIMEOUT, and any other `IOException` becomes NETWORK.
     */
    fun category(error: IOException): String = when (error) {
        is UnknownHostException -> "DNS"
        is SSLException -> "TLS"
        is SocketTimeoutException, is InterruptedIOException -> "TIMEOUT"
        else -> "NETWORK"
    }

    fun failure(base: String, scope: MobileSessionScope?, requestId: String, method: String, path: String, duration: Long, category: String) {
        // Storage errors, including the `check` in the write lambda, are logged here instead of
        // reaching the failing request's caller.
        runCatching {
            // A null scope hashes with "before-sign-in" and sets `beforeSignIn`; durations are
            // clamped to one day, so -5 becomes 0.
            queue?.add(key(base, scope), MobileDiagnosticEvent(
                eventId = UUID.randomUUID().toString(), requestId = requestId,
                occurredAtUtc = Instant.now().toString(), method = method, endpoint = endpoint(path),
                category = category, durationMs = duration.coerceIn(0, 86_400_000L),
                beforeSignIn = scope == null, platform = "android", build = 124
            ))
        }.onFailure { Log.e("MobileDiagnostics", "Tanılama kaydı cihazda saklanamadı.") }
    }

    fun flush(base: String, scope: MobileSessionScope?) {
        // Flushes only when the given base and scope are still the ones `ApiProvider` is using.
        if (scope == null || !scope.isValid() || ApiProvider.baseURL != base || ApiProvider.currentScope != scope) return
        val scopedKey = key(base, scope)
        val now = System.currentTimeMillis()
        val previous = attempts[scopedKey] ?: 0L
        // Throttle: a call 10,000 ms after the last attempt returns, while 60,000 ms or more
        // proceeds. The time is recorded before launching, so a flush that finds nothing still
        // counts.
        if (now - previous < 60_000 || !sending.compareAndSet(false, true)) return
        attempts[scopedKey] = now
        coroutine.launch {
            try {
                val store = queue ?: return@launch
                val keys = listOf(scopedKey, key(base, null))
                // The scope's own partition is drained first, then pre-sign-in events under this
                // scope. Each partition gets at most 5 batches of 20, so one flush sends at most
                // 200 events.
                for (storageKey in keys) for (ignored in 0 until 5) {
                    if (ApiProvider.baseURL != base || ApiProvider.currentScope != scope) return@launch
                    val events = store.list(storageKey).take(20)
                    if (events.isEmpty()) continue
                    val response = ApiProvider.api.reportMobileDiagnostics(
                        mapOf("originScope" to scope, "events" to events)
                    )
                    // The scope may have changed during the suspended call; the response is then
                    // dropped without acknowledging, and the events stay queued.
                    if (ApiProvider.baseURL != base || ApiProvider.currentScope != scope) return@launch
                    val accepted = response.getAsJsonArray("accepted")?.map { it.asString.lowercase() }?.toSet().orEmpty()
                    // Ids are compared case-insensitively; events the server did not accept stay
                    // stored.
                    store.acknowledge(storageKey, events.map(MobileDiagnosticEvent::eventId).filter { it.lowercase() in accepted }.toSet())
                    // When nothing was accepted, the whole flush stops rather than resending the
                    // same batch.
                    if (accepted.isEmpty()) return@launch
                }
            } catch (_: Exception) {
            } finally {
                sending.set(false)
            }
        }
    }

    fun endpoint(path: String): String {
        // Drops the query, skips empty segments and keeps at most 10 segments. Listed words stay,
        // numbers become empty and anything else becomes "{value}", so
        // "/api/v1/customers/42/abc?x=1" gives "/api/v1/customers//{value}".
        return "/" + path.substringBefore('?').split('/').filter(String::isNotEmpty).take(10).joinToString("/") { segment ->
            when {
                segment in words -> segment
                segment.toLongOrNull() != null -> ""
                else -> "{value}"
            }
        }
    }
}

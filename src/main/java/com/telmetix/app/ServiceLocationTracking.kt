/*
 * Manages a location-sharing foreground service and one-shot location fixes for visits, all
 * through this singleton. ensureStarted checks location permission and notification availability
 * before starting ServiceLocationForegroundService, and reports any problem through the status
 * flow. captureForVisit asks the GPS and network providers for a single fix on the main thread and
 * returns the first plausible one as a map, or fails after 20 seconds. pendingVisitCancel and
 * captureToken make sure only one capture runs at a time, and cancelVisitCapture or stop can abort
 * it. stop also stops the service and asks the API to end the owned session.
 */
package com.telmetix.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.core.content.ContextCompat
import com.telmetix.app.data.ApiProvider
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow

object ServiceLocationTracking {
    /**
     * The base and area are kept with the id so that stop can check the session was opened against
     * the current API base before it ends it remotely.
     */
    data class Session(val id: String, val base: String, val area: String)

    /**
     * stop reads and clears this before it stops the service, so a second stop sends no remote
     * call.
     */
    internal var ownedSession: Session? = null
    /**
     * This is set while a capture is pending, and captureForVisit refuses to start a second
     * capture while it is non-null.
     */
    private var pendingVisitCancel: (() -> Unit)? = null
    /**
     * close clears the shared fields only when this still equals its own token, so a late close
     * from an older capture cannot wipe the state of a newer one.
     */
    private var captureToken: UUID? = null

    val status = MutableStateFlow("Saha konum hizmeti bekleniyor")
    val running = MutableStateFlow(false)

    /**
     * For example, base "b" and area "a1" give the key "b|a1".
     */
    internal fun ownershipKey(base: String, area: String) = "$base|$area"

    internal fun ownership(context: Context): SharedPreferences =
        context.getSharedPreferences("location-session", Context.MODE_PRIVATE)

    /**
     * The stored lambda cancels the capture's continuation, and cancellation then runs close. When
     * no capture is pending, this does nothing.
     */
    fun cancelVisitCapture() {
        pendingVisitCancel?.invoke()
    }

    /**
     * Each failed check sets status and returns without starting the service. A successful start
     * does not set running here.
     */
    fun ensureStarted(context: Context) {
        if (running.value) return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            status.value = "Saha işlemleri için konum izni gerekli"
            return
        }
        val notify = context.getSystemService(NotificationManager::class.java)!!
        if (!notify.areNotificationsEnabled()) {
            status.value = "Saha konum hizmetinin görünür bildirimi için bildirim izni gerekli"
            return
        }
        runCatching {
            ContextCompat.startForegroundService(context, Intent(context, ServiceLocationForegroundService::class.java))
        }.onFailure { status.value = "Saha konum hizmeti başlatılamadı" }
    }

    /**
     * The body runs on the main thread, where the listener callbacks also arrive, so the shared
     * fields are only touched from that thread. On success the map holds latitude, longitude,
     * accuracyMeters and capturedAtUtc.
     */
    suspend fun captureForVisit(context: Context): Map<String, Any?> = withContext(Dispatchers.Main.immediate) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw IllegalStateException("Ziyaret için konum izni gerekli")
        }
        if (pendingVisitCancel != null) throw IllegalStateException("Konum ölçümü sürüyor")
        val manager = context.getSystemService(LocationManager::class.java)!!
        // On timeout the inner coroutine is cancelled, close runs through invokeOnCancellation,
        // and the caller gets a TimeoutCancellationException.
        withTimeout(20_000) {
            suspendCancellableCoroutine { continuation ->
                val token = UUID.randomUUID()
                captureToken = token
                val cancellations = mutableListOf<CancellationSignal>()
                lateinit var listener: LocationListener
                // removeUpdates undoes requestSingleUpdate, and the signals cancel
                // getCurrentLocation requests. Every exit path calls this.
                fun close() {
                    manager.removeUpdates(listener)
                    cancellations.forEach(CancellationSignal::cancel)
                    if (captureToken == token) {
                        pendingVisitCancel = null
                        captureToken = null
                    }
                }
                pendingVisitCancel = {
                    if (continuation.isActive) {
                        continuation.cancel(CancellationException("Uygulama etkin değil"))
                    }
                }
                val requestedAt = Instant.now()
                listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        // The fix must be stamped no more than 30 s before the request and no more
                        // than 30 s after it was received. With a request at 10:00:00, a cached
                        // fix from 09:59:20 is ignored and one from 09:59:40 passes. Accuracy must
                        // lie between 0 and 2000 m, so a 2500 m fix is skipped.
                        val capturedAt = Instant.ofEpochMilli(location.time)
                        val receivedAt = Instant.now()
                        // Ignore invalid or too inaccurate fixes and fixes outside the request window.
                        if (!continuation.isActive ||
                            !location.accuracy.isFinite() ||
                            !location.latitude.isFinite() ||
                            !location.longitude.isFinite() ||
                            location.accuracy < 0f ||
                            location.accuracy > 2_000f ||
                            capturedAt.isBefore(requestedAt.minusSeconds(30)) ||
                            capturedAt.isAfter(receivedAt.plusSeconds(30))
                        ) return
                        // Closing first cancels the other provider's request, and any later fix
                        // fails the isActive check.
                        close()
                        continuation.resume(
                            mapOf(
                                "latitude" to location.latitude,
                                "longitude" to location.longitude,
                                "accuracyMeters" to location.accuracy.toDouble(),
                                "capturedAtUtc" to capturedAt.toString()
                            )
                        )
                    }

                    override fun onProviderEnabled(provider: String) = Unit
                    override fun onProviderDisabled(provider: String) = Unit
                    @Deprecated("Legacy callback")
                    override fun onStatusChanged(
                        provider: String?,
                        status: Int,
                        extras: android.os.Bundle?
                    ) = Unit
                }
                // This is registered before any request, so a cancellation during the provider
                // loop still cleans up.
                continuation.invokeOnCancellation { close() }
                try {
                    var providers = 0
                    for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                        if (!manager.isProviderEnabled(provider)) continue
                        // GPS is skipped without fine permission, while the network provider needs
                        // only the coarse permission checked earlier.
                        if (provider == LocationManager.GPS_PROVIDER &&
                            ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) continue
                        providers += 1
                        // Null results are dropped, so if every provider returns null the capture
                        // ends only at the timeout.
                        if (Build.VERSION.SDK_INT >= 30) {
                            val cancellation = CancellationSignal().also(cancellations::add)
                            manager.getCurrentLocation(
                                provider,
                                cancellation,
                                context.mainExecutor
                            ) { location -> location?.let(listener::onLocationChanged) }
                        } else {
                            @Suppress("DEPRECATION")
                            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                        }
                    }
                    // This covers both providers being disabled, or only GPS being enabled without
                    // fine permission.
                    if (providers == 0) {
                        close()
                        continuation.resumeWithException(IllegalStateException("Telefonun konum hizmetini açın"))
                    }
                } catch (exception: Exception) {
                    // The continuation is resumed only if it is still active, because it may
                    // already be finished.
                    close()
                    if (continuation.isActive) continuation.resumeWithException(exception)
                }
            }
        }
    }

    suspend fun stop(context: Context) {
        cancelVisitCapture()
        // The session is taken and cleared before the first suspension, so a concurrent stop sees
        // null.
        val owned = ownedSession
        ownedSession = null
        context.stopService(Intent(context, ServiceLocationForegroundService::class.java))
        val remote = runCatching {
            // A session opened against a different base URL is not sent to the current server.
            if (owned != null && owned.base == ApiProvider.baseURL) {
                ApiProvider.api.stopServiceLocation(owned.id, owned.area)
            }
        }
        // Local tracking counts as stopped even when the remote call threw. A missing session
        // counts as success.
        running.value = false
        status.value = if (remote.isSuccess) "Konum paylaşımı durduruldu"
        else "Telefonda ölçüm durdu; sunucu onayı alınamadı. Uygulama yeniden etkinleşince kontrol edilecek."
    }
}

/*
 * Runs a foreground service that opens or resumes a server-side location session and then, about
 * every five minutes, asks for a single location fix and uploads it. onStartCommand starts a
 * coroutine on the main thread that claims the session, renews it once expiresAt has passed, and
 * matches the local sequence to the server's. requestFix sends fixes to onLocationChanged, which
 * queues at most one reading in `pending` and launches sendPending to upload it. Lifecycle
 * callbacks, fix callbacks and the coroutines all run on the main thread, so the mutable fields
 * are shared without locks. stopOwn tears down local and shared state and asks the server to stop
 * the session.
 */
package com.telmetix.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import androidx.core.content.ContextCompat
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.ServiceLocationTimestamp
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Implements LocationListener so that the instance itself can be passed to requestSingleUpdate on
 * devices older than Android R.
 */
class ServiceLocationForegroundService : Service(), LocationListener {
    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * SupervisorJob keeps a failed sendPending launch from cancelling the session loop, and
     * Main.immediate keeps all field access on the main thread.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate
    )
    private lateinit var manager: LocationManager
    /**
     * A non-null value means a session is live locally; onLocationChanged, sendPending and the fix
     * callbacks do nothing while it is null.
     */
    private var session: String? = null
    private var startedAt = Instant.EPOCH
    private var expiresAt = Instant.EPOCH
    private var sequence = 0
    /**
     * Holds at most one unsent reading, and this map is the exact request body that sendPending
     * uploads.
     */
    private var pending: Map<String, Any>? = null
    /**
     * Set while an upload is suspended, so that overlapping calls from the loop and from
     * onLocationChanged return early.
     */
    private var sending = false
    /**
     * EPOCH means there is no earlier reading, so the next valid fix is queued at once.
     */
    private var lastCaptured = Instant.EPOCH
    /**
     * Holds the cancellation signals of pending getCurrentLocation requests so that stopOwn and
     * onDestroy can abort them.
     */
    private val fixes = mutableListOf<CancellationSignal>()

    override fun onCreate() {
        super.onCreate()
        manager = getSystemService(LocationManager::class.java)!!
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop path runs in the scope because stopOwn suspends, and the command returns at
        // once.
        if (intent?.action == "STOP") {
            scope.launch {
                ServiceLocationTracking.status.value = "Konum paylaşımı durduruldu"
                stopOwn()
                stopSelf()
            }
            return START_NOT_STICKY
        }
        // Ignores a second start. The running flag is set synchronously below, so it also covers
        // the time before `session` is assigned.
        if (session != null || ServiceLocationTracking.running.value) return START_NOT_STICKY
        val channel = "service_location"
        val manager = getSystemService(NotificationManager::class.java)!!
        // Builds a separate channel with badges disabled and copies the importance of the base
        // channel if that channel exists, otherwise it uses low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = manager.getNotificationChannel(channel)
            val renamedChannel = NotificationChannel(
                "${channel}_no_badge",
                "Saha konum kayıtları",
                current?.importance ?: NotificationManager.IMPORTANCE_LOW
            ).apply { setShowBadge(false) }
            manager.createNotificationChannel(renamedChannel)
        }
        val open = PendingIntent.getActivity(
            this,
            1,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        startForeground(
            140,
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, "${channel}_no_badge") else Notification.Builder(this))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Saha konumu paylaşılıyor")
                .setContentText("Uygulama kullanılırken 5 dakikada bir kaydedilir.")
                .setOngoing(true)
                .setContentIntent(open)
                .build()
        )
        // Set before the coroutine starts, so a repeated start command hits the guard above.
        ServiceLocationTracking.running.value = true
        ServiceLocationTracking.status.value = "Konum oturumu başlatılıyor"
        scope.launch {
            try {
                val base = ApiProvider.baseURL
                val area = ApiProvider.locationArea
                val ownershipKey = ServiceLocationTracking.ownershipKey(base, area)
                val ownership = ServiceLocationTracking.ownership(this@ServiceLocationForegroundService)
                val current = ApiProvider.api.currentServiceLocation(area).get("session")
                    ?.takeIf { it.isJsonObject }
                    ?.asJsonObject
                // An active server session is reused only if its id matches the one this device
                // stored under ownershipKey. Otherwise the IllegalStateException message becomes
                // the status. When there is no active session, a new one is started with a fresh
                // operationId.
                val created = if (current?.get("isActive")?.asBoolean == true) {
                    if (ownership.getString(ownershipKey, null) != current["id"].asString) {
                        throw IllegalStateException("Bu hesapta konum takibi başka bir cihazda açık.")
                    }
                    current
                }
                else ApiProvider.api.startServiceLocation(
                    mapOf("operationId" to UUID.randomUUID().toString()),
                    area
                )
                ownership.edit().putString(ownershipKey, created["id"].asString).apply()
                ServiceLocationTracking.ownedSession =
                    ServiceLocationTracking.Session(created["id"].asString, base, area)
                session = created["id"].asString
                startedAt = ServiceLocationTimestamp.parse(created["startedAtUtc"].asString)
                expiresAt = ServiceLocationTimestamp.parse(created["expiresAtUtc"].asString)
                // Resumes numbering from the server. For example, a lastSequence of 7 makes the
                // next queued reading sequence 8.
                sequence = created["lastSequence"].asInt
                // Taking the server's last capture time means a resumed session still keeps the
                // five-minute spacing.
                lastCaptured = created["lastCapturedAtUtc"]
                    ?.takeUnless { it.isJsonNull }
                    ?.asString
                    ?.let(ServiceLocationTimestamp::parse)
                    ?: Instant.EPOCH
                // A missing coarse permission throws here, after the session exists, so the outer
                // catch runs stopOwn and stops the server session.
                if (ContextCompat.checkSelfPermission(
                        this@ServiceLocationForegroundService,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != android.content.pm.PackageManager.PERMISSION_GRANTED
                ) throw SecurityException()
                // Can throw IllegalStateException when no provider is usable, and the outer catch
                // shows that message.
                requestFix()
                ServiceLocationTracking.status.value = "Saha konumu 5 dakikada bir kaydediliyor"
                val mobile = ApiProvider.locationArea == "mobile"
                while (isActive) {
                    delay(5 * 60_000L)
                    // Mobil alanda son ölçümden beş dakika dolana kadar bekle.
                    if (mobile) {
                        // Waits until five minutes after the last capture. For example, if the
                        // last capture was at 10:02 and it is now 10:05, remaining is 120000 ms
                        // and the loop sleeps 120001 ms. A negative value skips the wait.
                        val remaining = Duration.between(
                            Instant.now(),
                            lastCaptured.plusSeconds(5 * 60)
                        ).toMillis()
                        if (remaining >= 0) delay(remaining + 1)
                    }
                    // Errors in this block other than cancellation and client errors are
                    // swallowed, so the loop tries again on the next cycle.
                    try {
                        // Once now is at or past expiresAt, a new session replaces the old one.
                        // Sequence and capture state are reset, and pending is dropped because its
                        // sequence belongs to the expired session.
                        if (!Instant.now().isBefore(expiresAt)) {
                            val renewed = ApiProvider.api.startServiceLocation(
                                mapOf("operationId" to UUID.randomUUID().toString()),
                                area
                            )
                            ownership.edit().putString(ownershipKey, renewed["id"].asString).apply()
                            ServiceLocationTracking.ownedSession =
                                ServiceLocationTracking.Session(renewed["id"].asString, base, area)
                            session = renewed["id"].asString
                            startedAt = ServiceLocationTimestamp.parse(renewed["startedAtUtc"].asString)
                            expiresAt = ServiceLocationTimestamp.parse(renewed["expiresAtUtc"].asString)
                            sequence = renewed["lastSequence"].asInt
                            lastCaptured = Instant.EPOCH
                            pending = null
                        }
                        val remoteCurrent = ApiProvider.api.currentServiceLocation()
                            .get("session")
                        // Sunucu bekleyen ölçümü almışsa ya da ölçüm eskimişse sunucunun sırasına geç.
                        if (remoteCurrent != null && !remoteCurrent.isJsonNull) {
                            val remoteSequence = remoteCurrent.asJsonObject["lastSequence"].asInt
                            val waiting = pending
                            // Drops the waiting reading when the server already has its sequence
                            // or later (pending 8, server 8) or when the reading was captured more
                            // than 300 seconds ago. The loop then adopts the server's sequence and
                            // capture time.
                            if (waiting != null && (
                                    remoteSequence >= waiting["sequence"] as Int ||
                                        ServiceLocationTimestamp.parse(waiting["capturedAtUtc"] as String)
                                            .isBefore(Instant.now().minusSeconds(300))
                                    )
                            ) {
                                sequence = remoteSequence
                                lastCaptured = remoteCurrent.asJsonObject["lastCapturedAtUtc"]
                                    ?.takeUnless { it.isJsonNull }
                                    ?.asString
                                    ?.let(ServiceLocationTimestamp::parse)
                                    ?: Instant.EPOCH
                                pending = null
                            }
                        }
                        // Ends the loop when the server reports no session, an inactive one, or a
                        // session whose id differs from `session`.
                        if (
                            remoteCurrent == null || remoteCurrent.isJsonNull ||
                            !(remoteCurrent.asJsonObject["isActive"].asBoolean &&
                                remoteCurrent.asJsonObject["id"].asString == session)
                        ) {
                            ServiceLocationTracking.status.value = "Konum oturumu sona erdi"
                            break
                        }
                    } catch (error: Exception) {
                        // Cancellation is rethrown so that scope.cancel in onDestroy ends the
                        // loop.
                        if (error is CancellationException) throw error
                        // Responses below 500 end tracking for good, while 5xx responses and other
                        // failures are retried on the next cycle.
                        if (error is HttpException && error.code() < 500) {
                            ServiceLocationTracking.status.value = "Konum yetkisi veya oturumu kapandı"
                            break
                        }
                    }
                    // Retries a leftover unsent reading before asking for a new fix.
                    if (pending != null) sendPending()
                    requestFix()
                }
                stopOwn()
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                // IllegalStateException carries a message the user can act on, such as an
                // ownership conflict or disabled location services. Other failures get a generic
                // status.
                ServiceLocationTracking.status.value = if (error is IllegalStateException) {
                    error.message ?: "Konum başlatılamadı"
                } else {
                    "Konum başlatılamadı; izin ve bağlantıyı kontrol edin."
                }
                stopOwn()
            }
            stopSelf()
        }
        return START_NOT_STICKY
    }

    /**
     * Asks every enabled provider for one fix, and GPS also needs fine permission. When both
     * providers answer, the `pending == null` check in onLocationChanged keeps only the first
     * reading.
     */
    private fun requestFix() {
        var providerFound = false
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { provider ->
            if (
                manager.isProviderEnabled(provider) &&
                (
                    provider != LocationManager.GPS_PROVIDER ||
                        ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
                    )
            ) {
                providerFound = true
                // On R and later, each request's signal is tracked, and the callback removes its
                // own signal when the request completes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val signal = CancellationSignal()
                    fixes += signal
                    manager.getCurrentLocation(
                        provider,
                        signal,
                        mainExecutor
                    ) { location ->
                        fixes -= signal
                        // Drops fixes that arrive after stopOwn has cleared the session.
                        if (location != null && session != null) onLocationChanged(location)
                    }
                } else {
                    // Before R, the service itself receives the single update, and
                    // removeUpdates(this) cancels it.
                    manager.requestSingleUpdate(
                        provider,
                        this,
                        Looper.getMainLooper()
                    )
                }
            }
        }
        if (!providerFound) throw IllegalStateException("Telefonun konum hizmetini açın.")
    }

    override fun onLocationChanged(location: Location) {
        val now = Instant.now()
        val capturedAt = Instant.ofEpochMilli(location.time)
        // Rejects the fix when there is no session or the session has expired. It also rejects
        // fixes captured before the session started, fixes with non-finite values or accuracy
        // outside 0 to 2000, and fixes captured more than 60 seconds ago or more than 30 seconds
        // ahead.
        if (
            session == null ||
            capturedAt.isBefore(startedAt) ||
            !now.isBefore(expiresAt) ||
            !location.latitude.isFinite() ||
            !location.longitude.isFinite() ||
            !location.accuracy.isFinite() ||
            location.accuracy < 0f ||
            location.accuracy > 2000f ||
            capturedAt.isBefore(now.minusSeconds(60)) ||
            capturedAt.isAfter(now.plusSeconds(30))
        ) return
        // Queues a reading only when none is waiting and five minutes have passed since the last
        // capture. For example, with lastCaptured at 10:00, a fix at 10:04:59 is not queued.
        if (pending == null && !Instant.now().isBefore(lastCaptured.plusSeconds(5 * 60))) {
            pending = mapOf(
                "sequence" to (sequence + 1),
                "latitude" to location.latitude,
                "longitude" to location.longitude,
                "accuracyMeters" to location.accuracy.toDouble(),
                "capturedAtUtc" to capturedAt.toString()
            )
        }
        // The upload is launched even when nothing new was queued, so an older pending reading
        // gets retried.
        scope.launch { sendPending() }
    }

    /**
     * On success, sequence and lastCaptured are taken from the uploaded body rather than from the
     * response.
     */
    private suspend fun sendPending() {
        // Because everything runs on the main thread, this flag is enough to stop a second caller
        // while an upload is suspended.
        if (sending) return
        val body = pending ?: return
        val currentSession = session ?: return
        sending = true
        try {
            ApiProvider.api.sendServiceLocation(currentSession, body)
            sequence = body["sequence"] as Int
            lastCaptured = ServiceLocationTimestamp.parse(body["capturedAtUtc"] as String)
            pending = null
            ServiceLocationTracking.status.value = "Son ölçüm gönderildi"
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            // A client error is treated as a closed session. stopSelf leads to onDestroy, which
            // cancels the scope.
            if (error is HttpException && error.code() < 500) {
                ServiceLocationTracking.status.value = "Konum oturumu sona erdi; yeniden başlatın."
                stopOwn()
                stopSelf()
            } else ServiceLocationTracking.status.value = "Bağlantı bekleniyor; son ölçüm henüz gönderilemedi"
        } finally {
            sending = false
        }
    }

    private suspend fun stopOwn() {
        manager.removeUpdates(this)
        // Each tracked fix request is cancelled before the list is cleared.
        fixes.toList().forEach { it.cancel() }
        fixes.clear()
        // Clears the shared ownedSession only if it refers to this service's session.
        val owned = ServiceLocationTracking.ownedSession?.takeIf { it.id == session }
        if (owned != null) ServiceLocationTracking.ownedSession = null
        session = null
        pending = null
        ServiceLocationTracking.running.value = false
        // The server stop is skipped if the base URL has changed since the session was claimed,
        // and a failed stop call is ignored.
        if (owned == null || owned.base != ApiProvider.baseURL) return
        runCatching { ApiProvider.api.stopServiceLocation(owned.id, owned.area) }
    }

    /**
     * Performs local cleanup only, without a server stop call. Cancelling the scope ends the loop
     * and any uploads still in flight.
     */
    override fun onDestroy() {
        manager.removeUpdates(this)
        fixes.toList().forEach { it.cancel() }
        fixes.clear()
        scope.cancel()
        session = null
        pending = null
        ServiceLocationTracking.running.value = false
        super.onDestroy()
    }
}

package com.telmetix.app.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.telmetix.app.MainActivity
import com.telmetix.app.data.ApiProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object MarketPush {
    // Set to System.nanoTime() whenever a push arrives (see
    // MarketMessagingService.onMessageReceived), so every new push is a
    // distinct StateFlow emission.
    val received = MutableStateFlow(0L)
    const val INBOX_TAG = "kobisales-inbox"

    /**
     * Null until initialize runs; clearBadge and updateBadge do nothing before then.
     */
    private var appContext: android.content.Context? = null
    /**
     * SupervisorJob keeps one failed register from cancelling later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * False when Firebase couldn't initialize; token then returns null, so register and unregister
     * skip the server.
     */
    private var configured = false

    // Parses a server-supplied unread count. Returns null for a missing,
    // non-numeric or negative value.
    fun badgeCount(raw: String?): Int? = raw?.toIntOrNull()?.takeIf { it >= 0 }

    // Cancels the badge notification ("kobisales-inbox") and any notification
    // tagged with the "market-" or "service-" prefixes.
    fun clearBadge() {
        val context = appContext ?: return
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.activeNotifications
            .filter { notification ->
                val tag = notification.tag
                // INBOX_TAG is matched exactly, other tags only by prefix; untagged notifications
                // are kept.
                tag == INBOX_TAG ||
                    (tag != null && (tag.startsWith("market-") || tag.startsWith("service-")))
            }
            .forEach { manager.cancel(it.tag, it.id) }
    }

    // Keeps a single silent notification carrying the unread count, so the
    // launcher icon's badge shows it. A count of 0 or less clears it instead.
    fun updateBadge(count: Int) {
        val context = appContext ?: return
        if (count <= 0) { clearBadge(); return }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return

        // Reuse the existing notification's contentIntent/channelId rather than
        // rebuilding them, so every update replaces the same system object
        // (same tag + id).
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val existing = manager.activeNotifications.firstOrNull { it.tag == INBOX_TAG }?.notification
        val fallbackIntent = Intent(context, MainActivity::class.java)
            .putExtra("openAnnouncements", true)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Built only when no badge notification is active; it opens announcements with no target.
        val contentIntent = existing?.contentIntent ?: PendingIntent.getActivity(
            context, 0, fallbackIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Notification channels exist only on Android 8+ (API 26).
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            existing?.channelId ?: "market_orders"
        } else {
            "market_orders"
        }

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("uKobi Satış")
            .setContentText("$count okunmamış bildirim")
            .setNumber(count)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .build()
        // Same tag and id as the push notification, so this replaces it rather than adding a
        // second one.
        manager.notify(INBOX_TAG, 0, notification)
    }

    /**
     * Called on every incoming push; re-creating an existing channel keeps the user's settings for
     * it.
     */
    fun initialize(context: Context) {
        appContext = context.applicationContext
        // initializeApp returns null when no Firebase options are found.
        configured = FirebaseApp.initializeApp(context) != null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(
                    "market_orders",
                    "Market siparişleri",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply { setShowBadge(true) }
            )
            context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(
                    "social_reviews",
                    "Sosyal medya onayları",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply { setShowBadge(true) }
            )
            context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(
                    "service_visits",
                    "Servis ziyaretleri",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply { setShowBadge(true) }
            )
        }
    }

    suspend fun register() {
        // Set before fetching the token, so a later onNewToken still retries if this attempt gets
        // no token.
        signedIn = true
        val token = token() ?: return
        try {
            ApiProvider.api.registerPush(mapOf("token" to token, "platform" to "android"))
        } catch (_: Throwable) {
            // Registration failures are ignored.
        }
    }

    // Set to true by register and to false by unregister.
    var signedIn = false

    suspend fun unregister() {
        // Cleared first so an onNewToken arriving meanwhile doesn't re-register.
        signedIn = false
        // The badge is cleared even when no token can be fetched.
        clearBadge()
        val token = token() ?: return
        try {
            ApiProvider.api.removePush(mapOf("token" to token, "platform" to "android"))
        } catch (_: Throwable) {
            // The local token is deleted even when the request fails.
        }
        // Deleted only after removePush so the server is told which token to drop; skipped when no
        // token was fetched.
        FirebaseMessaging.getInstance().deleteToken()
    }

    fun refresh() {
        // Fire-and-forget; failures are swallowed inside register.
        if (!signedIn) return
        scope.launch { register() }
    }

    private suspend fun token(): String? {
        if (!configured) return null
        // Suspends until the Firebase task completes; a failed task yields null. The isActive
        // check avoids resuming a cancelled continuation.
        return suspendCancellableCoroutine { continuation ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (continuation.isActive) continuation.resume(if (task.isSuccessful) task.result else null)
            }
        }
    }
}

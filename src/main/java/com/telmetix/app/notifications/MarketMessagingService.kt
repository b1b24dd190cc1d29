/*
 * Turns incoming Firebase pushes into a single tappable notification and re-registers the device
 * when its token changes. Each message first bumps MarketPush.received. If posting is allowed, it
 * then ensures channels exist, builds an intent into MainActivity and picks a channel from the
 * targetUrl prefix. The notification is posted under MarketPush.INBOX_TAG with id 0, the same slot
 * that MarketPush.updateBadge rewrites.
 */
package com.telmetix.app.notifications

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telmetix.app.MainActivity

class MarketMessagingService : FirebaseMessagingService() {
    // Lets listeners of MarketPush.received know that a push has arrived.
    private fun receivedSignal() {
        MarketPush.received.value = System.nanoTime()
    }

    override fun onNewToken(token: String) {
        // Re-registration happens only while MarketPush.signedIn is true.
        MarketPush.refresh()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The signal fires before the permission check, so listeners hear of every push even when
        // nothing is shown.
        receivedSignal()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        // Creates the channels used below on API 26+ and sets the context that the badge methods
        // need.
        MarketPush.initialize(this)
        val intent = Intent(this, MainActivity::class.java)
            .putExtra("openAnnouncements", true)
            .putExtra("targetUrl", message.data["targetUrl"])
            .putExtra("announcementId", message.data["announcementId"])
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this,
            message.data["announcementId"].orEmpty().hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val isServiceReport = message.data["targetUrl"]?.startsWith("/servis/fisler/") == true
        val isSocialReview = message.data["targetUrl"]?.startsWith("/yonetim/sosyal-medya/") == true
        // Social review is checked first. For example, "/servis/fisler/12" gives "service_visits",
        // while a missing targetUrl gives "market_orders".
        val channelId = if (isSocialReview) {
            "social_reviews"
        } else if (isServiceReport) {
            "service_visits"
        } else {
            "market_orders"
        }
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(message.notification?.title ?: "Yeni Market siparişi")
            .setContentText(message.notification?.body ?: "Yeni siparişinizi uygulamadan görüntüleyin.")
            // Prefer an explicit unreadCount from the server when present;
            // fall back to notificationCount, else 1.
            .setNumber(
                MarketPush.badgeCount(message.data["unreadCount"])
                    ?: message.notification?.notificationCount
                    ?: 1
            )
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The fixed tag and id 0 make each push replace the previous one.
        getSystemService(NotificationManager::class.java)!!
            .notify(MarketPush.INBOX_TAG, 0, notification)
    }
}

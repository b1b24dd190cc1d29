/*
 * Renders a muted list-item notice saying the connection is down, shows the epoch-millisecond time
 * of the last saved record, and asks the user to refresh once connected.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private class OfflineNoticeContent(private val time: Long) {
    @Composable
    fun LazyItemScope.Content() {
        // The time is always shown in the fixed Europe/Istanbul zone, not the device zone, using a
        // 24-hour day.month.year hour:minute pattern.
        Text(
            "Bağlantı yok. Son kaydedilen fiş: " + Instant.ofEpochMilli(time).atZone(ZoneId.of("Europe/Istanbul"))
                .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")) +
                ". Bilgiler güncel olmayabilir. İşlem yapmak için bağlantıyla yenileyin.",
            color = Muted,
        )
    }
}

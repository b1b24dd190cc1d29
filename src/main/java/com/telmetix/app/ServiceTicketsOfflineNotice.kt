/*
 * Lazy-list notice shown for a saved list, stating when that list was stored, given in epoch
 * milliseconds.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal class ServiceTicketsOfflineNotice(private val time: Long) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Always formats in Europe/Istanbul, whatever the device zone is; for example, 0 ms
        // becomes 01.01.1970 02:00.
        Text("Bağlantı yok. Son kaydedilen liste: ${Instant.ofEpochMilli(time).atZone(ZoneId.of("Europe/Istanbul")).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))}. Güncel fiş ayrıntıları için bağlantı gerekir.", color = Muted)
    }
}

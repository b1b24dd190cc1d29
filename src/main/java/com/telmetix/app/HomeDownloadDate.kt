/*
 * Builds the home screen's download label from the downloadedAtUtc field of the stored bundle,
 * falling back to the not-downloaded text when any step is missing.
 */
package com.telmetix.app

import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

internal suspend fun homeDownloadDate(
    scope: MobileSessionScope?,
    base: String,
    permissions: Set<String>
): String = runCatching {
    // A null scope skips the store lookup, and a missing bundle or field gives null.
    val downloadedAt = scope?.let { FieldDayStore.get().bundle(base, it, permissions)?.get("downloadedAtUtc")?.asString }
    downloadedAt?.let {
        // The stored offset time is shown in Istanbul local time; any exception is caught by
        // runCatching and gives the fallback text.
        OffsetDateTime.parse(it)
            .atZoneSameInstant(ZoneId.of("Europe/Istanbul"))
            .format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.forLanguageTag("tr-TR")))
    }?.let { "Veri alma: $it" } ?: "Veri alınmadı"
}.getOrElse {
    "Veri alınmadı"
}

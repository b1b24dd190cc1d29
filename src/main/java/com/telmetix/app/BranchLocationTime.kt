/*
 * Parses an ISO timestamp with an offset and shows it in Istanbul time as "dd.MM.yyyy HH:mm:ss";
 * text that fails to parse is returned unchanged.
 */
package com.telmetix.app

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val locationZone: ZoneId = ZoneId.of("Europe/Istanbul")

internal fun instant(value: String): Instant = OffsetDateTime.parse(value).toInstant()

fun formatBranchLocationTime(value: String): String = runCatching {
    instant(value).atZone(locationZone).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))
}.getOrDefault(value)

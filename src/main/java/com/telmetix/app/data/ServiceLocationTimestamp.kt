/*
 * Turns offset timestamp text into an Instant on the UTC timeline.
 */
package com.telmetix.app.data

import java.time.Instant
import java.time.OffsetDateTime

/**
 * Throws DateTimeParseException unless the text is ISO-8601 with an offset.
 */
object ServiceLocationTimestamp { fun parse(value: String): Instant = OffsetDateTime.parse(value).toInstant() }

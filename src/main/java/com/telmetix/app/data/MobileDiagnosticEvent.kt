/*
 * Records one timed request by event and request id, UTC time, method, endpoint and category,
 * marking whether it ran before sign-in; platform, build and event type may be null.
 */
package com.telmetix.app.data

data class MobileDiagnosticEvent(
    val eventId: String,
    val requestId: String,
    val occurredAtUtc: String,
    val method: String,
    val endpoint: String,
    val category: String,
    val durationMs: Long,
    val beforeSignIn: Boolean,
    val platform: String? = null,
    val build: Int? = null,
    val eventType: String? = null,
)

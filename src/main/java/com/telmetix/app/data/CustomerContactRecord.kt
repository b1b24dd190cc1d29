/*
 * Describes one customer contact interaction queued for upload, tied to a server base URL and
 * session scope.
 */
package com.telmetix.app.data

data class CustomerContactRecord(
    val ticketId: Long,
    val customerName: String,
    val contactName: String,
    val operationId: String,
    val interactionId: String,
    val kind: String,
    val channel: String,
    val phone: String,
    val atUtc: String,
    val originScope: MobileSessionScope,
    val baseURL: String,
    val message: String? = null,
    val outcome: String? = null,
    val durationSeconds: Int? = null,
    val retry: Boolean = true,
    val continuation: String? = null,
) {
    val id: String get() = interactionId

    /**
     * Builds the request payload; ticket, names, baseURL, retry and continuation stay local and
     * are not sent.
     */
    fun body(): Map<String, Any?> = mapOf(
        "operationId" to operationId,
        "interactionId" to interactionId,
        "kind" to kind,
        "channel" to channel,
        "phone" to phone,
        "atUtc" to atUtc,
        "originScope" to originScope,
        "message" to message,
        "outcome" to outcome,
        "durationSeconds" to durationSeconds,
    )

    /**
     * True only when base and a non-null scope match and the continuation, else a key of baseURL,
     * tenant, branch and lowercased user, equals ServiceWorkOutbox.partition(base, scope).
     */
    fun belongs(base: String, scope: MobileSessionScope?): Boolean =
        baseURL == base &&
            originScope == scope &&
            scope != null &&
            (continuation ?: "${baseURL}|${originScope.tenantId}|${originScope.branchId}|${originScope.userId.lowercase()}") == ServiceWorkOutbox.partition(base, scope)
}

/*
 * Holds one pending ticket change together with its retry and evidence state.
 */
package com.telmetix.app.data

data class PendingServiceWork(
    val partition: String,
    val ticketId: Long,
    val rowVersion: String,
    val operationId: String,
    val note: String,
    val originScope: MobileSessionScope,
    val createdAt: Long,
    val message: String = "",
    val autoRetryAllowed: Boolean? = null,
    val evidencePaused: Boolean = false,
    val evidenceResolution: String? = null,
) {
    /**
     * Sends only these four fields; partition, ticketId, createdAt and the retry and evidence
     * fields stay out.
     */
    fun body(): Map<String, Any> = mapOf(
        "rowVersion" to rowVersion,
        "operationId" to operationId,
        "note" to note,
        "originScope" to originScope,
    )
}

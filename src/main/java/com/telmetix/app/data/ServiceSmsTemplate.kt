package com.telmetix.app.data

/**
 * preview may be null, so a template can exist without one.
 */
data class ServiceSmsTemplate(
    val key: String,
    val label: String,
    val value: String,
    val preview: String?,
) {
    companion object {
        /** The SMS events a service sends, each with its own template. */
        val eventTypes = listOf(
            ServiceSmsEventType("verification", "Doğrulama kodu"),
            ServiceSmsEventType("ticketCreated", "Servis kaydı açıldı"),
            ServiceSmsEventType("visitPlanned", "Ziyaret planı"),
            ServiceSmsEventType("completed", "Servis tamamlandı"),
        )
    }
}

/** One SMS event of the service and the title its template field shows. */
data class ServiceSmsEventType(val key: String, val title: String)

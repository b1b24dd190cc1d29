package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.KobiSalesApi
import com.telmetix.app.data.ServiceSmsForm

// What the service maintenance calls of KobiSalesApi answer.
data class OfferFeedbackFormatSummary(val extension: String, val formatTitle: String, val description: String)
data class DocumentArchiveCleanup(val deletedCount: Int)
data class FieldServiceFormBackup(val filename: String, val content: String)

/** A visit's completion photo; null when the visit has none. */
suspend fun KobiSalesApi.completionPhoto(visit: Long): ByteArray? = completionPhotoFile(visit).body()?.use { it.bytes() }

/** The SMS templates as "key=value" lines, the form saveServiceSmsTemplate takes. */
fun Map<String, String>.toMultilineString(): String = entries.joinToString("\n") { "${it.key}=${it.value}" }

/** Saves the templates given as "key=value" lines against the loaded form (its token and row version). */
suspend fun KobiSalesApi.saveServiceSmsTemplate(form: ServiceSmsForm, templates: String): ServiceSmsForm =
    saveServiceSmsTemplates(form.token, JsonObject().apply {
        add("input", JsonObject().apply {
            addProperty("rowVersion", form.rowVersion)
            add("templates", JsonObject().also { values ->
                templates.lines().filter { '=' in it }.forEach { values.addProperty(it.substringBefore('='), it.substringAfter('=')) }
            })
        })
        addProperty("preview", false)
    })

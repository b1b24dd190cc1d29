package com.telmetix.app

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import retrofit2.HttpException

/** A refused service request: the server's HTTP status and the text shown for it. */
class ApiError(val statusCode: Int, message: String) : Exception(message)

/** What moving a ticket to or from the deleted ones sends: its row version, the reason and the operation id. */
data class ServiceTicketDeletionRequest(val rowVersion: String, val reason: String, val operationId: String)

/**
 * The ticket writes that name the session they were started in ([ApiProvider.tickets]): each is
 * sent only while that session and server are still current, and a refusal becomes an [ApiError].
 */
object ServiceTicketClient {
    suspend fun deleteServiceTicket(ticket: Long, request: ServiceTicketDeletionRequest, scope: MobileSessionScope?, baseURL: String) =
        setDeleted(ticket, true, request, scope, baseURL)

    suspend fun restoreServiceTicket(ticket: Long, request: ServiceTicketDeletionRequest, scope: MobileSessionScope?, baseURL: String) =
        setDeleted(ticket, false, request, scope, baseURL)

    private suspend fun setDeleted(ticket: Long, deleted: Boolean, request: ServiceTicketDeletionRequest, scope: MobileSessionScope?, baseURL: String) {
        check(scope == ApiProvider.currentScope && baseURL == ApiProvider.baseURL) { "Oturum değişti. Fişi yeniden açın." }
        val body = JsonObject().apply {
            addProperty("rowVersion", request.rowVersion)
            addProperty("reason", request.reason.trim())
            addProperty("operationId", request.operationId)
        }
        try {
            ApiProvider.api.setServiceTicketDeleted(ticket, deleted, body)
        } catch (error: HttpException) {
            throw ApiError(error.code(), userMessage(error, "Fiş güncellenemedi. Aynı işlemle tekrar deneyebilirsiniz."))
        }
    }
}

val ApiProvider.tickets: ServiceTicketClient get() = ServiceTicketClient

/** The text shown for a failed ticket write. */
fun errorMessage(error: Throwable): String =
    (error as? ApiError)?.message ?: userMessage(error, "Fiş güncellenemedi. Aynı işlemle tekrar deneyebilirsiniz.")

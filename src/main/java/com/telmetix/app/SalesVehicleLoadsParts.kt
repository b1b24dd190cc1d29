package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

// Decisions on the loads put onto the rep's vehicle (SalesVehicleLoadsContent.kt, VehicleLoadsDecide*.kt).

internal fun loadFailure(error: Exception, fallback: String): String = error.userMessage(fallback)

/** The session that makes the request; the stand-in and the server know it by its cookie. */
internal val MobileSessionScope.token: String get() = userId

/**
 * Sends the decision on a vehicle transfer; a blank password is left out.
 */
internal suspend fun kobiMobileSetVehicleTransferStatus(base: String, token: String, transferId: Long?, status: String, password: String? = null): JsonObject {
    check(ApiProvider.baseURL == base && ApiProvider.currentScope?.userId == token) { "Oturum değişti." }
    return ApiProvider.api.decideSalesFieldVehicleLoad(checkNotNull(transferId) { "Araç yüklemesi bulunamadı." }, JsonObject().apply {
        addProperty("status", status)
        password?.takeIf { it.isNotBlank() }?.let { addProperty("password", it) }
    })
}

internal fun kobiAuthExpired(error: Throwable): Boolean = (error as? HttpException)?.code() == 401

internal fun kobiReadableError(error: Throwable, fallback: String): String = (error as? Exception)?.userMessage(fallback) ?: fallback

/**
 * The two load buttons: forced takes the load without a password, otherwise the typed password goes along.
 */
internal fun decideVehicleLoads(
    state: SalesVehicleLoadsState, transferId: Long?, base: String, scope: MobileSessionScope, coroutine: CoroutineScope,
    password: MutableState<String>, error: MutableState<String?>, onRefreshFailure: (String) -> Unit, loads: List<JsonObject>, forceClose: Boolean,
) {
    if (state.deciding || loads.isEmpty()) return
    coroutine.launch {
        state.deciding = true
        error.value = null
        runCatching { kobiMobileSetVehicleTransferStatus(base, scope.token, transferId, "LOAD", if (forceClose) null else password.value.trim()) }
            .onSuccess { state.loads = null; password.value = ""; onRefreshFailure("Araç yüklemesi alındı") }
            .onFailure { if (kobiAuthExpired(it)) onRefreshFailure("Oturum sona erdi. Lütfen tekrar giriş yapın.") else error.value = kobiReadableError(it, "Araç hareketi tamamlanamadı") }
        state.deciding = false
    }
}

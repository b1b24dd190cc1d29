/*
 * Fetches the day's field-work bundle for one session scope and turns failed fetches into user
 * messages or a cached-plan fallback. downloadFieldData flushes queued records first, refuses to
 * replace the bundle while any remain, fetches with a 45-second timeout and saves the payload only
 * if the active API scope and base URL still match. The two private helpers take the caught
 * exception.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.google.gson.JsonParser
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.OfflineBusiness
import com.telmetix.app.data.WebDecisionInbox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException

private val downloadSteps = listOf("Bekleyen kayıtlar kontrol ediliyor", "Ziyaretler ve servis formları alınıyor", "Veriler doğrulanıp cihazda saklanıyor", "Tamamlandı")
private val fieldStartColor = Color(0xFF15803D)
private val fieldSendColor = Color(0xFF7C3AED)

suspend fun downloadFieldData(
    context: Context,
    store: FieldDayStore,
    base: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    code: String,
    step: (Int) -> Unit = {},
) {
    // The step callback reports progress as an index into downloadSteps.
    step(0)
    store.flush(base, scope)
    // If records are still queued after the flush, error() throws IllegalStateException, and
    // fieldDownloadError shows that message as it is.
    if (store.pendingCount(base, scope) != 0) {
        error("Önce bekleyen gün kayıtlarını gönderin; önceki veri paketi korundu.")
    }
    step(1)
    val request = store.downloadRequest(base, scope, code)
    val payload = try {
        withTimeout(45_000) { ApiProvider.api.fieldDayDownload(request) }
    } catch (error: retrofit2.HttpException) {
        // An HTTP 400 clears the stored download request before rethrowing, so the next attempt
        // builds a new one.
        if (error.code() == 400) store.resetDownloadRequest(base, scope)
        throw error
    }
    OfflineBusiness.prepare(base, scope, permissions, true)
    step(2)
    // This guards against the session switching during the network wait, so the payload is never
    // saved under a different scope or server.
    check(ApiProvider.currentScope == scope && ApiProvider.baseURL == base)
    withContext(Dispatchers.IO) { store.saveBundle(base, scope, permissions, payload) }
    WebDecisionInbox.refresh(context, base, scope)
    step(4)
    delay(750)
}

fun fieldDownloadError(error: Exception): String = when (error) {
    is retrofit2.HttpException -> runCatching {
        // Reads "message" from a JSON error body; a missing body, bad JSON or absent field falls
        // back to the default text.
        JsonParser.parseString(error.response()?.errorBody()?.string()).asJsonObject.get("message").asString
    }.getOrNull() ?: "Veri alınamadı; önceki paket korundu."
    is IllegalStateException -> error.message ?: "Önceki paket korundu."
    else -> "Günlük veriler alınamadı. Önceki başarılı paket korundu; bağlantıyı kontrol edin."
}

fun useCachedAfterDownloadFailure(
    store: FieldDayStore,
    baseUrl: String,
    scope: MobileSessionScope,
    permissions: Set<String>,
    error: Exception,
): String? {
    // It returns null unless the error counts as unavailable, the scope, server and permissions
    // are still current, and no day is open.
    if (!FieldDayStore.unavailable(error) ||
        ApiProvider.currentScope != scope ||
        ApiProvider.baseURL != baseUrl ||
        ApiProvider.currentPermissions != permissions ||
        store.openDay(baseUrl, scope) != null
    ) return null
    // Falls back to the cached plan while the server is unreachable and no day is open.
    return runCatching {
        store.acceptCachedData(baseUrl, scope, permissions)
        store.prompted(baseUrl, scope, FieldDayStore.today())
        // A missing bundle makes !! throw inside runCatching, so the result is null.
        val cached = store.bundle(baseUrl, scope, permissions)!!
        "Sunucuya erişilemiyor. Bugün için kayıtlı planla güne başlayabilirsiniz. Plan ${cached.get("until").asString} tarihine kadar kullanılabilir; yeni atamalar bağlantı gelince alınır. Kayıtlar cihazda saklanıp bağlantı geldiğinde gönderilir."
    }.getOrNull()
}

/*
 * Returns a callback that removes one customer asset on a coroutine and keeps assetBusy true while
 * the request runs. The captured session scope and base URL must still match ApiProvider's current
 * values before the request and again before assetRevision is incremented. Failures set
 * assetsError.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal fun CustomerDetailAssetRemoval(
    assetScope: CoroutineScope,
    assetBusy: MutableState<Boolean>,
    assetIdentity: MobileSessionScope,
    assetOrigin: String?,
    id: Long,
    asset: JsonObject,
    assetRevision: MutableState<Int>,
    assetsError: MutableState<String?>,
    assetToRemove: MutableState<JsonObject?>,
): () -> Unit = {
    assetBusy.value = true
    assetScope.launch {
        try {
            // If the session or server changed after this callback was built, check throws
            // IllegalStateException, the request is skipped and the Exception handler reports it.
            check(assetIdentity == ApiProvider.currentScope && assetOrigin == ApiProvider.baseURL)
            ApiProvider.api.removeCustomerServiceAsset(id, asset.long("id"))
            // The second comparison keeps a reply that lands after a session or server switch from
            // incrementing the revision.
            if (assetIdentity == ApiProvider.currentScope && assetOrigin == ApiProvider.baseURL) assetRevision.value++
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine ends normally instead of showing as a
            // removal error.
            throw error
        } catch (error: Exception) {
            assetsError.value = error.userMessage("Varlık kaldırılamadı.")
        } finally {
            // Runs after success, failure or cancellation, so the busy flag and the pending asset
            // are reset in every case.
            assetBusy.value = false
            assetToRemove.value = null
        }
    }
}

/*
 * Resets or reloads one item's invoice history and social-image options, depending on two
 * permission flags. Each permitted load runs as its own child coroutine of the receiver scope, so
 * both run at the same time. Results reach callers only through the MutableState holders.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.loadCatalogDetails(
    canViewHistory: Boolean,
    canViewSocialImages: Boolean,
    invoiceRows: MutableState<List<JsonObject>>,
    socialOptions: MutableState<JsonObject?>,
    id: Long,
    historyError: MutableState<String?>
) {
    // Denied sections are cleared so values from an earlier load do not stay in state.
    if (!canViewHistory) invoiceRows.value = emptyList()
    if (!canViewSocialImages) socialOptions.value = null
    if (canViewHistory) launch { loadInvoiceHistory(id, invoiceRows, historyError) }
    if (canViewSocialImages) launch {
        try {
            socialOptions.value = SocialImageNetwork.options(id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            socialOptions.value = null
        }
    }
}

/*
 * Saves the selected asset ids for one invoice in a coroutine, keeping a busy flag and error
 * message in shared Compose state, and on success clears the asset invoice and passes the saved
 * invoice id to the callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AssignAssetsAction(
    private val assetScope: CoroutineScope,
    private val assigningAssets: MutableState<Boolean>,
    private val assetError: MutableState<String?>,
    private val invoiceScope: MobileSessionScope,
    private val invoice: Long,
    private val saved: (Long) -> Unit,
    private val selectedAssets: MutableState<Set<Long>>,
    private val assetInvoice: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
            assigningAssets.value = true
            assetError.value = null
            assetScope.launch {
                try {
                    // check throws IllegalStateException if the session scope changed before the
                    // call, and the generic catch below turns that into an error message.
                    check(invoiceScope == ApiProvider.currentScope)
                    ApiProvider.api.assignInvoiceCustomerAssets(invoice, selectedAssets.value.toList())
                    // Only apply the result if the session has not changed meanwhile.
                    if (invoiceScope == ApiProvider.currentScope) {
                        assetInvoice.value = null
                        saved(invoice)
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    assetError.value = exception.userMessage("Müşteri varlıkları kaydedilemedi.")
                } finally {
                    assigningAssets.value = false
                }
            }
    }
}

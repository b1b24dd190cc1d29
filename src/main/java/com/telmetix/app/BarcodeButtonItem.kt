/*
 * Renders a button that fetches a barcode token for one product and then asks the server to
 * generate its barcode, running both calls in the supplied coroutine scope. The busy flag disables
 * the button during the request, the status string shows the server message or an error, and the
 * revision counter is bumped after success. The captured session scope and base URL are compared
 * with ApiProvider so a stale result is dropped.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BarcodeButtonItem(
    private val barcodeScope: CoroutineScope,
    private val barcodeBusy: MutableState<Boolean>,
    private val barcodeStatus: MutableState<String?>,
    private val id: Long,
    private val barcodeIdentity: MobileSessionScope?,
    private val barcodeOrigin: String?,
    private val barcodeRevision: MutableIntState
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        KobiButton(
            onClick = {
                barcodeBusy.value = true
                barcodeStatus.value = null
                this.barcodeScope.launch {
                    try {
                        val api = ApiProvider.api
                        val token = text(api.productBarcodeToken(id), "token")
                        // Abort if the token is empty or the session/server changed while waiting
                        if (token.isBlank() || ApiProvider.currentScope != barcodeIdentity || ApiProvider.baseURL != barcodeOrigin) throw IllegalStateException("Check failed.")
                        val response = api.generateProductBarcode(id, token)
                        // Only apply the result if it still belongs to the same session and server
                        if (ApiProvider.currentScope == barcodeIdentity && ApiProvider.baseURL == barcodeOrigin) {
                            barcodeStatus.value = response.text("message")
                            barcodeRevision.intValue = barcodeRevision.intValue + 1
                        }
                    } catch (error: CancellationException) {
                        // Rethrown so that coroutine cancellation is not turned into an error
                        // message by the generic catch below.
                        throw error
                    } catch (error: Exception) {
                        // Also reached when the check above throws, so a blank token or a changed
                        // session or server ends up here too.
                        barcodeStatus.value = userMessage(error, "Barkod üretilemedi.")
                    } finally {
                        // Runs on success, failure and cancellation, so the button is re-enabled
                        // in every case.
                        barcodeBusy.value = false
                    }
                }
            },
            enabled = !barcodeBusy.value,
        ) { Text("Barkod üret") }
    }
}

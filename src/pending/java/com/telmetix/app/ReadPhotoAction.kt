/*
 * Sends the held photo, the supplier id and the supplier codes already used in the document to the
 * photo reader, then turns each returned line into a review row. On success it replaces the review
 * list, clears exclusions and shows the review. Results for a supplier that is no longer current
 * are dropped.
 */
package com.telmetix.app

import android.util.Base64
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.HttpException

private class ReadPhotoAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val data: MutableState<ByteArray?>,
    private val supplierId: Long,
    private val currentSupplier: State<Long>,
    private val existing: List<DocumentLineState>,
    private val products: List<JsonObject>,
    private val options: JsonObject,
    private val warehouseId: Long?,
    private val review: MutableState<List<DocumentLineState>>,
    private val excluded: MutableState<Set<String>>,
    private val show: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Busy is set and the old error cleared inside the coroutine, and finally resets busy
            // on every exit, including cancellation.
            busy.value = true
            error.value = null
            try {
                // data.value is read when the coroutine runs, not when the action is created. It
                // is encoded with NO_WRAP, so the Base64 has no line breaks.
                val result = ApiProvider.api.readPurchasePhoto(mapOf(
                    "imageBase64" to Base64.encodeToString(data.value, Base64.NO_WRAP),
                    "supplierId" to supplierId, "usedCodes" to existing.map { it.supplierCode }
                ))
                // The answer is dropped when the supplier changed while the photo was being read
                if (currentSupplier.value == supplierId) {
                    // Any matchingVersion other than 1 leaves the review untouched and only sets
                    // an update-required message.
                    if (n(result, "matchingVersion") != 1L) error.value = "Bu işlem için web sunucusunun güncellenmesi gerekiyor."
                    else {
                        review.value = result.rows("lines").map { row ->
                            val code = s(row, "code")
                            val name = s(row, "name")
                            // A row links to a catalog product only when its productId equals a
                            // product's id. Otherwise it keeps the read code or, if that is blank,
                            // the suggested code.
                            val product = products.find { n(it, "id") == n(row, "productId") }
                            val base = newRow(options, warehouseId)
                            val line = if (product != null) purchaseIdentity(base, product)
                            else base.copy(supplierCode = code.ifBlank { s(row, "suggestedCode") }, productName = name)
                            // Quantity and price come from the row either way. The note is cleared
                            // only for a matched product that is not flagged needsReview.
                            line.copy(
                                quantity = s(row, "quantity"),
                                unitPrice = s(row, "unitPrice"),
                                note = if (!b(row, "needsReview") && product != null) null else "Fotoğrafla karşılaştırın; önerilen kod ve ürünü doğrulayın.",
                                fromPhoto = true
                            )
                        }
                        // Exclusions are reset so every new row starts included.
                        excluded.value = emptySet()
                        show.value = true
                    }
                }
            } catch (cause: Exception) { if (cause is CancellationException) throw cause; error.value = if (cause is HttpException) "Fotoğraf okunamadı (${cause.code()}). Bağlantıyı ve hizmet ayarlarını kontrol edin." else "Fotoğraf okunamadı. Tekrar deneyin." }
            finally { busy.value = false }
        }
    }
}

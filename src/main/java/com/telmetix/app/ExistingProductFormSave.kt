/*
 * Saves a product form and then, if photos were chosen, uploads them to the saved product. The
 * function deep-copies the draft, strips fields of disabled sections, validates it, and folds
 * market settings and edited prices into it. It then creates or updates the product. The returned
 * id is kept in savedProduct, so a retry after a failed upload skips saving again. Between remote
 * steps it checks that the session scope and base URL are unchanged, reports failures through the
 * error state and resets saving when it finishes.
 */
package com.telmetix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun existingProductFormSave(
    scope: MobileSessionScope,
    base: String,
    saved: (Long) -> Unit,
    showPhotos: MutableState<Boolean>,
    photos: MutableState<List<Uri>>,
    context: Context,
    savedProduct: MutableState<Long?>,
    marketEnabled: Boolean,
    stockItem: Boolean,
    criticalAlert: Boolean,
    webOrderEnabled: Boolean,
    seriesEnabled: Boolean,
    fields: List<JsonObject>,
    priceFields: List<Pair<String, String>>,
    id: Long?,
    draft: MutableState<JsonObject>,
    priceEnabled: MutableState<Boolean>,
    priceRows: MutableState<List<JsonObject>>,
    priceEdits: MutableState<Map<String, String>>,
    operation: MutableState<String>,
    error: MutableState<String?>,
    canReselect: MutableState<Boolean>,
    photoOperation: MutableState<String>,
    saving: MutableState<Boolean>
) {
    try {
                    // A failed check throws IllegalStateException, which the catch below turns
                    // into a user message; this stops work for a session that was switched
                    // meanwhile.
                    check(scope == ApiProvider.currentScope && base == ApiProvider.baseURL)
                    // Photos count only while the photo section is shown, so hidden selections are
                    // never uploaded.
                    val selectedPhotos = if (showPhotos.value) photos.value else emptyList()
                    // Media parts are built before the product is saved, so an error while
                    // preparing photos stops the save before any product is stored.
                    val media = withContext(Dispatchers.IO) {
                        productMediaParts(selectedPhotos, context)
                    }
                    check(scope == ApiProvider.currentScope && base == ApiProvider.baseURL)
                    // A product id kept from an earlier attempt skips the whole payload step and
                    // reuses that id.
                    val pid = savedProduct.value ?: run {
                        // The copy keeps the removals below from changing the draft held in UI
                        // state.
                        val payload = draft.value.deepCopy()
                        if (!marketEnabled) payload.remove("marketDescription")
                        // The threshold is sent only when both stockItem and criticalAlert are
                        // true.
                        if (!stockItem || !criticalAlert) payload.remove("criticalStockThreshold")
                        if (!webOrderEnabled) payload.remove("salesMode")
                        if (!seriesEnabled) payload.remove("seriesRows")
                        BusinessFormRules.validate(
                            fields,
                            payload
                        )

                        val market = JsonObject()
                        val marketKeys = fields
                            .map { it["key"].asString }
                            .toSet()
                        // Every market settings key is removed from the top level. Only keys that
                        // are also form fields and have a value move into the market object.
                        for (key in marketSettingsFields) {
                            val value = payload.remove(key)
                            if (key in marketKeys && value != null) {
                                market.add(key, value)
                            }
                        }
                        // When market is disabled the object is not attached, so those keys are
                        // dropped entirely.
                        if (marketEnabled) {
                            payload.add("market", market)
                        }

                        if (priceEnabled.value) {
                            val priceChanges = JsonArray()
                            priceRows.value.forEach { listEntry ->
                                val listId = listEntry["id"].asLong
                                val change = JsonObject()
                                val original = JsonObject()
                                original.addProperty("listId", listId)
                                priceFields.forEach { (field, _) ->
                                    val originalValue = listEntry[field]
                                        ?.takeUnless { it.isJsonNull }
                                    if (originalValue != null) original.add(field, originalValue)
                                    // Edits are keyed as listId, colon and field, for example
                                    // "7:price". A blank edit means no change and never clears a
                                    // price.
                                    val edited = priceEdits.value["$listId:$field"]
                                        ?.trim()
                                        .orEmpty()
                                    if (!edited.isEmpty()) {
                                        if (edited != originalValue?.asString) {
                                            // A decimal comma is accepted, so "12,50" becomes
                                            // 12.50. Text that still fails to parse aborts the
                                            // save.
                                            val value = edited.replace(',', '.').toBigDecimalOrNull()
                                                ?: throw IllegalArgumentException(
                                                    "Fiyat alanlarını kontrol edin."
                                                )
                                            change.addProperty(field, value)
                                        }
                                    }
                                }
                                // Only lists with at least one changed field are sent, together
                                // with their original values.
                                if (change.size() > 0) {
                                    change.addProperty("listId", listId)
                                    change.add("original", original)
                                    priceChanges.add(change)
                                }
                            }
                            // A new product needs at least one price. An update may send an empty
                            // change list.
                            if (id == null && priceChanges.size() <= 0) {
                                throw IllegalArgumentException(
                                    "En az bir fiyat listesine fiyat girin."
                                )
                            }
                            payload.add("priceListChanges", priceChanges)
                        }

                        val entries = payload.entrySet().associate { it.key to it.value }
                        (if (id == null) ApiProvider.api.createProduct(operation.value, entries)
                        else ApiProvider.api.updateProduct(id, operation.value, entries))["id"].asLong
                    }
                    check(scope == ApiProvider.currentScope && base == ApiProvider.baseURL)
                    // With no photos the save is complete. The callback runs only if the session
                    // still matches.
                    if (media.isEmpty()) {
                        if (scope == ApiProvider.currentScope && base == ApiProvider.baseURL) saved(pid)
                    } else {
                        // The id is stored before uploading, so a failed upload is retried without
                        // creating the product again.
                        savedProduct.value = pid
                        // A non-positive id means the product was only stored offline.
                        if (pid <= 0) {
                            error.value = "Ürün çevrimdışı kaydedildi. Senkronizasyon tamamlanınca fotoğrafları ürün detayından ekleyebilirsiniz."
                            return
                        }
                        // A missing, null or empty gallery token is treated as having no
                        // permission to add photos.
                        val token = ApiProvider.api.productGallery(pid)["token"]
                            ?.takeUnless { it.isJsonNull }
                            ?.asString
                            ?.takeIf { it.isNotEmpty() }
                            ?: throw IllegalArgumentException("Fotoğraf ekleme yetkiniz bulunmuyor.")
                        check(scope == ApiProvider.currentScope && base == ApiProvider.baseURL)
                        // Reselection stays off during the upload and is turned back on only after
                        // an HTTP 400.
                        canReselect.value = false
                        ApiProvider.api.addProductMedia(pid, token, media, photoOperation.value)
                        if (scope == ApiProvider.currentScope && base == ApiProvider.baseURL) saved(pid)
                    }
                } catch (cause: Exception) {
                    // Cancellation is rethrown so coroutine cancellation is not reported as a save
                    // error.
                    if (cause is CancellationException) throw cause
                    if (cause is HttpException && cause.code() == 400) canReselect.value = true
                    // The fallback message depends on whether the product was already saved when
                    // the failure happened.
                    error.value = userMessage(
                        cause,
                        if (savedProduct.value == null) "Ürün kaydedilemedi." else "Fotoğraflar yüklenemedi."
                    )
                } finally {
                    saving.value = false
                }
}

/*
 * Builds the JSON body for a print design save, sends it with the form's token, and reports the
 * outcome through shared state. The body holds the target id and one property per form field,
 * typed by the field's kind. For templates it also carries the selected fields and their order. On
 * success, saved runs only if the session is still current. Cancellation is rethrown, and any
 * other exception becomes an error message. Busy is cleared in every case, which re-enables the
 * save button.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.telmetix.app.data.ApiProvider
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.PrintDesignForm

import java.util.concurrent.CancellationException

internal class PrintDesignSaveCoroutine(
    private val target: PrintDesignTarget,
    private val info: PrintDesignForm,
    private val values: SnapshotStateMap<String, String>,
    private val saved: () -> Unit,
    private val selected: MutableState<Set<String>>,
    private val order: MutableState<List<String>>,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun save() {
        try {
            val body = JsonObject().apply {
                // Branch targets send their id as branchId, and every other kind sends it as id.
                addProperty(if (target.kind == "branch") "branchId" else "id", target.id)
                info.fields.forEach { field ->
                    val value = values[field.key].orEmpty()
                    // A toggle is true only for the exact string "true". Choice, decimal and
                    // integer fields send JSON null when blank and a number otherwise. Every other
                    // kind sends the raw string.
                    when (field.kind) {
                        "toggle" -> addProperty(field.key, value == "true")
                        "choice", "decimal", "integer" -> if (value.isBlank()) {
                            add(field.key, JsonNull.INSTANCE)
                        } else {
                            // A comma is read as the decimal separator, so "12,5" is sent as 12.5.
                            // Text that still fails to parse makes requireNotNull throw
                            // IllegalArgumentException, which the generic catch below turns into
                            // the error message.
                            addProperty(
                                field.key,
                                requireNotNull(value.replace(',', '.').toBigDecimalOrNull()) {
                                    "Sayısal alanları kontrol edin."
                                },
                            )
                        }

                        else -> addProperty(field.key, value)
                    }
                }
                // Templates also send selectedFields as an array and fieldOrder as a comma-joined
                // list of ordered keys limited to the selected ones. For example, order [a, b, c]
                // with a and b selected gives "a,b".
                if (target.kind == "template") {
                    add(
                        "selectedFields",
                        JsonArray().apply {
                            printDesignEditorSelected(selected).forEach(::add)
                        },
                    )
                    addProperty(
                        "fieldOrder",
                        printDesignEditorOrder(order)
                            .filter(printDesignEditorSelected(selected)::contains)
                            .joinToString(","),
                    )
                }
            }
            ApiProvider.api.savePrintDesign(target.kind, info.token, body)
            // Reaching this line means the call did not throw. Saved is skipped if the session or
            // origin changed meanwhile, so a stale editor is not notified.
            if (printDesignEditorCurrent(identity, origin)) saved()
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of showing an error. The
            // finally block still clears busy.
            throw exception
        } catch (exception: Exception) {
            // The fallback text is Turkish for "Print settings could not be saved."
            printDesignEditorSetError(error, exception.userMessage("Çıktı ayarları kaydedilemedi."))
        } finally {
            printDesignEditorSetBusy(busy, false)
        }
    }
}

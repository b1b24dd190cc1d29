/*
 * Gives the sales-field screens one-line reads and writes of Compose state holders: each getter
 * returns the holder's current value, and each setter assigns a new one, so composables reading
 * that state recompose. The holders themselves belong to the composables that remember them and
 * pass them in. No function here keeps state of its own. Three helpers do more than one read or
 * write: one swaps a survey question draft by key, one records a file target before opening the
 * save picker, and one hands a form body with one field changed to a callback.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import com.google.gson.JsonElement
import com.google.gson.JsonObject

// Reads and writes of the remembered states that the sales-field screens hand to their fragments.

internal fun <T> `FieldDayPanel$lambda$68`(state: MutableState<T>, value: T) { state.value = value }
/**
 * A getter returns only the value at the moment of the call, so a caller that keeps the result
 * does not follow later writes to the holder.
 */
internal fun `FieldDayPanel$lambda$70`(state: MutableState<Boolean>): Boolean = state.value
internal fun `FieldDayPanel$lambda$74`(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * The type parameter lets one setter serve a holder of any value type, and the compiler checks
 * that the value matches the holder's type.
 */
internal fun <T> `FieldDayPanel$lambda$77`(state: MutableState<T>, value: T) { state.value = value }
internal fun isCachedFallback(state: MutableState<Boolean>): Boolean = state.value
internal fun isSuccess(state: MutableState<Boolean>): Boolean = state.value
internal fun setPrompt(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setDismissed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setDownloadCode(state: MutableState<String>, value: String) { state.value = value }
internal fun setFieldDaySalesReportPrintError(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun `SalesRouteEditor$lambda$25`(state: MutableState<String>): String = state.value
internal fun `SalesRouteEditor$lambda$26`(state: MutableState<String>, value: String) { state.value = value }
/**
 * Long holders here are boxed MutableState<Long>, unlike the route setter further down, which
 * writes a primitive MutableLongState through longValue.
 */
internal fun `SalesRouteEditor$lambda$28`(state: MutableState<Long>): Long = state.value
internal fun `SalesRouteEditor$lambda$29`(state: MutableState<Long>, value: Long) { state.value = value }
internal fun `SalesRouteEditor$lambda$31`(state: MutableState<Long>): Long = state.value
internal fun `SalesRouteEditor$lambda$32`(state: MutableState<Long>, value: Long) { state.value = value }
internal fun `SalesRouteEditor$lambda$34`(state: MutableState<Boolean>): Boolean = state.value
internal fun `SalesRouteEditor$lambda$35`(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun `SalesRouteEditor$lambda$48`(state: MutableState<String>, value: String) { state.value = value }
internal fun `RoutePlanDialog$lambda$70`(state: MutableState<List<String>>): List<String> = state.value

internal fun setEditorName(state: MutableState<String>, value: String) { state.value = value }
internal fun setEditorStart(state: MutableState<String>, value: String) { state.value = value }
internal fun setEditorEnd(state: MutableState<String>, value: String) { state.value = value }
internal fun setEditorActive(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEditorBounded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEditorRequired(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setEditorRestrict(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Writing longValue on a MutableLongState stores the number without boxing, and readers are
 * notified as with any other state write.
 */
internal fun setEditorRoute(state: MutableLongState, value: Long) { state.longValue = value }
/**
 * MutableIntState is written through intValue, in the same way as the long holder above.
 */
internal fun setEditorStage(state: MutableIntState, value: Int) { state.intValue = value }
internal fun getEditorUsers(state: MutableState<Set<Long>>): Set<Long> = state.value
internal fun setEditorUsers(state: MutableState<Set<Long>>, value: Set<Long>) { state.value = value }
internal fun getEditorExcel(state: MutableState<String?>): String? = state.value
/**
 * The element type is left open, so the same getter serves question lists of any type.
 */
internal fun <T> getEditorQuestions(state: MutableState<List<T>>): List<T> = state.value
internal fun setSurveyChoiceExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun setSalesCustomerFinanceQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun setSalesVisitCollectionAmount(state: MutableState<String>, value: String) { state.value = value }
internal fun setSalesVisitCollectionNote(state: MutableState<String>, value: String) { state.value = value }
internal fun getSalesVisitCollectionNote(state: MutableState<String>): String = state.value
/**
 * The payment choice is kept as an Int, and this pair writes and reads it through intValue.
 */
internal fun setSalesVisitCollectionPayment(state: MutableIntState, value: Int) { state.intValue = value }
internal fun getSalesVisitCollectionPayment(state: MutableIntState): Int = state.intValue
internal fun setSalesVisitCollectionError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun getSalesVisitDocumentPosted(state: MutableState<JsonObject?>): JsonObject? = state.value
internal fun setSalesVisitDocumentReason(state: MutableState<String>, value: String) { state.value = value }
internal fun setSalesVisitDocumentTogether(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSalesVisitDocumentConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSalesVisitDocumentError(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * A line is a list of Offset points, and the strokes holder keeps a list of such lists.
 */
internal fun currentLine(state: MutableState<List<Offset>>): List<Offset> = state.value
internal fun setLine(state: MutableState<List<Offset>>, value: List<Offset>) { state.value = value }
internal fun currentStrokes(state: MutableState<List<List<Offset>>>): List<List<Offset>> = state.value
internal fun currentDraft(state: MutableState<JsonObject?>): JsonObject? = state.value
internal fun getDraft(state: MutableState<JsonObject?>): JsonObject? = state.value
internal fun setDraft(state: MutableState<JsonObject?>, value: JsonObject?) { state.value = value }
internal fun setStrokes(state: MutableState<List<List<Offset>>>, value: List<List<Offset>>) { state.value = value }
internal fun setWorkNote(state: MutableState<String>, value: String) { state.value = value }
internal fun isBusy(state: MutableState<Boolean>): Boolean = state.value
internal fun setSalesVisitCollectionConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Swaps the draft with the old one's key for the new one, keeping the order.
 */
internal fun replaceQuestionDraft(questions: MutableState<List<SurveyQuestionDraft>>, old: SurveyQuestionDraft, new: SurveyQuestionDraft) {
    // map keeps every position. Each draft whose key equals old's key becomes new, so two drafts
    // that share that key are both replaced. With no match, the holder still gets a fresh list
    // with the same items in the same order.
    questions.value = questions.value.map { if (it.key == old.key) new else it }
}

/**
 * Remembers which server file is being saved, then opens the save picker with its suggested name.
 */
internal fun saveFile(download: ManagedActivityResultLauncher<String, Uri?>, file: MutableState<Pair<String, String>?>, target: Pair<String, String>) {
    // The target is stored before the picker opens, because the picked Uri comes back later
    // through the launcher's callback, which then needs to know which server file was chosen.
    // target.second is passed to launch as the suggested name.
    file.value = target
    download.launch(target.second)
}

/**
 * Hands the caller a copy of the form body with the field under key replaced.
 */
internal fun putValue(change: (JsonObject) -> Unit, value: JsonObject, key: String, transfer: Boolean, packet: JsonObject, element: JsonElement) {
    // Gson's add replaces a member that has the same key, and deepCopy leaves the caller's value
    // untouched. For example, with value {"a":1}, key "a" and element 2, change receives {"a":2},
    // while value stays {"a":1}.
    change(value.deepCopy().apply { add(key, element) })
}

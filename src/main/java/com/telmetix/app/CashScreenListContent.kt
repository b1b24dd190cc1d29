/*
 * Builds the rows of a cash screen's lazy list from the MutableState values passed in by the
 * caller. Refresh, filter, loading and error rows come first. Once dataState holds a response, the
 * list shows either one selected register's detail, with its transactions and the closings for the
 * chosen date, or, when nothing is selected, the register list with creation and review entries.
 * Reading the states' values inside invoke ties the emitted rows to those values, and the row
 * helpers receive the same states.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import kotlin.Pair

/**
 * Implements (LazyListScope) -> Unit so an instance can be handed to a lazy list as its content.
 * current is the selected register's object and may be null even while a selection exists.
 */
internal class CashScreenListContent(
    private val current: JsonObject?,
    private val refreshState: MutableState<Int>,
    private val loadingState: MutableState<Boolean>,
    private val selectedState: MutableState<Long?>,
    private val range: Boolean,
    private val hasFromState: MutableState<Boolean>,
    private val dateState: MutableState<String>,
    private val hasToState: MutableState<Boolean>,
    private val untilState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val dataState: MutableState<JsonObject?>,
    private val canClose: Boolean,
    private val registers: List<JsonObject>,
    private val canRecord: Boolean,
    private val canCreate: Boolean,
    private val canTransfer: Boolean,
    private val createState: MutableState<Boolean>,
    private val operationState: MutableState<String?>,
    private val cashierReviewsState: MutableState<Boolean>,
    private val canDelete: Boolean,
    private val mutationState: MutableState<Pair<String, Long>?>,
    private val currency: String,
    private val canReverse: Boolean,
    private val reportIdState: MutableState<Long?>,
) : (LazyListScope) -> Unit {
    /**
     * The parameter named LazyColumn is the list scope, and each item or items call appends rows
     * in the order written here.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.item { refreshHeader(refreshState, loadingState) }
        // The date filter appears only when a register is selected.
        if (selectedState.value != null) LazyColumn.item { dateRangeFilter(range, hasFromState, dateState, hasToState, untilState) }
        if (loadingState.value) LazyColumn.item { loadingStatus() }
        errorState.value?.let { error -> LazyColumn.item { errorBanner(error) } }
        // The not-found message needs all four conditions: not loading, no error, a selection, and
        // no current object. For example, selected id 7 with current null after loading ends shows
        // it.
        if (!loadingState.value && errorState.value == null && selectedState.value != null && current == null) LazyColumn.item { emptyState("Kasa bulunamadı.") }
        // Nothing below is emitted until dataState is non-null, so during a first load only the
        // header and status rows appear.
        val data = dataState.value
        if (data != null) {
            val selected = selectedState.value
            if (selected != null) {
                if (current != null) {
                    LazyColumn.item { detailActions(canCreate, canDelete, current, mutationState) }
                    LazyColumn.item { detailSummary(currency, current, data) }
                    if (bool(current, "isActive", true)) LazyColumn.item { transferActions(canTransfer, canClose, operationState) }
                    // The reverse action also requires canRecord.
                    if (bool(current, "isActive", true) && canRecord) LazyColumn.item { reverseAction(operationState) }
                    if (!bool(current, "isActive", true)) LazyColumn.item { closedRegisterNotice() }
                    LazyColumn.item { dateHeader(dateState) }
                    // Transactions are shown as returned, with no date filter here, unlike the
                    // closings below.
                    val transactions = array(data, "transactions")
                    if (transactions.isEmpty()) LazyColumn.item { emptyState("Seçilen tarihte hareket yok.") }
                    // The key joins kind, id and created, so a sale and an expense that both have
                    // id 12 still get distinct keys. Compose lazy lists reject duplicate keys.
                    LazyColumn.items(transactions, key = { transaction -> "${text(transaction, "kind")}:${text(transaction, "id")}:${text(transaction, "created")}" }) { transaction ->
                        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Surface)) { transactionCardContent(transaction, currency, canReverse, mutationState) }
                    }
                    LazyColumn.item { dateFooter(dateState) }
                    // Matching is an exact string comparison with dateState, so both dates must
                    // use the same text format.
                    val closings = array(data, "closings").filter { text(it, "date") == dateState.value }
                    if (closings.isEmpty()) LazyColumn.item { emptyState("Bu tarihte kasa devri yok.") }
                    LazyColumn.items(
                        closings,
                        key = { closing -> "${text(closing, "from")}:${text(closing, "to")}:${text(closing, "created")}" },
                    ) { closing -> closingRow(closing, currency, canClose, reportIdState) }
                }
            } else {
                // Without a selection, the list view is shown instead.
                LazyColumn.item { registerForm(canCreate, canTransfer, createState, operationState) }
                // Cashier reviews appear only with canClose.
                if (canClose) LazyColumn.item { cashierReviews(cashierReviewsState) }
                LazyColumn.item { sectionTitle("Kasalar") }
                if (registers.isEmpty()) LazyColumn.item { emptyState("Listelenecek kasa bulunamadı.") }
                LazyColumn.items(registers, key = { register -> text(register, "id") }) { register -> registerRow(register, selectedState, dateState) }
            }
        }
    }
}

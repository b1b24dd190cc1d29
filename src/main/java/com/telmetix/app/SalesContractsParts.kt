/*
 * Turns the contract screen's shared states into what its list items need and hands each item to a
 * fragment type. The one-line readers unwrap a MutableState; the composables build a fragment
 * object and invoke it with their LazyItemScope or call its Content. The revision and price
 * actions are plain () -> Unit classes that only write into the shared route, notice, reason,
 * action or prices states; none of them calls the server itself. Server changes go through mutate,
 * which hands the list's token to a block and uses the saving flag to keep to one change at a
 * time.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyListState
import com.telmetix.app.data.CommercialField
import com.telmetix.app.data.ContractDetail
import com.telmetix.app.data.ContractForm
import com.telmetix.app.data.ContractList
import com.telmetix.app.data.ContractPrice
import com.telmetix.app.data.ContractRevision
import com.telmetix.app.data.ContractRow
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiOutlinedButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The glue of the contract screen's lazy list (SalesContractsListContent): state reads, status
// rows, the list header, the contract header and the form's cards, each handing on to its fragment.

internal fun loadingFlag(state: MutableState<Boolean>) = state.value
/**
 * Like loadingFlag, each reader returns the state's current value; reading .value during
 * composition also subscribes the caller to later changes of that state.
 */
internal fun noticeMessage(state: MutableState<String?>) = state.value
internal fun routeOf(state: MutableState<ContractDestination>) = state.value
internal fun contractList(state: MutableState<ContractList?>) = state.value
internal fun contractDetail(state: MutableState<ContractDetail?>) = state.value
internal fun contractForm(state: MutableState<ContractForm?>) = state.value
internal fun prices(state: MutableState<List<ContractPrice>>) = state.value
internal fun formValues(state: MutableState<Map<String, String>>) = state.value

@Composable
internal fun ContractsLoadingIndicator() = PremiumLoading(Modifier.fillMaxWidth())

@Composable
internal fun ContractsEmptyState() = EmptyState("Kontrat yok.")

@Composable
internal fun ContractsNoMatchState() = EmptyState("Bu filtrede kayıt yok.")

@Composable
internal fun ContractListHeader(filter: RecordListFilterState) = RecordListFilter(filter, "Kontrat ara", recordStatusOptions)

/** The contract's name and customer; an open contract that the user manages can be closed. */
@Composable
internal fun ContractDetailHeader(
    contract: ContractRow,
    detail: ContractDetail,
    route: MutableState<ContractDestination>,
    notice: MutableState<String?>,
    ready: Boolean,
    action: MutableState<ContractAction?>,
    baseUrl: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(contract.name, style = MaterialTheme.typography.titleLarge)
        Text("${contract.code} · ${detail.customerName} · ${contract.currencyCode}")
        // A non-null closedAtUtc marks the contract as closed, and its raw value is shown as the
        // closing time.
        if (contract.closedAtUtc != null) Text("Kapalı · ${contract.closedAtUtc}")
        // The manage buttons appear only for an open contract whose detail grants canManage, and
        // are disabled while ready is false.
        if (contract.closedAtUtc == null && detail.canManage) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Starts a revision with a null revision id, unlike EditRevision, which passes the
            // draft's id; the notice is cleared first so an old message does not follow onto the
            // form.
            KobiOutlinedButton(onClick = { notice.value = null; route.value = ContractDestination.Edit(contract.id, null) }, enabled = ready) { Text("Revize başlat") }
            // Nothing is sent here: the button stores a pending ContractAction for baseUrl +
            // "/close" with the row version, or "" when the contract has none.
            KobiOutlinedButton(onClick = { action.value = ContractAction("$baseUrl/close", contract.rowVersion.orEmpty(), "Kontratı kapat") }, enabled = ready) { Text("Kontratı kapat") }
        }
    }
}

/**
 * The revision card is a Column that calls ContractRevisionDetails' Content with that object as
 * its receiver.
 */
@Composable
internal fun RevisionCardContent(
    revision: ContractRevision,
    contract: ContractRow,
    model: ContractDetail,
    ready: Boolean,
    route: MutableState<ContractDestination>,
    notice: MutableState<String?>,
    revisionPath: String,
    action: MutableState<ContractAction?>,
    reason: MutableState<String>,
) = Column { with(ContractRevisionDetails(revision, contract, model, ready, route, notice, revisionPath, action, reason)) { Content() } }

/** Asks to confirm sending the draft revision for approval. */
internal class SubmitRevision(
    private val revisionPath: String,
    private val revision: ContractRevision,
    private val action: MutableState<ContractAction?>,
) : () -> Unit {
    override fun invoke() {
        // Uses the revision's own rowVersion as it stands, whereas the close action falls back to
        // an empty string.
        action.value = ContractAction("$revisionPath/submit", revision.rowVersion, "Onaya Gönder")
    }
}

/** Opens the draft revision's form, where it is edited and saved. */
internal class EditRevision(
    private val contract: ContractRow,
    private val revision: ContractRevision,
    private val route: MutableState<ContractDestination>,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        notice.value = null
        // The route change opens the form for this contract with the draft revision's id.
        route.value = ContractDestination.Edit(contract.id, revision.id)
    }
}

/**
 * Shares the "/decision" path with RejectRevision; only approve = true and the label tell the two
 * apart.
 */
internal class ApproveRevision(
    private val revisionPath: String,
    private val revision: ContractRevision,
    private val action: MutableState<ContractAction?>,
) : () -> Unit {
    override fun invoke() {
        action.value = ContractAction("$revisionPath/decision", revision.rowVersion, "Yönetici Onayı", approve = true)
    }
}

/** Asks for the rejection's reason, starting from an empty one. */
internal class RejectRevision(
    private val revisionPath: String,
    private val revision: ContractRevision,
    private val reason: MutableState<String>,
    private val action: MutableState<ContractAction?>,
) : () -> Unit {
    override fun invoke() {
        // The reason is emptied before the action is set, so text typed for an earlier rejection
        // is not carried into this one.
        reason.value = ""
        action.value = ContractAction("$revisionPath/decision", revision.rowVersion, "Reddet", approve = false)
    }
}

/**
 * Builds the card item for the form and invokes it with this LazyItemScope as its receiver.
 */
@Composable
internal fun LazyItemScope.FormContent(
    model: ContractForm,
    values: MutableState<Map<String, String>>,
    prices: MutableState<List<ContractPrice>>,
    attempts: MutableState<Int>,
    firstField: CommercialField?,
    ready: Boolean,
) = SalesContractsCardItem(model, values, prices, attempts, firstField, ready)(this)

/** The problem of one form field, with the price list rule that needs the price rows. */
internal fun fieldProblem(values: MutableState<Map<String, String>>, prices: MutableState<List<ContractPrice>>, field: CommercialField): String? {
    // The price list field carries a cross-field rule: it fails only if priceListId and
    // paymentTermDays are both blank and no price row has a product or a unit net price. With
    // paymentTermDays "30", or one row with productId "12", the rule passes and the normal check
    // below decides.
    if (field.key == "priceListId" && values.value["priceListId"].isNullOrBlank() && values.value["paymentTermDays"].isNullOrBlank() &&
        prices.value.none { it.productId.isNotBlank() || it.unitNetPrice.isNotBlank() }
    ) return "Fiyat listesi, vade veya sabit ürün fiyatı girin."
    // Every other field, and a price list that passes the rule above, is checked by
    // contractFieldProblem against the current values.
    return contractFieldProblem(field, values.value)
}

@Composable
internal fun FieldEditorContent(field: CommercialField, ready: Boolean, values: MutableState<Map<String, String>>) =
    CommercialFieldInput(field, ready, values).Content()

/**
 * Builds the indexed price item and invokes it with this scope and the row's index.
 */
@Composable
internal fun LazyItemScope.PriceRowContent(
    items: List<ContractPrice>,
    duplicates: Set<Long>,
    prices: MutableState<List<ContractPrice>>,
    ready: Boolean,
    attempts: MutableState<Int>,
    firstField: CommercialField?,
    firstPrice: Int,
    model: ContractForm,
    index: Int,
) = PriceIndexedItem(items, duplicates, prices, ready, attempts, firstField, firstPrice, model)(this, index)

/** The product and price editors of one price row. */
internal fun PriceFieldLabel(model: ContractForm, price: ContractPrice, ready: Boolean, prices: MutableState<List<ContractPrice>>, position: Int): @Composable () -> Unit =
    { PriceRowEditor(model, price, ready, prices, position)() }

/** Removes the price row at its position. */
internal class PriceButtonAction(private val prices: MutableState<List<ContractPrice>>, private val position: Int) : () -> Unit {
    override fun invoke() {
        // Removing position 1 from [a, b, c] gives [a, c]; later rows move down by one, so a
        // position matches only the list it was taken from, and an out-of-range position leaves
        // the list unchanged.
        prices.value = prices.value.filterIndexed { index, _ -> index != position }
    }
}

@Composable
internal fun LazyItemScope.FormActions(
    prices: MutableState<List<ContractPrice>>,
    ready: Boolean,
    firstField: CommercialField?,
    firstPrice: Int,
    coroutine: CoroutineScope,
    model: ContractForm,
    attempts: MutableState<Int>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
    contractScroll: LazyListState,
    values: MutableState<Map<String, String>>,
    identity: MobileSessionScope?,
    origin: String,
    route: MutableState<ContractDestination>,
    refresh: MutableIntState,
    index: MutableState<ContractList?>,
    saving: MutableState<Boolean>,
    loading: MutableState<Boolean>,
) {
    // Without a session identity no action buttons are drawn at all.
    identity ?: return
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PricesButtonsItem(prices, ready, firstField, firstPrice, coroutine, model, attempts, error, notice, contractScroll, values, identity, origin, route, refresh, index, saving, loading)(this@FormActions)
    }
}

/**
 * Runs a change with the list's token: only with no save or load running and the same session and
 * server; its failure is shown as the screen's error.
 */
internal fun mutate(
    coroutine: CoroutineScope,
    index: MutableState<ContractList?>,
    saving: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    identity: MobileSessionScope,
    origin: String,
    error: MutableState<String?>,
    notice: MutableState<String?>,
    block: suspend (String) -> Unit,
) {
    // Before the list has loaded there is no token, and the change is dropped without any message.
    val token = index.value?.token ?: return
    // A change is refused while a save or load is running, or once the session or server differs
    // from the one the screen opened with.
    if (saving.value || loading.value || !isCurrent(identity, origin)) return
    // saving is set before launching, so a second tap before the coroutine starts is already
    // refused by the check above.
    saving.value = true
    error.value = null
    notice.value = null
    coroutine.launch {
        try {
            block(token)
        } catch (e: Exception) {
            // Cancellation is rethrown so that leaving the screen ends the coroutine instead of
            // showing an error.
            if (e is java.util.concurrent.CancellationException) throw e
            // The error is written only if the session and server are unchanged, so a screen from
            // a previous session shows nothing.
            if (isCurrent(identity, origin)) error.value = userMessage(e, "Kontrat işlemi tamamlanamadı.")
        } finally {
            // saving is cleared in finally, so it drops after success, failure and cancellation
            // alike.
            saving.value = false
        }
    }
}

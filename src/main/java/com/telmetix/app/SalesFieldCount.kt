/*
 * Glue of the end-of-day stock count on the sales rep's Home: once the field day has ended
 * and its data is not yet sent, the rep is offered a count of the van stock (CountPreparationAction,
 * CountOfferDismissAction); the count page lists the stock with a quantity each (CountQueryChange,
 * CountSubmitAction), and the count is queued on the device until "Veri gönder".
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.google.gson.JsonObject
import com.telmetix.app.data.FieldDayStore
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.app.data.MobileUsageMode
import com.telmetix.app.data.MobileUsagePolicy
import com.telmetix.app.data.SalesFieldStore
import com.telmetix.app.data.sId
import com.telmetix.app.data.sText
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Offers the end-of-day count once the day has ended with no count queued and no confirmed
 * transfer, then replaces the offer with the count page while counting is true.
 */
@Composable
internal fun SalesFieldCountOffer(
    base: String, scope: MobileSessionScope, permissions: Set<String>, context: Context,
    coroutine: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>,
) {
    val store = FieldDayStore.get()
    val revision = FieldDayStore.revision.collectAsState().value
    // The day is read again when the store's revision or busy changes, so the end of preparation
    // makes it re-read the day.
    val day = remember(revision, busy.value) { store.day(base, scope) }
    val dayStart = day?.sText("startOperationId").orEmpty()
    // The day counts as ended only if endedAtUtc is present and is not a JSON null.
    val ended = day != null && day["endedAtUtc"] != null && !day["endedAtUtc"].isJsonNull
    // Keyed by session, server and the day's start operation, so a new day or session brings back
    // the offer and clears the quantities and notice; the query and error are not keyed, and
    // preparation resets them itself.
    val offerCount = remember(scope, base, dayStart) { mutableStateOf(true) }
    val counting = remember(scope, base, dayStart) { mutableStateOf(false) }
    val quantities = remember(scope, base, dayStart) { mutableStateOf(mapOf<String, String>()) }
    val countQuery = remember { mutableStateOf("") }
    val countError = remember { mutableStateOf<String?>(null) }
    val notice = remember(scope, base, dayStart) { mutableStateOf("") }
    val counted = ended && SalesFieldStore.hasCount(base, scope, dayStart)
    // day!! cannot throw, because ended is false when day is null and && stops before reaching it.
    val countable = ended && !counted && !store.transferConfirmed(base, scope, day!!)
    if (notice.value.isNotBlank()) Text(notice.value)
    if (countable && offerCount.value && !counting.value) {
        // The same rejected-count check is also passed to the preparation as hasCount, so the
        // refused count is put aside before a new count starts.
        if (SalesFieldStore.rejectedCount(base, scope, dayStart)) Text("Sayım onaylanmadı; stoğu yeniden sayın.", color = MaterialTheme.colorScheme.error)
        Row {
            KobiTextButton(
                onClick = CountPreparationAction(
                    offerCount, SalesFieldStore.rejectedCount(base, scope, dayStart), base, scope, coroutine, busy, context,
                    permissions, quantities, countQuery, countError, counting, error,
                ),
                modifier = Modifier.testTag("sales.count.offer"),
            ) { Text("Stok sayımı yap") }
            KobiTextButton(onClick = CountOfferDismissAction(offerCount)) { Text("Daha sonra") }
        }
    }
    if (!counting.value) return
    // The stock is read once each time counting changes; if reading fails, the page lists no
    // products.
    val stock = remember(counting.value) { runCatching { SalesFieldStore.stock(base, scope, permissions) }.getOrDefault(emptyList()) }
    SalesFieldPage("Stok sayımı", { counting.value = false }) {
        SalesSearch(countQuery.value, CountQueryChange(countQuery), "Ürün ara")
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            // A blank query shows every item; otherwise the product name or code must contain the
            // query, ignoring case.
            stock.filter { countQuery.value.isBlank() || it.sText("productName").contains(countQuery.value, true) || it.sText("productCode").contains(countQuery.value, true) }.forEach { item ->
                val key = "${item.sText("productId")}:${item.sText("condition")}"
                // Quantities are keyed by productId and condition, so one product held in two
                // conditions gets two separate entries; the input uses the item's decimal
                // precision.
                SalesNumericCard(
                    item.sText("productName"), "${item.sText("productCode")} · Beklenen: ${item.sText("quantity")}",
                    quantities.value[key].orEmpty(), item.sId("decimalPrecision").toInt(), { quantities.value = quantities.value + (key to it) },
                ) {}
            }
        }
        countError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The save receives the stock list shown above, and reports through notice and countError.
        KobiButton(CountSubmitAction(base, scope, stock, quantities, counting, notice, countError), Modifier.testTag("sales.count.save")) { Text("Sayımı kaydet") }
    }
}

/**
 * Prepares the count: a count the manager refused for this day is put aside, the rep's field data
 * is refreshed unless the device works offline, and the count starts empty on the current stock.
 */
internal fun salesFieldOverviewPrepareCount(
    hasCount: Boolean, base: String, scope: MobileSessionScope, coroutine: CoroutineScope, busy: MutableState<Boolean>,
    context: Context, permissions: Set<String>, quantities: MutableState<Map<String, String>>, countQuery: MutableState<String>,
    countError: MutableState<String?>, counting: MutableState<Boolean>, error: MutableState<String?>,
) {
    coroutine.launch {
        // busy is set inside the coroutine, and as a key of the day's remember it makes the day be
        // read again.
        busy.value = true
        error.value = null
        try {
            // With no field day stored, checkNotNull throws, and the catch below turns this into
            // the screen's error.
            val day = checkNotNull(FieldDayStore.get().day(base, scope))
            if (hasCount) SalesFieldStore.supersedeRejectedCounts(base, scope, day.sText("startOperationId"))
            // In offline mode the refresh is skipped and the count uses the stock already on the
            // device.
            if (MobileUsagePolicy.mode.value != MobileUsageMode.Offline) SalesFieldStore.refresh(base, scope)
            // An empty stock stops the preparation with the message given to check, and the count
            // page does not open.
            check(SalesFieldStore.stock(base, scope, permissions).isNotEmpty()) { "Sayım için güncel stok paketi gerekli." }
            quantities.value = emptyMap()
            countQuery.value = ""
            countError.value = null
            // counting is set last, so the page opens only after every check has passed and the
            // inputs are empty.
            counting.value = true
        } catch (e: Exception) {
            // Cancellation is rethrown rather than shown as a preparation error.
            if (e is CancellationException) throw e
            error.value = e.userMessage("Sayım hazırlanamadı.")
        } finally {
            // busy is cleared in finally, on success, failure and cancellation alike.
            busy.value = false
        }
    }
}

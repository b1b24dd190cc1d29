/*
 * Fills a lazy list from shared screen state each time it is invoked. It adds a loading block
 * while loading or submitting, then any error and message banners, then content built from the
 * loaded response. With no selected id, the response is read as a paged list of decisions; with
 * one, it is read as a single decision's detail. Tapping a row stores its id in selected, and the
 * pager writes the requested page number into page. All of these states are passed in from the
 * caller.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject
import com.telmetix.app.data.sBool
import com.telmetix.app.data.sIntPath
import com.telmetix.app.data.sRows
import com.telmetix.app.data.sText

internal class AdministrativeDecisionsListContent(
    private val loading: MutableState<Boolean>,
    private val submitting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val selected: MutableState<String?>,
    private val page: MutableIntState,
    private val reason: MutableState<String>,
    private val confirm: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyList: LazyListScope) {
        // The loading block does not hide later items, so banners and any earlier data still
        // render beneath it while a load or submit runs.
        if (loadingValue(loading) || submittingValue(submitting)) {
            lazyList.item { LoadingBlock("Mobil kararlar hazırlanıyor.", Modifier.fillMaxWidth().padding(top = 72.dp)) }
        }
        errorValue(error)?.let { detail ->
            lazyList.item { ErrorBanner(detail) }
        }
        messageValue(message)?.let { notice ->
            lazyList.item { MessageBanner(notice) }
        }
        dataValue(data)?.let { response ->
            val opened = selectedValue(selected)
            // The same data state holds either a list response or a detail response; which shape
            // it is read as depends only on whether an id is selected.
            if (opened == null) {
                val entries = sRows(response, "rows")
                // An empty rows array shows the placeholder, but the pager item below is still
                // added.
                if (entries.isEmpty()) {
                    lazyList.item {
                        EmptyBlock("Mobil cihazdan onaylanacak kapanış kararı bulunmuyor.", "Karar listesi güncellendiğinde burada görünür.", accent = AccentViolet)
                    }
                }
                // Rows are keyed by their id, and lazy list keys must be unique across the list.
                lazyList.items(entries, key = { item -> sText(item, "id") }, contentType = { AdministrativeDecisionsReceiptType(it) }) { item ->
                    AdminMobileDecisionRow(item) { setSelected( selected, sText(item, "id") ) }
                }
                lazyList.item {
                    // A missing page or totalPages falls back to 1, so a response without either
                    // shows page 1 of 1.
                    PagerRow(sIntPath(response, "page", fallback = 1), sIntPath(response, "totalPages", fallback = 1)) { next -> setPage(page, next) }
                }
            } else {
                lazyList.item { AdminMobileDecisionDetailHeader(response) }
                val values = sRows(response, "values")
                // Values have no key, so the list tracks them by position.
                lazyList.items(values, contentType = { AdministrativeDecisionsReceiptType(it) }) { item ->
                    AdminMobileDecisionValue(item)
                }
                if (sBool(response, "overridden")) {
                    lazyList.item { AdminMobileDecisionOverride(response) }
                }
                if (sBool(response, "canOverride")) {
                    // The form receives the same reason, submitting and confirm states that
                    // AdministrativeDecisionsSubmit reads and resets.
                    lazyList.item { AdminMobileDecisionOverrideForm(reason, submitting, confirm, loading) }
                }
                lazyList.item {
                    SectionHeader("Mobil cihaz adımı", "Karar alan, cihaz/oturum/güven sonucu ve geçmiş onayları ayrı denetlenir.", AccentBlue)
                }
                val receipts = sRows(response, "receipts")
                // Receipts are keyed by id, like the list rows.
                lazyList.items(receipts, key = { item -> sText(item, "id") }, contentType = { AdministrativeDecisionsReceiptType(it) }) { item ->
                    AdminMobileDecisionReceipt(item)
                }
            }
        }
    }
}

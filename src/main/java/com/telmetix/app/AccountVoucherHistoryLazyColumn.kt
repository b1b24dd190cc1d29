/*
 * Builds the lazy-list content for a voucher history dialog from state that the caller owns. Each
 * pass reads the error, loading and data states to choose which rows to emit. The header receives
 * the refresh and loading states, the cards receive the edit and cancel states, and the pager
 * receives the page state, so those states are changed elsewhere while the list only reads them.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.design.KobiOutlinedButton

/**
 * Implementing a function of LazyListScope lets an instance be passed directly as the content
 * block of a lazy list.
 */
internal class AccountVoucherHistoryLazyColumn(
    private val refreshState: MutableState<Int>,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val dataState: MutableState<JsonObject?>,
    private val canEdit: Boolean,
    private val canCancel: Boolean,
    private val editState: MutableState<JsonObject?>,
    private val cancelState: MutableState<JsonObject?>,
    private val pageState: MutableState<Int>,
    private val close: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            Text("Fatura \u00d6nizleme", fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        }
        lazyColumn.item {
            AccountVoucherHistoryHeader(refreshState, loadingState)
        }
        // This check is separate from the loading check, so an error row and the spinner can both
        // be shown.
        errorState.value?.let { error ->
            lazyColumn.item {
                AccountVoucherHistoryErrorText(error)
            }
        }
        if (loadingState.value) {
            lazyColumn.item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    Text("Fatura ge\u00e7mi\u015fi y\u00fckleniyor", color = Muted)
                }
            }
        }
        // The list and the pager are only shown once loading has finished.
        if (!loadingState.value) {
            // If data is null once loading has finished, nothing appears between the header rows
            // and the close button.
            dataState.value?.let { data ->
                if (data.array("items").isEmpty()) {
                    lazyColumn.item {
                        Text("Se\u00e7ilen tarih aral\u0131\u011f\u0131nda kay\u0131t yok.", color = Muted)
                    }
                }
                lazyColumn.items(data.array("items")) { item ->
                    val entry = item
                    // Each entry is passed to the card together with its nested voucher object and
                    // its status text.
                    val voucher = entry.getAsJsonObject("voucher")
                    val status = entry.text("status")
                    Card(Modifier.fillMaxWidth()) {
                        AccountVoucherHistoryCard(entry, voucher, status, canEdit, canCancel, editState, cancelState)
                    }
                }
                lazyColumn.item {
                    // The label uses the raw text values, while the buttons below compare those
                    // same fields as integers.
                    Text("${data.text("total")} kay\u0131t \u00b7 ${data.text("page")} / ${data.text("pages")}")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        KobiOutlinedButton(onClick = {
                                AccountVoucherHistoryPreviousPage(data, pageState)
                            }, enabled = data.int("page") > 1) {
                            Text("\u00d6nceki")
                        }
                        KobiOutlinedButton(onClick = {
                                AccountVoucherHistoryNextPage(data, pageState)
                            }, enabled = data.int("page") < data.int("pages")) {
                            Text("Sonraki")
                        }
                    }
                }
            }
        }
        // The close row comes last in every state, including loading, error and missing data.
        lazyColumn.item {
            KobiOutlinedButton(onClick = close, modifier = Modifier.fillMaxWidth()) {
                Text("Kapat")
            }
        }
    }

}

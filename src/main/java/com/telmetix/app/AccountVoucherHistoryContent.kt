/*
 * Lays out the voucher history as one padded scrolling column with 10dp gaps: a header wired to
 * close, the current error text, the voucher rows from voucherHistoryItems, and a refresh button.
 * All state comes in from the caller as MutableState holders, so loading, paging, editing and
 * cancelling stay visible outside this screen.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

@Composable
private fun AccountVoucherHistoryContent(
    canEdit: Boolean,
    canCancel: Boolean,
    close: () -> Unit,
    refresh: MutableState<Int>,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    data: MutableState<JsonObject?>,
    edit: MutableState<JsonObject?>,
    cancel: MutableState<JsonObject?>,
    page: MutableState<Int>,
) {
    LazyColumn(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            AccountVoucherHistoryHeader { close() }
        }
        item {
            // The error is passed as a lambda, so its value is read when the child calls it rather
            // than at this call.
            AccountVoucherHistoryErrorText { error.value }
        }
        voucherHistoryItems(
            canEdit = canEdit,
            canCancel = canCancel,
            loading = loading,
            error = error,
            data = data,
            edit = edit,
            cancel = cancel,
            page = page,
            close = close,
        )
        item {
            AccountVoucherHistoryRefreshButton { refresh.bump() }
        }
    }
}

/**
 * Each tap stores a new number, so anything watching refresh sees a change every time.
 */
private fun MutableState<Int>.bump() {
    value++
}

/*
 * Adapters that let the return dialog's lazy list place each return-screen piece as an item. Each
 * adapter builds a piece object from the states it is given and calls that piece's content with
 * the item scope. The line and both text fields share the same busy state.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import com.telmetix.app.data.CashierReturnOption
import com.telmetix.app.data.CashierReturnResult

/** The quiet accent of the return screen's notes. */
internal val ArabicAccent = Color(0xFF5F6B76)

@Composable
internal fun LazyItemScope.CashierReturnErrorContent(error: String) = CashierReturnErrorText(error)(this)

@Composable
internal fun LazyItemScope.CashierReturnResultContent(result: CashierReturnResult) = CashierReturnSavedText(result)(this)

@Composable
internal fun LazyItemScope.CashierReturnLine(line: CashierReturnOption, quantities: SnapshotStateMap<Long, String>, busy: MutableState<Boolean>) =
    with(CashierReturnItemContent(listOf(line), quantities, busy)) { CashierReturnItemContent(0) }

@Composable
internal fun LazyItemScope.CashierReturnNumberField(number: MutableState<String>, busy: MutableState<Boolean>) =
    with(CashierReturnNumberItem(number, busy)) { CashierReturnNumberItem() }

@Composable
internal fun LazyItemScope.CashierReturnReasonField(reason: MutableState<String>, busy: MutableState<Boolean>) =
    with(CashierReturnReasonItem(reason, busy)) { CashierReturnReasonItem() }

/**
 * attempt is the counter that the return dialog's LaunchedEffect is keyed on; changing it loads
 * the return options again.
 */
@Composable
internal fun LazyItemScope.CashierReturnRetryItem(attempt: MutableIntState) =
    with(CashierReturnAttemptButton(attempt)) { CashierReturnAttemptButton() }

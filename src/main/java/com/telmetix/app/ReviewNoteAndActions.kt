/*
 * Renders the review form for a cashier closing: a full-width note field bound to note, then an
 * approve button and a reject text button side by side. Both buttons get action objects built from
 * the same captured state and differ only in the decision they submit. While busy.value is true,
 * the field and both buttons are disabled, so no edit or second submission can start during a
 * pending review.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.telmetix.app.data.MobileSessionScope
import com.telmetix.design.KobiButton
import com.telmetix.design.KobiTextButton
import kotlinx.coroutines.CoroutineScope

internal class ReviewNoteAndActions(
    private val note: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val row: JsonObject,
    private val id: Long?,
    private val scope: CoroutineScope,
    private val identity: MobileSessionScope,
    private val origin: String,
    private val error: MutableState<String?>,
    private val data: MutableState<JsonObject?>,
    private val refresh: MutableIntState,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each keystroke writes straight into note. That is the same state holder the actions pass
        // on when they submit, so the typed text travels with approve or reject.
        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it },
            label = { Text(cashierClosingRealText(CashierClosingRealTextKey.ReviewNote)) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A new action object is built on every recomposition. It receives the state holders
            // themselves rather than their current values, so changes made later through them stay
            // visible to the action.
            KobiButton(
                onClick = ApproveReviewAction(row, id, scope, busy, identity, origin, error, note, data, refresh),
                enabled = !busy.value,
            ) { Text(cashierClosingRealText(CashierClosingRealTextKey.ReviewApprove)) }
            // Rejecting requires a non-blank review note.
            KobiTextButton(
                onClick = RejectReviewAction(row, id, scope, busy, identity, origin, error, note, data, refresh),
                enabled = !busy.value && note.value.isNotBlank(),
            ) { Text(cashierClosingRealText(CashierClosingRealTextKey.ReviewReject)) }
        }
    }
}

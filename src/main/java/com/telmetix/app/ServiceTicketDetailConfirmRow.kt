/*
 * Renders a toggle beside a confirmation statement and writes the toggle's value straight into the
 * shared signatureConfirmed state, which the clear button resets and the submit action reads.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

@Composable
internal fun ServiceTicketDetailConfirmRow(
  signatureConfirmed: MutableState<Boolean>,
  hasPendingWork: Boolean,
  busy: MutableState<Boolean>,
  finishing: MutableState<Boolean>,
  signatureCurrent: MutableState<List<Offset>>,
) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    // The change handler is remembered per state object so recompositions reuse one lambda, and
    // the toggle is also locked whenever busy, finishing or hasPendingWork is set.
    KobiToggle(
      checked = signatureConfirmed.value,
      onCheckedChange = remember(signatureConfirmed) { { v: Boolean -> signatureConfirmed.value = v } },
      // Confirmation can only change while no stroke is being drawn.
      enabled = !busy.value && !finishing.value && !hasPendingWork && signatureCurrent.value.isEmpty(),
    )
    // weight(1f) gives the text all width left after the toggle, so long wording wraps instead of
    // pushing the toggle out of the row.
    Text("Fişte şu anda kayıtlı yapılan işleri inceledim ve onaylıyorum.", Modifier.weight(1f))
  }
}

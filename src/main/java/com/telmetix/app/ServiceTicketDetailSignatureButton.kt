/*
 * Shows a button that wipes the drawn signature by emptying both the finished strokes and the
 * stroke in progress and unticking confirmation, so a cleared pad never stays confirmed.
 */
package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.telmetix.design.KobiOutlinedButton

@Composable
internal fun ServiceTicketDetailSignatureButton(
  signatureStrokes: MutableState<List<List<Offset>>>,
  signatureCurrent: MutableState<List<Offset>>,
  signatureConfirmed: MutableState<Boolean>,
  hasPendingWork: Boolean,
  busy: MutableState<Boolean>,
  finishing: MutableState<Boolean>,
) {
  // Remembered per state object so the same lambda survives recomposition, and all three writes
  // happen in one click.
  val clearSignatureAction = remember(signatureStrokes, signatureCurrent, signatureConfirmed) {
    {
      signatureStrokes.value = emptyList()
      signatureCurrent.value = emptyList()
      signatureConfirmed.value = false
    }
  }
  // Unlike the toggle, this button ignores signatureCurrent, so the pad can be cleared while a
  // stroke is being drawn.
  KobiOutlinedButton(
    onClick = clearSignatureAction,
    enabled = !busy.value && !finishing.value && !hasPendingWork,
    content = { Text("İmzayı Temizle") },
  )
}

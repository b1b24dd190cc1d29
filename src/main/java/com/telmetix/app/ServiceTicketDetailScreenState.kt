/*
 * Thin readers and writers over the detail screen's Compose state holders: each one reads or
 * assigns the holder's value, so a write recomposes whatever reads it, and the signature ones
 * carry the pad's finished strokes, stroke in progress, confirmation flag and signer name.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Accessors of the ticket detail's visit and signature state (ServiceTicketDetailScreen).
internal fun setReasonMode(state: MutableState<String>, value: String) { state.value = value }
internal fun signatureStrokes(state: MutableState<List<List<Offset>>>): List<List<Offset>> = state.value
internal fun setSignatureStrokes(state: MutableState<List<List<Offset>>>, value: List<List<Offset>>) { state.value = value }
internal fun setSignatureCurrent(state: MutableState<List<Offset>>, value: List<Offset>) { state.value = value }
internal fun setSignatureConfirmed(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setSignatureName(state: MutableState<String>, value: String) { state.value = value }
internal fun signatureCurrent(state: MutableState<List<Offset>>): List<Offset> = state.value

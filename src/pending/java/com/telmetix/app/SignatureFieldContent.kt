/*
 * Renders the signer name input as a lazy list item, bound to the shared name state. Edits go
 * through a SignatureNameChangeHandler, which trims the input and resets the signature
 * confirmation.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

private class SignatureFieldContent(
    private val signatureNameState: MutableState<String>,
    private val signatureConfirmedState: MutableState<Boolean>,
    private val hasPendingWork: Boolean,
    private val busyState: MutableState<Boolean>,
    private val finishingState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val signatureName = signatureName(signatureNameState)
        // Keyed on both state holders, so the same handler instance is reused across
        // recompositions and is replaced only if a holder changes.
        val signatureName_onValueChange = remember(signatureNameState, signatureConfirmedState) {
            SignatureNameChangeHandler(
                signatureNameState,
                signatureConfirmedState,
            )
        }
        OutlinedTextField(
            value = signatureName,
            onValueChange = signatureName_onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isBusy(busyState) && !isFinishing(finishingState) && !hasPendingWork,
            label = signatureFieldLabel,
        )
    }
}

/*
 * Handles edits to the signer name field, storing only the first 100 characters of the input.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class SignatureNameChangeHandler(
    private val signatureNameState: MutableState<String>,
    private val signatureConfirmedState: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setSignatureName(signatureNameState, it.take(100))
        // Every edit clears the confirmation, so a changed name has to be confirmed again.
        setSignatureConfirmed(signatureConfirmedState, false)
    }
}

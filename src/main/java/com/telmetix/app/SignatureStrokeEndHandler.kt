/*
 * Closes the in-progress signature stroke when a drag ends and appends it to the committed
 * strokes.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SignatureStrokeEndHandler(
    private val signatureCurrentState: MutableState<List<Offset>>,
    private val signatureStrokesState: MutableState<List<List<Offset>>>,
) : () -> Unit {
    override fun invoke() {
        // A stroke with only one point, such as a tap without movement, is dropped instead of
        // stored.
        if (signatureCurrent(signatureCurrentState).size > 1) {
            setSignatureStrokes(
                signatureStrokesState,
                signatureStrokes(signatureStrokesState) + listOf(signatureCurrent(signatureCurrentState)),
            )
        }
        // The current stroke is cleared in every case, so the next drag starts from an empty list.
        setSignatureCurrent(signatureCurrentState, emptyList())
    }
}

/*
 * Handles the start of a drag on the signature pad by beginning a new in-progress stroke, which
 * SignatureStrokeEndHandler later commits to the stroke list.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SignaturePointerHandler(
    private val scope: PointerInputScope,
    private val signatureStrokesState: MutableState<List<List<Offset>>>,
    private val signatureCurrentState: MutableState<List<Offset>>,
    private val signatureConfirmedState: MutableState<Boolean>,
) : (Offset) -> Unit {
    // Starts a new stroke at the touch point, normalized to the pad size; at most 16 strokes are kept.
    override fun invoke(it: Offset) {
        // Once 16 strokes exist, the touch is ignored and the current stroke is left unchanged.
        if (signatureStrokes(signatureStrokesState).size < 16) {
            setSignatureCurrent(signatureCurrentState, listOf(
                Offset(
                    (it.x / scope.size.width).coerceIn(0f, 1f),
                    (it.y / scope.size.height).coerceIn(0f, 1f),
                ),
            ))
            setSignatureConfirmed(signatureConfirmedState, false)
        }
    }
}

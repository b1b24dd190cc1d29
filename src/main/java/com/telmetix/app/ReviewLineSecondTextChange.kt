/*
 * Text callback that copies its captured row with the raw quantity text, which is parsed only on
 * confirmation, and applies it through ReviewEdits.change.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ReviewLineSecondTextChange(
    private val line: DocumentLineState,
    private val reviewDelegate: MutableState<List<DocumentLineState>>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        ReviewEdits.change(reviewDelegate, line.copy(quantity = text))
    }
}

/*
 * Text callback that copies its captured row with the typed product name and applies it to the
 * review list through ReviewEdits.change.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ReviewLineFirstTextChange(
    private val line: DocumentLineState,
    private val reviewDelegate: MutableState<List<DocumentLineState>>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        ReviewEdits.change(reviewDelegate, line.copy(productName = text))
    }
}

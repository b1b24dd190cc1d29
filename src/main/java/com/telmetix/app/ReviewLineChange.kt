/*
 * Callback that sends a whole edited review row into the shared review list through
 * ReviewEdits.change.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ReviewLineChange(
    private val reviewDelegate: MutableState<List<DocumentLineState>>,
) : (DocumentLineState) -> Unit {
    override fun invoke(line: DocumentLineState) {
        ReviewEdits.change(reviewDelegate, line)
    }
}

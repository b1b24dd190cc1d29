package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Replaces the line whose key matches the updated line's key. */
private class LineReplacer(
    private val lines: MutableState<List<DocumentLineState>>,
) : Function1<DocumentLineState, Unit> {
    override fun invoke(updated: DocumentLineState) {
        // Keeps list order; all lines sharing the key are replaced; an unmatched key changes
        // nothing.
        lines.value = lines.value.map { if (it.key == updated.key) updated else it }
    }
}

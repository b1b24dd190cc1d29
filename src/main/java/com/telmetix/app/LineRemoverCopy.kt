package com.telmetix.app

import androidx.compose.runtime.MutableState

/** Removes every line whose key matches the captured line's key. */
private class LineRemoverCopy(
    private val lines: MutableState<List<DocumentLineState>>,
    private val line: DocumentLineState,
) : Function0<Unit> {
    override fun invoke() {
        // Matches by key, so a line later replaced under the same key is still removed.
        lines.value = lines.value.filterNot { it.key == line.key }
    }
}

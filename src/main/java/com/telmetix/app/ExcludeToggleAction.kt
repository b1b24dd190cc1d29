/*
 * Checkbox callback: checking a line removes its key from the excluded set, and unchecking adds
 * it. The set is replaced, never mutated.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

private class ExcludeToggleAction(
    private val line: DocumentLineState,
    private val excluded: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        excluded.value = if (
            isChecked
        ) excluded.value - line.key else excluded.value + line.key
    }
}

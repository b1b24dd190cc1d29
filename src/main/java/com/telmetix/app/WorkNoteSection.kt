/*
 * Wraps the work-note field in a form field that shows an error once validation has been requested
 * and the note is blank.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.WorkNoteSection(
    workValidation: MutableState<Int>,
    workNote: MutableState<String>,
    hasPendingWork: Boolean,
    busy: MutableState<Boolean>,
) {
    val error = if (workValidation.value > 0 && workNote.value.isBlank()) "Yapılan işi açıklayın." else null
    // Using the counter as the scroll request gives each new attempt a new value, for example 2
    // after a second try.
    val shouldFixFlow = if (error != null) workValidation.value else null
    MobileFormField(
        error = error,
        scrollRequest = shouldFixFlow,
    ) {
        WorkNoteField(workNote, hasPendingWork, busy)
    }
}

package com.telmetix.app

import androidx.compose.runtime.MutableState

// Back from the mobile decisions screen (LeaveAction): a decision opened from the list returns to the
// list; one the screen was opened on leaves the screen. Nothing happens while a submission runs.
internal fun leave(
    initialId: String?,
    back: () -> Unit,
    submitting: MutableState<Boolean>,
    selected: MutableState<String?>,
) {
    if (submitting.value) return
    if (selected.value != null && selected.value != initialId) selected.value = null else back()
}

package com.telmetix.app

import androidx.compose.runtime.MutableState

// Closes the cancel reason menu.
internal fun closeCancelReasonMenu(choosingReasonState: MutableState<Boolean>) {
    // Only visibility changes here, and any chosen reason is kept.
    choosingReasonState.value = false
}

package com.telmetix.app

import androidx.compose.runtime.MutableState

// Opens the cancel reason menu.
internal fun openCancelReasonMenu(choosingReasonState: MutableState<Boolean>) {
    // The menu stays open until this flag is set back to false.
    choosingReasonState.value = true
}

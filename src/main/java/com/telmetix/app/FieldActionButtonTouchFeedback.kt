package com.telmetix.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Marks the button as touched from the first down until the pointer is lifted or cancelled,
// observing events in the initial pass so child handlers cannot hide them.
internal fun fieldActionButtonTouchFeedback(
    touchDown: MutableState<Boolean>,
): suspend AwaitPointerEventScope.() -> Unit = {
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    touchDown.value = true
    try {
        // Returns null on cancel; in both cases the flag is reset below.
        waitForUpOrCancellation(pass = PointerEventPass.Initial)
    } finally {
        // In finally, so coroutine cancellation, such as the pointer input restarting, also clears
        // the flag.
        touchDown.value = false
    }
}

/*
 * Keyboard Done handler for the quantity field: it hides the soft keyboard, clears focus, then
 * raises the barcode focus revision by one.
 */
package com.telmetix.app

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class QuantityDoneAction(
    private val keyboard: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val barcodeFocusRevisionState: MutableIntState
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardScope: KeyboardActionScope) {
        // The controller may be null; in that case only the focus and the counter change.
        keyboard?.hide()
        focusManager.clearFocus()
        setBarcodeFocusRevision(
            barcodeFocusRevisionState,
            barcodeFocusRevision(barcodeFocusRevisionState) + 1
        )
    }
}

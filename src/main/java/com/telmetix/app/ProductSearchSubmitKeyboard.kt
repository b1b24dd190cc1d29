/*
 * Keyboard action handler that ignores its scope and just runs the submit callback.
 */
package com.telmetix.app

import androidx.compose.foundation.text.KeyboardActionScope

internal class ProductSearchSubmitKeyboard(
    private val submit: () -> Unit,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        submit()
    }
}

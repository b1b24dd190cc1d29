/*
 * Click handler that sets the shared open flag to false.
 */
package com.telmetix.app

internal class HelpScreenshotDismiss(private val open: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() { open.value = false }
}

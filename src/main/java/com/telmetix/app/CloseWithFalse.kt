/*
 * Zero-argument callback that always calls the stored close function with false.
 */
package com.telmetix.app

internal class CloseWithFalse(
    private val close: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        close(false)
    }
}

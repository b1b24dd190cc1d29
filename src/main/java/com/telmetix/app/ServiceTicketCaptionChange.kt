/*
 * Stores caption edits cut to their first 500 characters, so a pasted 620 keeps 500.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState

internal class ServiceTicketCaptionChange(
    private val photoCaption: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        photoCaption.value = it.take(500)
    }
}

/*
 * Click handler that opens map directions to the given address.
 */
package com.telmetix.app

import android.content.Context
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.MutableState

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class OpenDirectionsAction(
    private val flowScope: FlowRowScope,
    private val context: Context,
    private val address: String,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // runCatching catches any exception from openServiceDirections, so a missing map app shows
        // the Turkish error text through the shared error state and nothing is thrown to the
        // caller.
        if (runCatching { openServiceDirections(context, address) }.isFailure) {
            error.value = "Cihazda harita uygulaması bulunamadı."
        }
    }
}

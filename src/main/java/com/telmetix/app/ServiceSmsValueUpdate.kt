/*
 * Text-change handler that stores edited text in a shared map of template values, keyed by this
 * template's key.
 */
package com.telmetix.app

import androidx.compose.runtime.MutableState
import com.telmetix.app.data.ServiceSmsTemplate

private class ServiceSmsValueUpdate(
    private val template: ServiceSmsTemplate,
    private val valuesState: MutableState<Map<String, String>>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // A new map is assigned rather than the old one mutated, and an existing key is
        // overwritten; text is cut to 260 characters, so 300 typed keep only the first 260.
        valuesState.value = valuesState.value + (template.key to text.take(260))
    }
}

/*
 * Renders one option of a single-choice selection as a toggle that is on when the shared string
 * state holds this option's value.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class CtaToggleItem(
    private val label: String,
    private val value: String,
    private val enabled: Boolean,
    private val cta: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Turning the toggle off changes nothing, so one option always stays selected.
        SocialToggle(label, cta.value == value, enabled) { if (it) cta.value = value }
    }
}

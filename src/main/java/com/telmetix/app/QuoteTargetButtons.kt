/*
 * Renders one TextButton per code in the quote's "targets" JSON array, labelled through
 * CreateTargetLabel. Pressing a button writes its code into targetState, and every button is
 * disabled while busyState is true. A quote without a "targets" key renders nothing.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.google.gson.JsonObject

internal fun QuoteTargetButtons(
    quote: JsonObject,
    targetState: MutableState<Long>,
    busyState: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit =
    {
        quote.get("targets")?.let { targets ->
            for (value in targets.asJsonArray) {
                // asLong fails on an element that is not numeric.
                val code = value.asLong
                // Keyed on code, remember returns the same action across recompositions until the
                // code changes.
                val onSelect =
                    remember(code) {
                        SelectTargetAction(code, targetState)
                    }
                TextButton(
                    onClick = onSelect,
                    enabled = !busyState.value,
                    content = CreateTargetLabel(code),
                )
            }
        }
    }

/*
 * Renders an issue message in the theme's error color as a lazy list item and can offer a retry
 * button that bumps the shared retry counter.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

/**
 * The retry button shows only when templateOnly is false and form is null; remember keeps the
 * first RetryIncrement across recompositions.
 */
private class IssueText(private val issue: String, private val templateOnly: Boolean, private val form: MutableState<JsonObject?>, private val retry: MutableIntState) : @Composable (LazyItemScope) -> Unit { @Composable override fun invoke(p1: LazyItemScope) { Text(issue, color = MaterialTheme.colorScheme.error); if (!templateOnly && form.value == null) TextButton(remember { RetryIncrement(retry) }) { Text("Tekrar dene") } } }

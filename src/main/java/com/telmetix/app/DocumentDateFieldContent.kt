/*
 * Binds a DateField to the date state, remembering one write-back callback per state object.
 */
package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun DocumentDateFieldContent(date: MutableState<String>) {
    DateField(date.value, null, remember(date) { DocumentDateChangeLambda(date) })
}

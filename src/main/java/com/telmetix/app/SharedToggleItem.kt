/*
 * Toggle row for the shared-with-other-branches flag; each change is written straight into
 * sharedDelegate by an inline lambda.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.SharedToggleItem(sharedDelegate: MutableState<Boolean>) {
    val shared = sharedDelegate.value
    ToggleRow("Diğer şubelerle ortak", shared) { sharedDelegate.value = it }
}

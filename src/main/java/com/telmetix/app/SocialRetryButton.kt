/*
 * Shows a text button with a fixed label that, when clicked, clears the error and increments the
 * reload counter through SocialErrorDismiss.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class SocialRetryButton(
    private val error: MutableState<String?>,
    private val reload: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyless remember reuses the first handler, which reads the states at click time.
        TextButton(onClick = remember { SocialErrorDismiss(error, reload) }) { Text("重試") }
    }
}

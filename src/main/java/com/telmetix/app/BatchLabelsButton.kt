/*
 * Renders an outlined button inside a lazy list item that sets the shared batch-labels flag to
 * true when clicked; nothing here sets it back to false.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiOutlinedButton

internal class BatchLabelsButton(
    private val batchLabelsDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
            KobiOutlinedButton(onClick = { batchLabelsDelegate.value = true }) { Text("Toplu etiket") }
        }
}

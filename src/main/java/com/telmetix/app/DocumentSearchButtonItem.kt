/*
 * Search button item that commits the current query and restarts paging from page 1, and is
 * disabled while loading is true.
 */
package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiTextButton

@Composable
fun LazyItemScope.DocumentSearchButtonItem(
    loading: Boolean,
    query: MutableState<String>,
    submitted: MutableState<String>,
    page: MutableIntState
) {
    KobiTextButton(
        onClick = {
            submitted.value = query.value.trim()
            page.intValue = 1
        },
        enabled = !loading
    ) { Text("Belge Ara") }
}

/*
 * Lazy-list item with a button that increments the caller's refresh counter. The button is
 * disabled while loading or saving.
 */
package com.telmetix.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telmetix.design.KobiOutlinedButton

@Composable
internal fun LazyItemScope.MarketOrderRefreshButtonItem(
    refreshState: MutableState<Int>,
    loadingState: MutableState<Boolean>,
    savingState: MutableState<Boolean>,
) {
    // Built once without keys, so it keeps the refreshState from the first composition.
    val onRefresh = remember { marketOrderRefreshClick(refreshState) }
    // Reading both states here makes the button re-enable as soon as both turn false.
    KobiOutlinedButton(
        onClick = onRefresh,
        modifier = Modifier.fillMaxWidth(),
        enabled = !loadingState.value && !savingState.value,
    ) {
        Text("Yenile")
    }
}

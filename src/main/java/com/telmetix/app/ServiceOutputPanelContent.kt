package com.telmetix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Reading refresh.value here makes each increment recompose this item with a new key.
 */
@Composable
internal fun LazyItemScope.ServiceOutputPanelContent(
    id: Long,
    refresh: MutableState<Int>,
) {
    // The refresh counter is passed so the panel reloads after work is saved.
    ServiceOutputPanel(
        id = id,
        refreshKey = refresh.value,
    )
}

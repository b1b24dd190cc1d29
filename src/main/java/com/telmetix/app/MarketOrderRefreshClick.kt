package com.telmetix.app

import androidx.compose.runtime.MutableState

// Bumps the refresh counter so the order detail is loaded again.
internal fun marketOrderRefreshClick(refreshState: MutableState<Int>): () -> Unit = {
    refreshState.value = refreshState.value + 1
}

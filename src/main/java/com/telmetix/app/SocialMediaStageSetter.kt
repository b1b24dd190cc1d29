package com.telmetix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SocialMediaStageSetter(
    private val stage: MutableState<String>,
) : suspend (String) -> Unit {
    // The stage state is updated on the main thread.
    override suspend fun invoke(value: String) {
        // The caller suspends until the write on Main has finished.
        withContext(Dispatchers.Main) {
            stage.value = value
        }
    }
}

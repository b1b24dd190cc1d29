package com.telmetix.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.telmetix.design.KobiOutlinedButton

/**
 * Keeps the caller's MutableState, so an increment here is seen by every reader.
 */
private class DocumentDetailReloadItem(private val reload: MutableState<Int>) {
    @Composable operator fun invoke() {
        // Bumping the reload counter triggers the document to be fetched again.
        KobiOutlinedButton(onClick = { reload.value += 1 }) { Text("Yeniden dene") }
    }
}
